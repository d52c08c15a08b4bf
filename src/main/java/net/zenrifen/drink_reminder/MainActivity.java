/*
 * Runs the main screen of a drink reminder, showing today's intake against the daily norm as a
 * wave fill, a percent figure and an "amount / goal" label. onCreate binds the views, then wires
 * the informers and listeners. onResume calls refreshAll, which reads settings and the day's
 * database total and passes them to animateProgress. Tapping a recent-drink button or saving from
 * the add dialog writes a DrinkEntry, refreshes the screen and calls scheduleSync, and a finished
 * sync event refreshes it again without animation. currentAmount and currentPercent carry the last
 * shown values, which the next animation starts from.
 */
package net.zenrifen.drink_reminder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.zenrifen.drink_reminder.listeners.ListenerSupport;
import net.zenrifen.drink_reminder.animation.tween.ProgressListener;
import net.zenrifen.drink_reminder.animation.tween.TweenAnimator;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.db.entries.DrinkTypeEntry;
import net.zenrifen.drink_reminder.dialog.AddDrinkDialog;
import net.zenrifen.drink_reminder.prompts.ActivityTracker;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.drink_reminder.format.VolumeFormat;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.notifications.NotificationPublisher;
import net.zenrifen.drink_reminder.widgets.WaveLoadingView;
import net.zenrifen.drink_reminder.widgets.bubbles.Bubbles;
import net.zenrifen.drink_reminder.widgets.status.ReminderPresenter;
import net.zenrifen.drink_reminder.widgets.status.ReminderViews;
import net.zenrifen.drink_reminder.widgets.status.StatusPresenter;
import net.zenrifen.drink_reminder.widgets.status.StatusViews;
import net.zenrifen.widgets.MediaUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.event.Event;
import net.zenrifen.widgets.event.SyncPayload;
import net.zenrifen.widgets.gesture.SwipeListener;
import net.zenrifen.widgets.interpolator.PathInterpolator;

public class MainActivity extends AdBillingActivity implements View.OnClickListener, AddDrinkDialog.DrinkDialogListener {

    /**
     * Converted from 20 dp once, at class load. It is the half-width of the band where bubbles
     * start, and the margin that keeps random bubble bands inside the screen.
     */
    public final static int bubbleRadius = Utils.dpToPx(20);
    private TextView progressLabel;
    private TextView todayPercents;
    private ReminderPresenter nextDrinkInformer;
    private StatusPresenter haveToDrinkInformer = new StatusPresenter();
    private CircleButton profileButton;
    private CircleButton statisticsButton;
    private CircleButton addDrinkButton;

    private LinearLayout freqDrinksContainer;
    private LinearLayout notificationContainer;
    private String dailyGoalText;

    /**
     * Together with currentPercent, this holds the values last written to the labels.
     * animateProgress reads them as the start of the next tween and overwrites them when the tween
     * deactivates or when it runs without animation.
     */
    private long currentAmount = 0;
    private int currentPercent = 0;

    private TweenAnimator progressAnimator;

    private RelativeLayout mainContainer;
    private WaveLoadingView waveProgress;
    private Bubbles bubbles;

    private LinearLayout percentContainer;

    private AddDrinkDialog quickAddDialog;
    private boolean bubbleSoundEnabled;
    private CircleCheckBox hotDayCheckBox;
    private CircleCheckBox fitnessDayCheckBox;
    private Handler bubbleHandler;
    /**
     * Metrics setting reread by every refreshAll and used to format the recent-drink labels.
     * onResume and onSave both call refreshAll before refreshFrequentDrinks, so the buttons use
     * the current unit.
     */
    private int unitType;

    private void updateDayCheckBoxes() {
        hotDayCheckBox.setCheckedState(AppSettings.isHotDay(this), false);
        fitnessDayCheckBox.setCheckedState(AppSettings.isFitnessDay(this), false);
    }

    /**
     * Rebuilds the recent-drink row from the three latest entries, adding index 1, then 0, then 2,
     * so entry 0 sits between the other two. Null slots are skipped, so fewer entries give fewer
     * buttons. The code indexes up to 2, so the returned array must have at least three slots.
     */
    private void refreshFrequentDrinks() {
        DrinkEntry[] values = database.getRecentEntries(3);
        freqDrinksContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (values[1] != null) {
            addFreqDrinkButton(inflater, values[1], freqDrinksContainer);
        }
        if (values[0] != null) {
            addFreqDrinkButton(inflater, values[0], freqDrinksContainer);
        }
        if (values[2] != null) {
            addFreqDrinkButton(inflater, values[2], freqDrinksContainer);
        }
    }

    private void setupListeners() {

        // Swipes on the container mirror the two navigation buttons: swiping right opens the
        // profile screen and swiping left opens statistics.
        mainContainer.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeRight() {
                openProfile();
            }

            @Override
            public void onSwipeLeft() {
                openStatistics();
            }
        });
        statisticsButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        addDrinkButton.setOnClickListener(this);
        notificationContainer.setOnClickListener(this);
        bubbles.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down starts 20 bubbles in a band bubbleRadius wide on each side of the
                // finger. With a radius of 60 px, a touch at x=300 uses 240..360. Returning false
                // leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();

                    if (bubbles.startBubbles(x - bubbleRadius, x + bubbleRadius, 20)) {
                    }
                }
                return false ;
            }
        });
        hotDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                // Checking the box stores the hot-day flag and shows a toast about the extra
                // volume, and unchecking clears the flag. Either way refreshAll(true) recomputes
                // progress against the target norm now stored in settings. The fitness-day box
                // below follows the same steps.
                if (isChecked) {
                    AppSettings.setHotDayNow(MainActivity.this);
                    showHotDayDialog();
                } else {
                    AppSettings.clearHotDay(MainActivity.this);
                }
                refreshAll(true);
            }
        });
        fitnessDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                if (isChecked) {
                    AppSettings.setFitnessDayNow(MainActivity.this);
                    showFitnessDayDialog();
                } else {
                    AppSettings.clearFitnessDay(MainActivity.this);
                }
                refreshAll(true);
            }
        });
    }

    /**
     * 500 is passed as millilitres. showExtraNormDialog converts it to ounces when the metrics
     * setting asks for them.
     */
    private void showHotDayDialog() {
        int extraVolume = 500;
        showExtraNormDialog(extraVolume, true);
    }

    private void showFitnessDayDialog() {
        int extraVolume = 500;
        showExtraNormDialog(extraVolume, false);
    }

    private void openStatistics() {
        startActivity(new Intent(MainActivity.this, TableActivity.class));
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(MainActivity.this, UserActivity.class));
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Metrics value 1 formats the volume as millilitres, 2 as UK ounces and 3 as US ounces. Any
     * other value builds no volume text. The hotDay flag only picks which toast message wraps the
     * result.
     */
    private void showExtraNormDialog(int aimVolume, boolean hotDay) {
        int type = AppSettings.getMetrics(this);
        String result = "";
        if (type == 1) {
            result = getString(R.string.drinkAimLabel, aimVolume);
        } else if (type == 2) {
            result = getString(R.string.aimLabelOz, WeightUtils.mlToUkOz(aimVolume));
        } else if (type == 3) {
            result = getString(R.string.aimLabelOz, WeightUtils.mlToUsOz(aimVolume));
        }
        if (hotDay) {
            Utils.showCenteredToast(getString(R.string.extraDailyNormHotDay, result), this);
        } else {
            Utils.showCenteredToast(getString(R.string.extraDailyNormFitnessDay, result), this);
        }
    }

    /**
     * A running tween is cancelled first so two animators never write the labels at once. The
     * percent block is hidden once the goal is reached.
     */
    private void animateProgress(final long amount, final int percent, boolean animate) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (percent >= 100) {
            percentContainer.setVisibility(View.GONE);
        } else {
            percentContainer.setVisibility(View.VISIBLE);
        }
        if (animate) {
            // The wave gets its final value at once, while a separate 0..100 tween over 1000 ms
            // moves the text. At each step the labels are interpolated from the stored current
            // values to the target. For example, with currentPercent 40, percent 70 and tween
            // value 50, the label shows 40 + 30/100*50 = 55. With currentAmount 800, amount 1400
            // and the same step, it shows 800 + 600*50/100 = 1100.
            waveProgress.setProgressValue(percent);
            progressAnimator = TweenAnimator.ofInt(new int[] {0, 100});
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new PathInterpolator(0.3f, 0.1f));

            progressAnimator.addListener(new ProgressListener());
            progressAnimator.addUpdateListener(new TweenAnimator.UpdateListener() {
                @Override
                public void onAnimationUpdate(TweenAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    int percentValue = (int) (currentPercent + (percent * 1.0 - currentPercent * 1.0) / 100 * value);
                    int amountValue = (int) (currentAmount + (amount - currentAmount) * value / 100);
                    String amountStr = VolumeFormat.formatVolume(MainActivity.this, amountValue);
                    todayPercents.setText(percentValue + "");
                    progressLabel.setText(amountStr + " / " + dailyGoalText);
                }
            });
            progressAnimator.addListener(new ListenerSupport.Listener() {
                 @Override
                 public void onActivated(ListenerSupport caller) {
                 }

                 @Override
                 public void onDeactivated(ListenerSupport caller) {
                     progressAnimator.end();
                     todayPercents.setText(percent + "");
                     currentPercent = percent;
                     String amountStr = VolumeFormat.formatVolume(MainActivity.this, amount);
                     currentAmount = amount;
                     progressLabel.setText(amountStr + " / " + dailyGoalText);
                     progressAnimator.reset();
                 }

                 @Override
                 public void onReset(ListenerSupport caller) {
                 }

                 @Override
                 public void onStateChanged(ListenerSupport caller) {
                 }
             });
            progressAnimator.start();
        } else {
            waveProgress.setProgress(percent, 0);
            todayPercents.setText(percent + "");
            currentPercent = percent;
            String amountStr = VolumeFormat.formatVolume(MainActivity.this, amount);
            currentAmount = amount;
            progressLabel.setText(amountStr + " / " + dailyGoalText);
        }
    }

    /**
     * A drink type with a negative hydration factor gets the alternative layout. The entry is
     * stored as the button's tag, which is how onClick tells these buttons apart from the fixed
     * ones. The activity itself handles their clicks.
     */
    private void addFreqDrinkButton(LayoutInflater inflater, DrinkEntry drinkEntry, LinearLayout container) {
        LinearLayout button;
        DefaultDrinkType type = DefaultDrinkType.fromId((int) drinkEntry.getDrinkTypeId());
        if (type.getHydrationFactor() < 0) {
            button = (LinearLayout) inflater.inflate(R.layout.lebeled_button_alternative, container, false);
        } else {
            button = (LinearLayout) inflater.inflate(R.layout.labeled_button, container, false);
        }


        CircleButton btn = (CircleButton) button.findViewById(R.id.labeled_button_icon);
        TextView label = (TextView) button.findViewById(R.id.labeled_button_label);

        DefaultDrinkType drinkType = DefaultDrinkType.fromId((int) drinkEntry.getDrinkTypeId());
        String s = AppText.formatAmount(this, unitType, drinkEntry.getAmount());
        label.setText(s);
        btn.setImageResource(drinkType.getIconResId());
        btn.setTag(drinkEntry);
        container.addView(button);

        btn.setOnClickListener(this);
    }

    private void flyButtonToWave(final CircleButton button) {
        // Builds a copy of the tapped button in the main container, then over 700 ms fades it out,
        // scales it to 1.5x and moves it to the wave's centre. For example, with the wave at x=100
        // and 400 wide and an 80-px button, the target x is 100 + 200 - 40 = 260. Vertical
        // coordinates subtract the container's window top, while horizontal ones use window x as
        // is.
        final CircleButton flyingButton = new CircleButton(this);
        flyingButton.setImageDrawable(button.getDrawable());
        flyingButton.setColor(button.getColor());
        flyingButton.setStrokeColor(button.getStrokeColor());
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.topMargin = 0;
        mainContainer.addView(flyingButton, layoutParams);

        AnimationSet animationSet = new AnimationSet(false);
        // setFillAfter keeps the faded end state on screen until the copy is removed, 100 ms after
        // the animation ends.
        animationSet.setFillAfter(true);

        int[] rootLocation = new int[2];
        mainContainer.getLocationInWindow(rootLocation);
        int[] buttonLocation = new int[2];
        button.getLocationInWindow(buttonLocation);
        int[] waveLocation = new int[2];
        waveProgress.getLocationInWindow(waveLocation);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, buttonLocation[0],
                Animation.ABSOLUTE, waveLocation[0] + waveProgress.getWidth() / 2 - buttonWidth / 2,
                Animation.ABSOLUTE, buttonLocation[1] - rootLocation[1],
                Animation.ABSOLUTE, waveLocation[1] + waveProgress.getHeight() / 2 - buttonHeight / 2 - rootLocation[1]);
        translateAnimation.setDuration(700);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, buttonWidth / 2, buttonHeight / 2);
        scaleAnimation.setDuration(700);

        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(700);

        animationSet.addAnimation(fadeAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        flyingButton.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainContainer.removeView(flyingButton);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * unitType is reread first, so everything formatted afterwards in this refresh uses the
     * current metrics. The checkbox states are reapplied from settings at the end.
     */
    private void refreshAll(boolean animate) {
        unitType = AppSettings.getMetrics(this);
        updateProgress(animate);
        nextDrinkInformer.refresh();
        haveToDrinkInformer.refresh();
        updateDayCheckBoxes();

    }

    private void updateProgress(boolean animate) {
        // The percent uses long division before floor. For example, 1250 ml against a 2000 ml norm
        // gives 125000/2000 = 62. The result is capped at 100. The norm must be non-zero, since
        // long division by zero throws ArithmeticException.
        long amount = database.getTotalForDate(new Date());
        int dailyNorm = AppSettings.getTargetDailyNorm(this);
        dailyGoalText = VolumeFormat.formatVolume(MainActivity.this, dailyNorm);
        int percent = (int) Math.floor(100 * amount / dailyNorm);
        if (percent > 100) {
            percent = 100;
        }
        animateProgress(amount, percent, animate);

        // Short-circuit order matters here. Bubbles start only on an animated refresh at 100%, and
        // the sound plays only if startBubbles reports true and sound is enabled.
        if (percent == 100 && animate && bubbles.startBubbles() && bubbleSoundEnabled) {
            MediaUtils.playResource(this, R.raw.water_bubbles_3);
        }
    }

    /**
     * bubbleHandler is assigned only here and is never cleared, so only the first call posts the
     * runnable, once, after 1000 ms. onPause removes the runnable if it has not run yet.
     */
    private void startBubbles() {
        if (bubbleHandler == null) {
            bubbleHandler = new Handler();
            bubbleHandler.postDelayed(bubbleRunnable, 1000);
        }
    }

    /**
     * Picks a random x across the display width, clamped to [bubbleRadius, width - bubbleRadius]
     * so the band stays on screen. For example, with width 1080, radius 60 and a random value of
     * 0.01, x = 10.8 is clamped to 60, giving a band of 0..120.
     */
    private Runnable bubbleRunnable = new Runnable() {
        @Override
        public void run() {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int x = (int) Math.max(bubbleRadius, Math.min(width - bubbleRadius, width * Math.random()));
            bubbles.startBubbles(x - bubbleRadius, x + bubbleRadius, 20);
        }
    };

    /**
     * The anonymous view holders look up their views in field initializers, that is, when they are
     * constructed. This method must therefore run after setContentView, as onCreate arranges.
     */
    private void attachInformers() {
        haveToDrinkInformer.update(this, new StatusViews() {
            TextView dataView = (TextView) MainActivity.this.findViewById(R.id.have_to_drink_data);
            TextView titleView = (TextView) MainActivity.this.findViewById(R.id.have_to_drink_title);
            @Override
            public TextView getNormText() {
                return titleView;
            }

            @Override
            public TextView getDetailText() {
                return dataView;
            }
        });

        nextDrinkInformer.update(this, new ReminderViews() {
            TextView statusText = (TextView) MainActivity.this.findViewById(R.id.informer_next_drink_data);
            ImageView bellIcon = (ImageView) MainActivity.this.findViewById(R.id.informer_next_drink_icon);
            ImageView emptyIcon = (ImageView) MainActivity.this.findViewById(R.id.informer_next_drink_icon_off);
            ImageView alarmIcon = (ImageView) MainActivity.this.findViewById(R.id.notification_not_allowed_warning);

            @Override
            public TextView getStatusText() {
                return statusText;
            }

            @Override
            public ImageView getBellIcon() {
                return bellIcon;
            }

            @Override
            public ImageView getEmptyIcon() {
                return emptyIcon;
            }

            @Override
            public ImageView getAlarmIcon() {
                return alarmIcon;
            }
        });
    }

    // invoked from item add dialog
    @Override
    public void onSave(DrinkEntry entry) {
        // After saving, the progress refresh runs before the recent-drink row is rebuilt, because
        // the rebuild reads unitType set by refreshAll. The new entry may change which drinks are
        // recent, so the row has to be rebuilt.
        database.save(entry);
        refreshAll(true);
        refreshFrequentDrinks();
        scheduleSync();
    }

    @Override
    public void onDelete(DrinkEntry entry) {
    }

    @Override
    protected Class getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public List<DrinkTypeEntry> getDrinkTypes() {
        // Supplies the add dialog with the drink-type summaries read from the database.
        return database.getSummaries();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity, so the
        // activity stays in its task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onClick(View v) {
        // A tagged entry is reused as a template. Its id, sync id and label are cleared, and it is
        // stamped with the current time and marked not deleted before saving. This modifies the
        // tag object itself, so the button keeps the changed entry for the next tap.
        if (v instanceof CircleButton && v.getTag() instanceof DrinkEntry) {
            DrinkEntry entry = (DrinkEntry) v.getTag();
            entry.setId(null);
            entry.setSyncId(null);
            entry.setLabel(null);
            entry.setDate(new Date());
            entry.setDeleted(false);
            database.save(entry);
            flyButtonToWave((CircleButton) v);
            refreshAll(true);

            scheduleSync();
        } else if (profileButton.equals(v)) {
            openProfile();
        } else if (statisticsButton.equals(v)) {
            openStatistics();
        } else if (addDrinkButton.equals(v)) {
            // The dialog is created lazily and reused. onPause drops it, so the next tap after a
            // resume builds a new one. It is shown with a copy of the latest entry, so edits in
            // the dialog do not touch that entry object.
            if (quickAddDialog == null) {
                quickAddDialog = new AddDrinkDialog(MainActivity.this, MainActivity.this);
            }
            if (!quickAddDialog.isShowing()) {
                DrinkEntry entry = database.getLatestEntry();
                quickAddDialog.show(new DrinkEntry(entry));
            }
        } else
        if (notificationContainer.equals(v)) {
        // If notifications are enabled in the app settings but not allowed by the system, the
        // settings dialog explains this. Otherwise the profile screen opens with
        // ACTIVATE_NOTIFICATIONS set to true.
        if (AppSettings.getNotificationSettings(this).enabled
                && !NotificationPublisher.isNotificationsEnabled(this)) {
            NotificationHelper.showNotificationSettingsDialog(this);
        } else {
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra("ACTIVATE_NOTIFICATIONS", true);
            startActivity(intent);
        }

    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reminder presenter takes blinkAnimation from the base activity. All view fields are
        // bound before attachInformers and setupListeners, since both read them. The wave starts
        // empty with a 15 dp amplitude.
        nextDrinkInformer = new ReminderPresenter(blinkAnimation);
        lockPortraitIfNeeded();
        setContentView(R.layout.activity_main);
        profileButton = (CircleButton) findViewById(R.id.profileButton);
        statisticsButton = (CircleButton) findViewById(R.id.statisticsButton);
        addDrinkButton = (CircleButton) findViewById(R.id.addDrink);
        mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
        notificationContainer = (LinearLayout) findViewById(R.id.notificationContainer);
        freqDrinksContainer = (LinearLayout) findViewById(R.id.freqDrinksContainer);
        progressLabel = (TextView) findViewById(R.id.progressLabel);
        todayPercents = (TextView) findViewById(R.id.todayPercents);
        waveProgress = (WaveLoadingView) findViewById(R.id.waveProgress);
        bubbles = (Bubbles) findViewById(R.id.bubbles);
        percentContainer = (LinearLayout) findViewById(R.id.percentContainer);
        progressIcon = (ImageView) findViewById(R.id.syncIndicator);
        doneIcon = (ImageView) findViewById(R.id.syncDoneIndicator);
        hotDayCheckBox = (CircleCheckBox) findViewById(R.id.hotDay);
        fitnessDayCheckBox = (CircleCheckBox) findViewById(R.id.fitnessDay);
        waveProgress.setProgress(0, 0);
        waveProgress.setAmplitude(Utils.dpToPx(15));
        attachInformers();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu. The menu key is handled in onKeyDown instead,
        // where it opens settings.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The menu key is consumed here. Every other key goes to the base class, whose answer is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    @Override
    public void onMessageEvent(Event event) {
        super.onMessageEvent(event);
        // Only SYNC_EVENT is handled here. A SYNC_DONE payload redraws everything without
        // animation, so no bubbles or sound are triggered. Other events are left to the base
        // class.
        switch (event.getName()) {
            case "SYNC_EVENT": {
                SyncPayload payload = (SyncPayload) event.getData();
                if (SyncPayload.SYNC_DONE.equals(payload)) {
                    refreshAll(false);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // A showing dialog is hidden and the reference dropped. Any pending bubble runnable is
        // removed before the activity pauses.
        if (quickAddDialog != null && quickAddDialog.isShowing()) {
            quickAddDialog.hide();
            quickAddDialog = null;
        }
        if (bubbleHandler != null) {
            bubbleHandler.removeCallbacks(bubbleRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshAll runs before bubbleSoundEnabled is reread. A bubble sound on this refresh
        // therefore uses the value from the previous resume, which is false on the first one.
        // ActivityTracker is registered on every resume.
        refreshAll(true);
        bubbleSoundEnabled = AppSettings.isSoundState(this);
        ActivityTracker.register(this);
        refreshFrequentDrinks();
        startBubbles();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
