/*
 * Reads a flat JSON object into typed values and answers boolean lookups with a fallback. parse
 * stores each key as the first type the library accepts, trying boolean, then integer, then
 * string. getBoolean returns the default when the key is missing or holds something other than a
 * Boolean.
 */
package net.zenrifen.widgets.ads;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableConfig implements Config {

    private Map<String, Object> values = new HashMap<>();

    @Override
    public void parse(JSONObject configJson) {
        // The map is never cleared, so repeated parses add keys and overwrite matching ones. A key
        // that fails all three reads is logged and left out.
        Iterator<String> keys = configJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                values.put(key, configJson.getBoolean(key));
            } catch (JSONException e) {
                try {
                    values.put(key, configJson.getInt(key));
                } catch (JSONException e1) {
                    try {
                        values.put(key, configJson.getString(key));
                    } catch (JSONException e2) {
                        Log.i("EC_VAR_CONFIG", "Can not parse key: " + key + "cause it is not a Boolean, nor Integer, nor String");
                    }
                }
            }
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (this.values.containsKey(key)) {
            Object temp = this.values.get(key);
            // A key stored as Integer 1 or as a non-boolean string still yields the default.
            return (temp instanceof Boolean) ? (Boolean) temp : defaultValue;
        } else {
            return defaultValue;
        }
    }

    @Override
    public String getName() {
        return "variables";
    }
}
