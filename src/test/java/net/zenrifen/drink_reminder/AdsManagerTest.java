/*
 * Robolectric tests of ad rotation. One test runs the main screen with a config of four ads and a
 * stored impression history, and checks which ad the container shows after each resume. The other
 * checks which config entries count as active for a given date and language. Ads state is cleared
 * after each test.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.TreeSet;

import net.zenrifen.drink_reminder.ads.AdsContainer;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.ads.AdsConfig;
import net.zenrifen.widgets.ads.AdsEntry;
import net.zenrifen.widgets.ads.AdsManager;
import net.zenrifen.widgets.config.ConfigLoader;
import net.zenrifen.widgets.preferences.UserPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends TestHost {

    /**
     * Entry a is AdMob with weight 3 and the English keyword water. Entry b is a banner with a
     * click url and an mdpi image. Entry old ends at 1000 ms, and entry de is limited to German.
     */
    private static final String ENTRIES = "{\"id\":\"a\",\"type\":\"admob\",\"weight\":3,\"adMobKeywords\":{\"en\":[\"water\"]}},"
            + "{\"id\":\"b\",\"type\":\"banner\",\"url\":\"https://example.org/b\",\"images\":{\"en\":{\"mdpi\":\"https://example.org/b.png\"}}},"
            + "{\"id\":\"old\",\"type\":\"banner\",\"weight\":9,\"end\":1000},"
            + "{\"id\":\"de\",\"type\":\"admob\",\"weight\":9,\"languages\":[\"de\"]}";

    @After
    public void tearDown() {
        clearAds();
    }

    @Test
    public void containerShowsEntriesByWeightAndImpressions() {
        AppSettings.setTourGuideDone(context, true);
        // Stores the impression history "a:3" before the ads load; with it, b is expected to come
        // first.
        UserPreferences.putString(context, "IMPRESSIONS_HISTORY_STORE_KEY", "a:3");
        startWithConfig("{\"ads\":{\"entries\":[" + ENTRIES + "]}}");
        AdsManager.getInstance(context, null, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AdsContainer container = controller.get().findViewById(R.id.adsContainer);

        StringBuilder shown = new StringBuilder();
        // Four rounds: record the ad shown, then pause and resume the screen, which is expected to
        // put up the next ad.
        for (int i = 0; i < 4; i++) {
            View ad = container.getChildAt(0);
            shown.append(ad instanceof ImageView ? "b " : ((TextView) ad).getText() + " ");
            if (i == 0) {
                // Clicking the banner must start an activity whose data is b's url.
                ad.performClick();
                assertEquals("https://example.org/b", shadowOf(controller.get()).getNextStartedActivity().getDataString());
            }
            controller.pause().resume();
        }
        // For English only a and b are active, and they alternate starting with b; the container
        // stays visible throughout.
        assertEquals("b AdMob: water b AdMob: water ", shown.toString());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void entriesAreActiveWithinTheirDatesAndLanguages() throws Exception {
        AdsConfig config = (AdsConfig) ConfigLoader.getEntry("ads");
        config.parse(new JSONObject("{\"entries\":[" + ENTRIES + "]}"));
        // The current date in English gives a and b. German adds de. A date of 500 ms, before
        // old's end at 1000, adds old.
        assertEquals("[a, b]", ids(config, new Date(), "en"));
        assertEquals("[a, b, de]", ids(config, new Date(), "de"));
        assertEquals("[a, b, old]", ids(config, new Date(500), "en"));
    }

    private static String ids(AdsConfig config, Date date, String language) {
        // The TreeSet sorts the ids, so the string does not depend on the order getActiveEntries
        // returns them in.
        TreeSet<String> ids = new TreeSet<>();
        for (AdsEntry entry : config.getActiveEntries(date, language)) {
            ids.add(entry.getId());
        }
        return ids.toString();
    }
}
