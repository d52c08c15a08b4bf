/*
 * Holds one advertisement parsed from a JSON object: its id, active period, languages, weight,
 * type, target URL, and per-language texts, images and AdMob keywords. The constructor sets
 * defaults and hands the object to parse. Parse reads each field in turn and falls back to a
 * default when a field is absent or malformed, so only a missing id makes it throw. The
 * language-keyed getters fall back to the "en" entry. Equality and hashing use the id alone.
 */
package net.zenrifen.widgets.ads;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.zenrifen.widgets.Density;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsEntry {
    private String id;
    private Date start, end;
    private Set<String> languages;
    private Map<String, String> texts;
    private String url;
    // language to density-image map
    private Map<String, Map<Density, String>> images ;
    private int weight;
    private AdsType type;
    // key = language, value = set of matching keywords
    private Map<String, Set<String>> adMobKeywords;

    /**
     * The text and image maps must exist before parse runs, because parse clears them rather than
     * creating them; the weight and type defaults here are set again by parse.
     */
    public AdsEntry(JSONObject adEntry) throws JSONException {
        weight = 1;
        texts = new HashMap<>();
        images = new HashMap<>();
        type = AdsType.ADMOB;

        parse(adEntry);
    }

    public String getId() {
        return id;
    }

    public AdsType getType() {
        return type;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public Set<String> getLanguages() {
        return languages;
    }

    /**
     * Returns the text for the language, else the "en" text, else null when neither exists.
     */
    public String getText(String language) {
        String text = texts.get(language);
        if (text == null) {
            text = texts.get("en");
        }
        return text;
    }

    /**
     * Null when the entry had no usable adMobKeywords object; otherwise the set for the language,
     * else the "en" set, which can also be null.
     */
    public Set<String> getAdMobKeywords(String language) {
        Set<String> keywords = null;

        if (adMobKeywords != null) {
            keywords = adMobKeywords.get(language);
            if (keywords == null) {
                keywords = adMobKeywords.get("en");
            }
        }

        return keywords;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Takes the language's density map, falling back to "en", and returns the URL stored under
     * whichever density Density.closest chooses from those present; null when neither language has
     * images.
     */
    public String getImage(Density density, String language) {
        String url = null;

        Map<Density, String> languageUrls = images.get(language);
        if (languageUrls == null) {
            languageUrls = images.get("en");
        }
        if (languageUrls != null) {
            Density closest = Density.closest(languageUrls.keySet(), density);
            url = languageUrls.get(closest);
        }
        return url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the id counts, so two entries with the same id are the same element in hash-based sets
     * and map keys.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsEntry adsEntry = (AdsEntry) o;

        return id.equals(adsEntry.id);
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setType(AdsType type) {
        this.type = type;
    }

    /**
     * Can be called again to refresh an entry: images and texts are cleared and rebuilt, and the
     * other fields are overwritten. A missing id throws JSONException out of this method before
     * any other field is changed.
     */
    public void parse(JSONObject adEntry) throws JSONException {
        // id
        setId(adEntry.getString("id"));

        try {
            // dates
            setStart(new Date(adEntry.getLong("start")));
        } catch (JSONException e) {
            // The deprecated constructor counts years from 1900, so year 0 gives a start far in
            // the past.
            setStart(new Date(0, 0, 1));
        }
        try {
            setEnd(new Date(adEntry.getLong("end")));
        } catch (JSONException e) {
            // Year 300 after 1900 gives an end far in the future when none is given.
            setEnd(new Date(300, 0, 1));
        }

        // language
        try {
            // A missing or malformed array leaves languages null rather than empty, and a failure
            // partway through drops the values already read.
            JSONArray languagesJson = adEntry.getJSONArray("languages");
            languages = new HashSet<>();
            for (int j = 0; j < languagesJson.length(); j++) {
                languages.add(languagesJson.getString(j));
            }
        } catch (JSONException e) {
            languages = null;
        }

        // weight
        try {
            setWeight(adEntry.getInt("weight"));
        } catch (JSONException e) {
            setWeight(1);
        }

        // type
        try {
            // Only a missing or unreadable type string falls back to ADMOB here; an unrecognized
            // code is passed to fromCode as it stands.
            setType(AdsType.fromCode(adEntry.getString("type")));
        } catch (JSONException e) {
            setType(AdsType.ADMOB);
        }

        // images
        images.clear();
        if (adEntry.has("images")) {
            try {
                JSONObject imagesJson = adEntry.getJSONObject("images");
                Iterator<String> languageIterator = imagesJson.keys();
                while (languageIterator.hasNext()) {
                    String language = languageIterator.next();

                    // The language's map is registered before its inner object is read. If that
                    // read fails, the language keeps an empty map and the catch below skips the
                    // languages not yet visited.
                    Map<Density, String> densityToUrl = new HashMap<>();
                    images.put(language, densityToUrl);
                    JSONObject languageImagesJson = imagesJson.getJSONObject(language);

                    Iterator<String> densityIterator = languageImagesJson.keys();
                    while (densityIterator.hasNext()) {
                        String densityName = densityIterator.next();
                        String url = languageImagesJson.getString(densityName);
                        // Density names that fromName does not recognize come back null and are
                        // dropped.
                        Density density = Density.fromName(densityName);
                        if (density != null) {
                            densityToUrl.put(density, url);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i("EC_ADS_ENTRY", "Can not parse images:" + e.getMessage());
            }
        }

        // url
        try {
            setUrl(adEntry.getString("url"));
        } catch (JSONException e) {
            setUrl(null);
        }

        // texts
        texts.clear();
        // Texts read before a failure are kept; a missing text object leaves the map empty, so
        // getText returns null.
        try {
            JSONObject textJson = adEntry.getJSONObject("text");
            Iterator<String> iterator = textJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                texts.put(key, textJson.getString(key));
            }
        } catch (JSONException e) {

        }

        // adMobKeywords
        try {
            // Unlike texts, any failure here, even one bad array, discards every keyword set and
            // leaves the field null.
            JSONObject adMobKeywordsJson = adEntry.getJSONObject("adMobKeywords");
            adMobKeywords = new HashMap<>();

            Iterator<String> iterator = adMobKeywordsJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray keywordsJson = adMobKeywordsJson.getJSONArray(key);

                Set<String> keywords = new HashSet<>();
                for (int i = 0; i < keywordsJson.length(); i++) {
                    keywords.add(keywordsJson.getString(i));
                }

                adMobKeywords.put(key, keywords);
            }
        } catch (JSONException e) {
            adMobKeywords = null;
        }
    }
}
