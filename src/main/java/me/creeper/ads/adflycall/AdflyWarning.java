/*
 * Holds one warning entry from the JSON response, its integer code and message, read once from the
 * object passed to the constructor.
 */
package me.creeper.ads.adflycall;

import com.google.gson.JsonObject;

public class AdflyWarning {

    private final int code;
    private final String msg;

    public AdflyWarning(JsonObject jsonObj) {
        this.code = jsonObj.get("code").getAsInt();
        this.msg = jsonObj.get("msg").getAsString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
