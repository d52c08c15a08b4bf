/*
 * Callbacks for showing an AdMob request or a linked image banner, and for closing.
 */
package net.zenrifen.widgets.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface AdsListener {

    void onAdMob(AdRequest adRequest);
    void onImageBanner(Context context, String imageUrl, String url);
    void onClose();
}
