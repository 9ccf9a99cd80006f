/*
 * Gson maps the response's "a" object here, and the field stays null when the body lacks that key.
 */
package fi.fenravo.kit.sanomakit_base.h;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RatasResponse {
    @SerializedName("a")
    private Map<String, String> keyValues;

    public Map<String, String> getKeyValues() {
        return keyValues;
    }
}
