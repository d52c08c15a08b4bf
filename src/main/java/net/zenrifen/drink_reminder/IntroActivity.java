/*
 * Splash screen that, on every resume, waits 500 ms and then either opens MainActivity or shows
 * the tour dialog, depending on the stored tour-done flag. Finishing the tour stores the flag and
 * opens the main screen, which dismisses any dialog and finishes this activity so back navigation
 * does not return here. The handler is shared by resume and pause: onPause drops pending callbacks
 * so a delayed decision never fires while the screen is hidden.
 */
package net.zenrifen.drink_reminder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.drink_reminder.settings.TourGuideDialog;
import net.zenrifen.widgets.Utils;

public class IntroActivity extends BaseActivity implements TourGuideDialog.OnFinishListener {


    /**
     * Stops a second dialog from being created when the delayed check runs again, for example
     * after a pause and resume while the tour is still open.
     */
    private boolean tourStarted = false;
    private TourGuideDialog tourDialog;
    private final Handler handler = new Handler();

    private void scheduleTourOrMain() {

        // decide after a short delay whether to show the tour or go to the main screen
        handler.postDelayed(new Runnable() {
            @Override public void run() {

                if (AppSettings.isTourGuideDone(IntroActivity.this)) {
                    openMain();
                } else {
                    startTour();
                }
            }
        }, 500);
    }

    private void startTour() {

        if (! tourStarted) {
            tourStarted = true;
            tourDialog = new TourGuideDialog(this, this);
            tourDialog.show();
        }

    }

    // tutorial done
    @Override
    public void onFinish() {
        AppSettings.setTourGuideDone(this, true);
        Log.i("EC_DRINK_IntroActivity", "tour fonDone");
        openMain();
    }

    private void openMain() {
        Intent mainWindowIntent = new Intent(this, MainActivity.class);

        // tourDialog is null when the tour was never shown, that is when the flag was already set.
        if (tourDialog != null) {
            tourDialog.dismiss();
        }

        startActivity(mainWindowIntent);
        finish();
    }

    @Override
    protected Class getHomeActivityClass() {
        return IntroActivity.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        autoSync = false; // no sync needed for intro
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Typeface tf  = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        Utils.setStaticTypeface(getApplicationContext(), "SERIF", tf); // app tf
        setContentView(R.layout.activity_intro);

        tourStarted = false;

        TextView versionView = (TextView) findViewById(R.id.appVersion);
        versionView.setText(AppText.appVersionLabel(this));
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.i("EC_DRINK_IntroActivity", "is Tour Done: " + AppSettings.isTourGuideDone(this));
        scheduleTourOrMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every callback and message on this handler, cancelling the pending
        // 500 ms decision.
        handler.removeCallbacksAndMessages(null);
    }
}
