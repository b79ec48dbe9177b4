/*
 * Holds one error entry from the shortener's JSON response: its integer code, its message and its
 * on field, all read once in the constructor and exposed through getters.
 */
package me.creeper.ads.adflycall;

import com.google.gson.JsonObject;

public class AdflyError {

    private final int code;
    private final String msg;
    private final String on;

    public AdflyError(JsonObject jsonObj) {
        this.code = jsonObj.get("code").getAsInt();
        this.msg = jsonObj.get("msg").getAsString();
        this.on = jsonObj.get("on").getAsString();
    }

    public int getCode() {
        return code;
    }

    public String getOn() {
        return on;
    }

    public String getMsg() {
        return msg;
    }
}
