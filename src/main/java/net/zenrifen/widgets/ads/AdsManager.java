/*
 * Picks which advertisement to show and hands it to an AdsListener, keeping one shared instance
 * that is rebuilt when forced or after a day. On init the instance registers on the default
 * EventBus and loads the stored impression history and the "ads" config. It then caches the
 * config's active entries and their weight sum, and a CONFIG_EVENT repeats that config step. Each
 * show call ranks the cached entries by how far their impressions lag behind their weight share.
 * It shows the leader as AdMob, banner or dialog, then records and saves the impression. Without a
 * config it falls back to a plain AdMob request.
 */
package net.zenrifen.widgets.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

import net.zenrifen.widgets.Density;
import net.zenrifen.widgets.config.ConfigLoader;
import net.zenrifen.widgets.event.ConfigEvent;
import net.zenrifen.widgets.event.Event;
import net.zenrifen.widgets.preferences.UserPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdsManager {

    /**
     * Language code of the default locale at construction time, used for every text, image and
     * keyword lookup.
     */
    private final String language;
    private AdsListener listener;
    private Density density;
    private ImpressionHistory history;
    private AdsConfig config;
    /**
     * Active entries cached by processConfig; while null, buildWeightedMap returns null and
     * pickEntry returns null.
     */
    private Set<AdsEntry> pendingEntries;
    private String keyword = null;
    /**
     * Sum of the weights of pendingEntries, the divisor in buildWeightedMap.
     */
    private int totalWeight;

    // singleton
    private static AdsManager instance;
    /**
     * Creation time of the current instance in milliseconds, checked on each getInstance call.
     */
    private static long lastInitTime;

    private AdsManager(Context context, AdsListener listener) {
        this.listener = listener;
        this.language = Locale.getDefault().getLanguage();
        this.density = Density.fromContext(context);
    }

    public static AdsManager getInstance(Context context, AdsListener listener) {
        return getInstance(context, listener, false);
    }

    /**
     * The old instance is unregistered from the EventBus before its replacement registers in init,
     * so a forced re-init does not leave two subscribers receiving config events.
     */
    public static AdsManager getInstance(Context context, AdsListener listener, boolean forceInit) {
        if (instance == null || forceInit) {
            if (instance != null) {
                instance.unregister();
            }

            lastInitTime = System.currentTimeMillis();
            instance = new AdsManager(context, listener);
            instance.init(context);
        }

        // re-create the instance once a day
        if (System.currentTimeMillis() - lastInitTime > 1000 * 60 * 60 * 24) {
            instance.unregister();
            instance = null;
            instance = getInstance(context, listener);
        } else {
            // A cached instance takes the caller's listener, so the latest caller receives the
            // next show.
            instance.setListener(listener);
        }

        return instance;
    }

    private void showBanner(Context context, AdsEntry entry) {
        if (listener != null) {
            String imageUrl = entry.getImage(density, language);
            String text = entry.getText(language);
            String url = entry.getUrl();
            // An image URL takes precedence over text; the target url passed along may be null.
            if (imageUrl != null) {
                listener.onImageBanner(context, imageUrl, url);
                Log.i("EC_ADS_MANAGER", "Show: image banner");
            } else if (text != null) {
                Log.i("EC_ADS_MANAGER", "Show: text banner");
            }
        }
    }

    private void showAdMob(Set<String> adMobKeywords) {
        if (listener != null) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Entry keywords are added first, then the manager-wide keyword if one is set; a null
            // or empty set adds none.
            if (adMobKeywords != null && !adMobKeywords.isEmpty()) {
                for (String keywordEntry : adMobKeywords) {
                    adRequestBuilder.addKeyword(keywordEntry);
                }
            }
            if (keyword != null) {
                adRequestBuilder.addKeyword(keyword);
            }

            Log.i("EC_ADS_MANAGER", "Show: adMob");
            AdRequest adRequest = adRequestBuilder.build();
            listener.onAdMob(adRequest);
        }
    }

    private void showDialog(AdsEntry entry) {
        if (listener != null) {
            Log.i("EC_ADS_MANAGER", "Show: ad dialog");
        }
    }

    private void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private void processConfig() {
        if (config != null) {
            Log.i("EC_ADS_MANAGER", "Processing a config ...");

            // Replaces the cached entries on every config load or update.
            pendingEntries = config.getActiveEntries();

            // Reset before summing so a reprocessed config does not add to the old total; for
            // example, weights 1, 2 and 3 give totalWeight 6.
            totalWeight = 0;
            int maxWeight = 0;
            for (AdsEntry entry : pendingEntries) {
                int weight = entry.getWeight();
                maxWeight = (weight > maxWeight) ? weight : maxWeight;
                this.totalWeight += weight;
            }
        }
    }

    private void saveHistory(Context context) {
        UserPreferences.putString(context, "IMPRESSIONS_HISTORY_STORE_KEY", history.toString());
    }

    /**
     * lastKey is the greatest entry under buildWeightedMap's ordering, the one furthest behind its
     * share. An empty map makes lastKey throw NoSuchElementException, which is caught so the
     * result is null.
     */
    private AdsEntry pickEntry() {
        TreeMap<AdsEntry, Double> weighted = this.buildWeightedMap();
        AdsEntry chosen = null;
        try {
            chosen = (weighted == null) ? null : weighted.lastKey();
        } catch (NoSuchElementException e) {

        }

        return chosen;
    }

    /**
     * Each entry's score is its ideal impression count minus its actual one. The history total for
     * the pending entries divided by totalWeight gives impressions per unit of weight, which is
     * multiplied by the entry's weight. Example: 30 impressions and weights 1 and 2 give 10 per
     * unit. With 15 impressions each, the weight-2 entry scores 20 - 15 = 5 and the weight-1 entry
     * 10 - 15 = -5, so the former is picked.
     */
    private TreeMap<AdsEntry, Double> buildWeightedMap() {
        TreeMap<AdsEntry, Double> sortedEntries = null;

        if (pendingEntries != null) {
            // sort and pick the most delayed one
            long total = history.totalImpressions(pendingEntries);
            double idealCoefficient = Double.valueOf(total) / this.totalWeight;

            final Map<AdsEntry, Double> weights = new HashMap<>();
            for (AdsEntry entry : pendingEntries) {
                long historyCount = history.getCount(entry.getId());
                double historyCoefficient = entry.getWeight() * idealCoefficient;
                double weight = historyCoefficient - historyCount;
                weights.put(entry, weight);
            }

            // Ties on score are broken by configured weight, then end time, then id, each
            // ascending, so lastKey prefers the heavier entry, then the later end, then the
            // greater id. Distinct ids never compare equal, so no two pending entries merge in the
            // TreeMap.
            Comparator<AdsEntry> comparator = new Comparator<AdsEntry>() {
                @Override
                public int compare(AdsEntry entry1, AdsEntry entry2) {
                    Double weight1 = weights.get(entry1);
                    Double weight2 = weights.get(entry2);
                    int result;

                    if (weight1.equals(weight2)) {
                        // by weight
                        Integer entryWeight1 = entry1.getWeight();
                        Integer entryWeight2 = entry2.getWeight();
                        if (entryWeight1.equals(entryWeight2)) {
                            // by end date
                            Long end1 = entry1.getEnd().getTime();
                            Long end2 = entry2.getEnd().getTime();
                            if (end1.equals(end2)) {
                                // by id
                                String id1 = entry1.getId();
                                String id2 = entry2.getId();
                                result = id1.compareTo(id2);
                            } else {
                                result = end1.compareTo(end2);
                            }
                        } else {
                            result = entryWeight1.compareTo(entryWeight2);
                        }
                    } else {
                        result = weight1.compareTo(weight2);
                    }

                    return result;
                }
            };
            sortedEntries = new TreeMap<>(comparator);
            for (Map.Entry<AdsEntry, Double> entry : weights.entrySet()) {
                sortedEntries.put(entry.getKey(), entry.getValue());
            }
        }

        return sortedEntries;
    }

    //////////////////////////////////////////////////////
    // public
    //////////////////////////////////////////////////////


    public void dismiss() {
        // Only forwards to the listener's onClose; no manager state changes.
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Must run before show, because it creates the history that show and buildWeightedMap use
     * without a null check; getInstance calls it for every new instance.
     */
    public void init(Context context) {
        EventBus.getDefault().register(this);

        // load history
        String serializedData = UserPreferences.getString(context, "IMPRESSIONS_HISTORY_STORE_KEY", "");
        history = new ImpressionHistory();
        history.load(serializedData);

        // load config
        config = (AdsConfig) ConfigLoader.getEntry("ads");
        if (config != null) {
            // cache active entries
            processConfig();
        }
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the entry shown, or null when there is no config or no active entry. Only a non-null
     * choice is counted, and the history is written to preferences right away.
     */
    public AdsEntry show(Context context) {
        AdsEntry chosen = null;
        if (config == null) {
            // just show admob with current keyword
            showAdMob(null);
        } else {
            // pick an ad & show
            chosen = pickEntry();

            // show ad
            if (chosen == null || chosen.getType() == AdsType.ADMOB) {
                // choose adMob keywords according to preferred language
                Set<String> adMobKeywords = (chosen == null) ? null : chosen.getAdMobKeywords(language);
                showAdMob(adMobKeywords);
            } else if (chosen.getType() == AdsType.EC_BANNER) {
                showBanner(context, chosen);
            } else if (chosen.getType() == AdsType.EC_DIALOG) {
                showDialog(chosen);
            }

            // save impressions history
            if (chosen != null) {
                history.increment(chosen.getId());
                saveHistory(context);
            }
        }
        return chosen;
    }

    /**
     * EventBus delivers this on the main thread. Only CONFIG_EVENT is handled, by reloading the
     * ads config and recomputing the cached entries. A reload that yields no config leaves config
     * null, so show falls back to plain AdMob.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        String name = event.getName();
        switch (name) {
            case "CONFIG_EVENT":
                ConfigEvent configEvent = (ConfigEvent) event;

                // reload entries
                config = (AdsConfig) ConfigLoader.getEntry("ads");
                if (config != null) {
                    // cache active entries
                    processConfig();
                }
        }
    }
}
