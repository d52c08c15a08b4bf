/*
 * Contract for a named config section filled from a JSON object.
 */
package net.zenrifen.widgets.ads;

import org.json.JSONException;
import org.json.JSONObject;

public interface Config {

    void parse(JSONObject configJson) throws JSONException;

    String getName();
}
