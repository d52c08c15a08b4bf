/*
 * Application subclass that at startup stores itself as the shared instance, gets Firebase
 * Analytics and constructs a ConfigLoader with the two ad config providers and a remote config
 * URL. trackEvent builds an event name from category and action and logs it, so it needs onCreate
 * to have run first.
 */
package net.zenrifen.drink_reminder;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

import net.zenrifen.widgets.ads.AdsConfig;
import net.zenrifen.widgets.ads.Config;
import net.zenrifen.widgets.ads.VariableConfig;
import net.zenrifen.widgets.config.ConfigLoader;

public class App extends Application {

    private static App instance;
    private FirebaseAnalytics analytics;

    private static String logTag = "EC_APP";

    private static Set<Config> adProviders = new HashSet<Config>();
    static {
        adProviders.add(new VariableConfig());
        adProviders.add(new AdsConfig());
    }


    public synchronized static App getInstance() {
        return instance;
    }


    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }
    public void trackEvent(String category, String action, String details) {
        Bundle bundle = new Bundle();
        // With null details the bundle stays empty.
        if (details != null) bundle.putString("details", details);

        // event names may only contain letters, digits and underscores
        String eventName = "X_" + category.replaceAll("[^a-zA-Z0-9]", "_") + "__" + action.replaceAll("[^a-zA-Z0-9]", "_");

        // Longer names are cut to 40 characters; for example category "Water Intake" with action
        // "add" gives X_Water_Intake__add, 19 characters, kept whole.
        if (eventName.length() > 40) {
            eventName = eventName.substring(0, 40);
            Log.i(logTag, "ANALYTICS EVENT NAME IS TOO LONG!");
        }
        analytics.logEvent(eventName, bundle);
    }


    @Override
    public void onCreate(){
        super.onCreate();

        // getInstance returns null until this assignment runs.
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);

        new ConfigLoader(
                this,
                adProviders,
                "https://ads.example/config.json"
        );

    }

}
