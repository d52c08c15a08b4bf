/*
 * Shows one ad at a time as the container's only child, filling it. onAdMob puts up a text
 * placeholder naming the request's keywords. onImageBanner puts up a clickable image whose bitmap
 * is fetched over HTTP on a background task. onClose hides and empties the container. Each new ad
 * goes through showAd, which drops the previous child and makes the container visible again, so an
 * ad that arrives after onClose shows again.
 */
package net.zenrifen.drink_reminder.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zenrifen.widgets.ads.AdsListener;

/**
 * The place for ads on a screen: AdsManager hands it what to show.
 */
public class AdsContainer extends FrameLayout implements AdsListener {

    /**
     * Tag for the log line written when a banner image cannot be loaded.
     */
    private static final String logTag = "EC_ADS_CONTAINER";

    public AdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad network runs here: a plain placeholder shows the request's keywords.
     */
    @Override
    public void onAdMob(AdRequest adRequest) {
        TextView placeholder = new TextView(getContext());
        placeholder.setGravity(Gravity.CENTER);
        // With no keywords the join is empty and the text reads just "AdMob"; with the keywords
        // water and tea it reads "AdMob: water, tea".
        String keywords = TextUtils.join(", ", adRequest.getKeywords());
        placeholder.setText(keywords.isEmpty() ? "AdMob" : "AdMob: " + keywords);
        showAd(placeholder);
    }

    @Override
    public void onImageBanner(final Context context, String imageUrl, final String url) {
        final ImageView banner = new ImageView(context);
        banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is opened by whatever activity handles ACTION_VIEW for it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // The banner is shown at once with no image. The bitmap is set later; if loading fails the
        // banner stays empty but still opens the url on click.
        showAd(banner);

        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return loadImage(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // loadImage returns null on any failure, and then the banner is left without an
                // image.
                if (bitmap != null) {
                    banner.setImageBitmap(bitmap);
                }
            }
        }.execute(imageUrl);
    }

    @Override
    public void onClose() {
        setVisibility(View.GONE);
        removeAllViews();
    }

    private void showAd(View ad) {
        // Removing first keeps at most one ad in the container.
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the background thread and blocks on the network, with a 15 s connect timeout and a
     * 10 s read timeout. Only an HTTP 200 response is decoded. Any other status is logged and any
     * exception is printed; both give null, as does a body that BitmapFactory cannot decode.
     */
    private static Bitmap loadImage(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream inputStream = urlConnection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } else {
                Log.i(logTag, "Can not load banner image: " + imageUrl + " : " + urlConnection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path, even when connect or decoding threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }
}
