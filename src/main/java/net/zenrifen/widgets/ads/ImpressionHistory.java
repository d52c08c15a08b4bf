/*
 * Counts ad impressions per entry id in memory and converts them to and from text. toString writes
 * the text that load reads back. increment and getCount track single ids, which read as zero until
 * seen.
 */
package net.zenrifen.widgets.ads;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImpressionHistory {

    private HashMap<String, Long> counts;

    public ImpressionHistory() {
        counts = new HashMap<>();
    }

    /**
     * Sums the stored counts of the given entries. A null set gives 0, and ids never seen add
     * nothing; for example, history {a:3} with entries a and b gives 3.
     */
    public long totalImpressions(Set<AdsEntry> entries) {
        long totalImpressions = 0;
        if (entries != null) {
            for (AdsEntry entry : entries) {
                Long count = counts.get(entry.getId());
                if (count != null) {
                    totalImpressions += count;
                }
            }
        }

        return totalImpressions;
    }

    public void load(String serializedData) {
        // format: id:count,id:count,...
        String[] splits = serializedData.split(",");
        // Existing counts are kept, and a loaded id overwrites its own value. Pieces without
        // exactly one colon are skipped silently, and non-numeric counts are logged and skipped,
        // so "a:3,b:x,c" stores only a=3.
        for (String divided : splits) {
            if (divided != null && !divided.isEmpty()) {
                String[] tokens = divided.split(":");

                if (tokens.length == 2) {
                    try {
                        counts.put(tokens[0], new Long(tokens[1]));
                    } catch (NumberFormatException e) {
                        Log.i("EC_ADS_HISTORY", "can not parse impressions history");
                    }
                }

            }
        }
    }

    public void increment(String id) {
        Long value = counts.get(id);
        if (value == null) {
            value = 0L;
        }
        value++;

        counts.put(id, value);
    }

    public long getCount(String id) {
        Long value = counts.get(id);
        if (value == null) {
            value = 0L;
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output order follows HashMap iteration and is not fixed. An id containing ',' or ':'
        // would not read back intact through load.
        for (Map.Entry<String, Long> item : counts.entrySet()) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(item.getKey());
            sb.append(":");
            sb.append(item.getValue());
        }

        return sb.toString();
    }
}
