/*
 * Holds one shortened-link entry from the data array of the JSON response: the id, the original
 * url and the short_url. Each is read as a string in the constructor and returned unchanged by its
 * getter.
 */
package me.creeper.ads.adflycall;

import com.google.gson.JsonObject;

public class AdflyShortenData {

    private final String id;
    private final String url;
    private final String short_url;

    public AdflyShortenData(JsonObject jsonObj) {
        this.id = jsonObj.get("id").getAsString();
        this.url = jsonObj.get("url").getAsString();
        this.short_url = jsonObj.get("short_url").getAsString();
    }

    public String getId() {
        return id;
    }

    public String getShort_url() {
        return short_url;
    }

    public String getUrl() {
        return url;
    }
}
