/*
 * Base for the app's screens, giving them theming, font, status bar color, animations and cloud
 * sync. onCreate applies the stored theme before inflation and reschedules the reminder alarm.
 * Between onStart and onStop the activity is registered on EventBus, and SYNC_EVENT messages there
 * drive the progress and done icons. onResume records the current activity; it restarts into the
 * home activity if the theme changed and otherwise posts syncRunnable, which starts Drive sign-in
 * when sync is enabled. isDataUnchanged lets subclasses skip work when neither the database nor
 * the preferences changed since their last check.
 */
package net.zenrifen.drink_reminder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.zenrifen.drink_reminder.sync.ActivityResultStarter;
import net.zenrifen.drink_reminder.sync.DriveSignIn;
import net.zenrifen.drink_reminder.sync.SyncHelper;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.Theme;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.event.Event;
import net.zenrifen.widgets.event.SyncPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity
        implements ActivityResultStarter {

    protected DrinkDatabase database;
    protected ImageView progressIcon,doneIcon;
    protected Typeface typeface;
    protected String logTag = "EC_base_act";
    protected Animation blinkAnimation,fadeAnimation;
    /**
     * Holds the last BaseActivity to reach onResume.
     */
    public static BaseActivity currentActivity = null;

    /**
     * Captured in onCreate and compared against the stored theme by themeChanged on each resume.
     */
    protected Theme theme = null;

    /**
     * Non-null only after scheduleSync, and cleared again by cancelSync.
     */
    private Handler syncHandler;
    protected boolean autoSync = true;

    /**
     * The -1 start values make the first isDataUnchanged call return false unless a source itself
     * reports -1.
     */
    private long lastDbVersion = -1;
    private long lastPrefsVersion = -1;

    /**
     *
     * @return - activity class which show when theme changed
     */
    abstract protected Class getHomeActivityClass();


    /**
     * Results go to DriveSignIn without calling super. AdBillingActivity calls super, so billing
     * and Drive results are both handled there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DriveSignIn.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the chosen style applies to the window and to
        // every inflated view.
        database = DrinkDatabase.getInstance(getApplicationContext());
        theme = AppSettings.getTheme(this);
        setTheme(theme.getStyleResId());
        super.onCreate(savedInstanceState);


        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        Utils.setStaticTypeface(getApplicationContext(), "SERIF", typeface);

        applyStatusBarStyle();

        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade);
        // The reminder alarm is rescheduled each time a screen is created.
        NotificationHelper.rescheduleAlarm(this);
    }


    /**
     * MAIN thread mode delivers posts from sync threads on the UI thread, so the handler may touch
     * views. Only SYNC_EVENT is handled; other event names are just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        Log.i(logTag, "On Message: " + event.toString());
        switch (event.getName()) {
            case "SYNC_EVENT":
                updateSyncIndicator((SyncPayload) event.getData());
                break;
        }

    }
    private void updateSyncIndicator(SyncPayload status) {
        // Without a progress icon nothing changes, not even a present doneIcon.
        if (progressIcon == null) return;

        if (status == null) {
            if (progressIcon!=null){
                progressIcon.clearAnimation();
            progressIcon.setVisibility(View.GONE);}
            if (doneIcon!=null){
                doneIcon.clearAnimation();
            doneIcon.setVisibility(View.GONE);}
            return;
        }

        switch (status) {
            case SYNC_DONE:
                if (progressIcon!=null){
                    progressIcon.clearAnimation();
                progressIcon.setVisibility(View.GONE);}
                if (doneIcon!=null){
                    doneIcon.setVisibility(View.VISIBLE);
                // The fade listener set in onResume hides doneIcon again when the fade ends.
                doneIcon.setAnimation(fadeAnimation);
                fadeAnimation.start();}
                break;

            case SYNC_INPROGRESS:
                if (doneIcon!=null){
                    doneIcon.clearAnimation();
                doneIcon.setVisibility(View.GONE);}
                if (progressIcon!=null){
                    progressIcon.setVisibility(View.VISIBLE);
                progressIcon.setAnimation(blinkAnimation);}
                break;
            case SYNC_FAIL:
                Utils.showMessageDialog(this, getString(R.string.syncFail));
                // falls through to hide both indicators
            default:
                if (progressIcon!=null){
                    progressIcon.clearAnimation();
                progressIcon.setVisibility(View.GONE);}
                if (doneIcon!=null){
                    doneIcon.clearAnimation();
                doneIcon.setVisibility(View.GONE);}
                break;
        }
    }



    /**
     * Passing false maps to a null status, which hides both icons.
     */
    protected void setSyncInProgress(boolean inProgress) {
        updateSyncIndicator(inProgress ? SyncPayload.SYNC_INPROGRESS : null);
    }


    private void cancelSync() {
        if (syncHandler != null) {
            syncHandler.removeCallbacks(syncRunnable);
            syncHandler = null;
        }
    }

    /**
     * The fade listener is removed here and added again in onResume, so an animation that finishes
     * while paused does not touch the icon.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressIcon != null) progressIcon.setVisibility(View.GONE);
        if (doneIcon!=null) doneIcon.setVisibility(View.GONE);
        cancelSync();
        fadeAnimation.setAnimationListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;

        // Shows a sync that another screen already started.
        setSyncInProgress(SyncHelper.isSyncInProgress());

        // After a theme change the screen is rebuilt by launching the home activity and finishing
        // this one. Sync is not scheduled in that case.
        if (themeChanged()) {
            startActivity(new Intent(this, getHomeActivityClass()));
            finish();
        } else {
            scheduleSync();
        }

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (doneIcon != null) {
                    doneIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.title_color});
            // Reads title_color from AppTheme, falling back to opaque black if the attribute is
            // missing.
            int titleColor = typedArray.getColor(0, 0xff000000);
            typedArray.recycle();
            window.setStatusBarColor(titleColor);
        }
    }

    /**
     * Posted by scheduleSync. It starts a sign-in only when database sync is enabled in
     * AppSettings.
     */
    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppSettings.isDatabaseSyncState(BaseActivity.this)) {
                DriveSignIn.signInIfNeeded(BaseActivity.this, BaseActivity.this);
            } else {
                Log.i(logTag, "sync is disabled");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits sync events to started activities.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Bringing any screen to focus clears the pending reminder notification.
            NotificationHelper.cancelNotification(this);
        }
    }


    /**
     * Does nothing when autoSync is false. Otherwise any pending run is cancelled first, so
     * repeated resumes queue at most one, and a new Handler on the calling thread's looper posts
     * the runnable with no delay.
     */
    public void scheduleSync() {
        if (autoSync) {
            cancelSync();
            syncHandler = new Handler();
            syncHandler.post(syncRunnable);
        }
    }


    /**
     * Unlike scheduleSync, this ignores both autoSync and the sync-enabled setting.
     */
    public void syncNow() {
        DriveSignIn.signInAndSync(this, this);
    }

    protected void lockPortraitIfNeeded() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean themeChanged() {
        return !AppSettings.getTheme(this).equals(theme);
    }

    /**
     * Compares the versions with the ones from the previous call, then stores the new ones. If
     * stored 5/3 meet 5/3 the result is true; if the database moves to 6 the result is false, and
     * the next call with 6/3 is true.
     */
    protected boolean isDataUnchanged() {
        long dbVersion = database.getRevision();
        long prefsVersion = AppSettings.getChangeCount();
        boolean result= lastDbVersion == dbVersion && lastPrefsVersion == prefsVersion;
        lastDbVersion = dbVersion;
        lastPrefsVersion = prefsVersion;
        return result;
    }

    public DrinkDatabase getDatabase() {
        return database;
    }
}
