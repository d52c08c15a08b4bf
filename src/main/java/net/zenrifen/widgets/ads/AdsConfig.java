/*
 * Keeps the ad entries read from a JSON config and picks those shown at a given moment in a given
 * language. parse must run first. Each call replaces the whole list with one AdsEntry per element
 * of "entries". The shorter getActiveEntries overloads fill in the current date and then the
 * device language.
 */
package net.zenrifen.widgets.ads;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfig implements Config {

    private List<AdsEntry> entries;

    public AdsConfig() {
        entries = new ArrayList<>();
    }

    public Set<AdsEntry> getActiveEntries() {
        return getActiveEntries(new Date());
    }

    public Set<AdsEntry> getActiveEntries(Date date) {
        return getActiveEntries(date, Locale.getDefault().getLanguage());
    }

    /**
     * An entry matches when its language set is null, empty or contains the language, and the date
     * lies between start and end with both ends inclusive, so an entry ending at exactly this
     * millisecond still counts.
     */
    public Set<AdsEntry> getActiveEntries(Date date, String language) {
        Set<AdsEntry> activeEntries = new HashSet<>();

        for (AdsEntry adsEntry 	: entries) {
            Set<String> languages = adsEntry.getLanguages();
            if (
                    (languages == null || languages.size() == 0
                            || languages.contains(language))
                            && adsEntry.getStart().getTime() <= date.getTime()
                            && adsEntry.getEnd().getTime() >= date.getTime()
                    ) {
                activeEntries.add(adsEntry);
            }
        }
        return activeEntries;
    }

    @Override
    public void parse(JSONObject configJson) throws JSONException {
        // If an element fails to parse, the exception leaves only the entries built before it.
        entries.clear();

        JSONArray entriesJson = configJson.getJSONArray("entries");
        // parse banners
        for (int i = 0; i < entriesJson.length(); i++) {
            JSONObject adEntry = entriesJson.getJSONObject(i);
            entries.add(new AdsEntry(adEntry));
        }
    }

    @Override
    public String getName() {
        return "ads";
    }
}
