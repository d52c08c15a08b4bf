/*
 * Keeps named Config sections filled from one JSON document. The constructor registers the
 * sections, applies the copy cached in UserPreferences, then starts a network fetch if that copy
 * is missing or was saved a day or more ago. Each parse hands every section its sub-object and
 * posts a ConfigEvent on the default EventBus, so listeners can be notified twice: once from the
 * cache, once from the fetch.
 */
package net.zenrifen.widgets.config;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zenrifen.widgets.ads.Config;
import net.zenrifen.widgets.ads.ConfigFetchTask;
import net.zenrifen.widgets.event.ConfigEvent;
import net.zenrifen.widgets.preferences.UserPreferences;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    /**
     * Static, so sections registered by any loader are shared and found process-wide through
     * getEntry; a later entry with the same name replaces the earlier one.
     */
    private static Map<String, Config> entries = new HashMap<>();
    private final Context context;
    private final String url;

    private ConfigFetchTask fetchTask;

    public ConfigLoader(Context context, Set<Config> entries, String url) {
        this.context = context;
        this.url = url;
        registerSections(entries);
    }


    private String loadStoredConfig(Context context) {
        String result = UserPreferences.getString(context, "CONFIG_STORE_KEY", "");
        return result;
    }


    public static Config getEntry(String key) {
        return entries.get(key);
    }

    private void registerSections(Set<Config> entries) {
        for (Config entry : entries) {
            ConfigLoader.entries.put(entry.getName(), entry);
        }

        String rawData = loadStoredConfig(context);
        // An empty string is the default for a missing key, so nothing is parsed on first run.
        if (!rawData.isEmpty()) {
            try {
                parseConfig(rawData);
            } catch (Exception e) {
                // A cache that fails to parse is logged and skipped; the freshness check below
                // still runs.
                Log.i("EC_APP_CONFIG", "Can not processed config from user properties");
            }
        }


        if (!isConfigFresh()) {
            fetchConfig();
        }
    }


    private void storeConfig(String newData) {
        if (newData != null) {

            UserPreferences.putString(context, "CONFIG_STORE_KEY", newData);

            long savedAt = System.currentTimeMillis();
            UserPreferences.putLong(context, "CONFIG_STORE_BEST_BEFORE", savedAt);
        }
    }

    // The stored config is considered fresh for one day after it was saved
    private boolean isConfigFresh() {
        // The value under this key is the save time written by storeConfig; a missing value reads
        // as 0, which is more than a day ago, so a fetch follows.
        long savedAt = UserPreferences.getLong(context, "CONFIG_STORE_BEST_BEFORE", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        return (currentTimeMillis - savedAt) < DateUtils.DAY_IN_MILLIS;
    }


    private void parseConfig(String rawData) throws JSONException {
        JSONObject jsonObject = new JSONObject(rawData);
        // Sections missing from the JSON or whose parse throws JSONException are logged and
        // skipped, while invalid top-level JSON throws before any section is parsed or any event
        // is posted.
        for (Config entry : entries.values()) {
            String key = entry.getName();
            try {
                JSONObject sectionObject = jsonObject.getJSONObject(key);

                entry.parse(sectionObject);
            }

            catch (JSONException jsonExc) {
                Log.i("EC_APP_CONFIG", "Can not parse config for key: " + key);
            }
        }
        // Posted whenever the loop finishes, even if some sections were skipped.
        EventBus.getDefault().post(new ConfigEvent(this));
    }


    public void fetchConfig() {
        // Only the first call creates and starts a task; fetchTask is never cleared, so later
        // calls on the same loader do nothing.
        if (fetchTask == null) {
            fetchTask = new ConfigFetchTask(new ConfigFetchTask.OnConfigFetchedListener() {

                @Override
                public void onConfigFetched(String config) {
                    try {
                        // Parsing first means data that fails as JSON is neither stored nor
                        // timestamped, so the next loader fetches again.
                        parseConfig(config);
                        storeConfig(config);
                        Log.i("EC_APP_CONFIG", ">>> Config fetched from internet");
                    } catch (Exception e) {
                        Log.i("EC_APP_CONFIG", "Can not fetch a config by http." + e.getMessage());
                    }
                }
            });
            fetchTask.execute(url);
        }
    }


}
