/*
 * Parses a shortener JSON response into typed arrays of errors, warnings and shortened-link data,
 * building each array element by element from the matching top-level JSON array.
 */
package me.creeper.ads.adflycall;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ShortenerCall {

    private final AdflyWarning[] warnings;
    private final AdflyError[] errors;
    private final AdflyShortenData[] data;

    /**
     * The JSON must be an object holding errors, warnings and data arrays. Any array that arrives
     * empty is stored as null rather than as a zero-length array, so callers must null-check each
     * getter's result.
     */
    public ShortenerCall(String json) {
        JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
        JsonArray errorsArray = jsonObj.get("errors").getAsJsonArray();
        int i = 0;
        int errorsSize = errorsArray.size();
        if (errorsSize != 0){
            errors = new AdflyError[errorsSize];
            while (i < errorsSize){
                // Prints the whole errors array, then the current element, to standard output on
                // every iteration.
                System.out.println("ErrorsArray: " + errorsArray);
                System.out.println("ErrorsArray i: " + errorsArray.get(i));
                errors[i] = new AdflyError(errorsArray.get(i).getAsJsonObject());
                i++;
            }
        } else errors = null;
        // The shared index is reset before each array, since the previous loop left it at that
        // array's size.
        i = 0;
        JsonArray warningsArray = jsonObj.get("warnings").getAsJsonArray();
        int warningsSize = warningsArray.size();
        if (warningsSize != 0){
            warnings = new AdflyWarning[warningsSize];
            while (i < warningsSize){
                warnings[i] = new AdflyWarning(warningsArray.get(i).getAsJsonObject());
                i++;
            }
        } else warnings = null;
        i = 0;
        JsonArray dataArray = jsonObj.get("data").getAsJsonArray();
        int dataSize = dataArray.size();
        if (dataSize != 0){
            data = new AdflyShortenData[dataSize];
            while (i < dataSize){
                data[i] = new AdflyShortenData(dataArray.get(i).getAsJsonObject());
                i++;
            }
        } else data = null;
    }

    public AdflyWarning[] getWarnings() {
        return warnings;
    }

    public AdflyError[] getErrors() {
        return errors;
    }

    public AdflyShortenData[] getData() {
        return data;
    }
}
