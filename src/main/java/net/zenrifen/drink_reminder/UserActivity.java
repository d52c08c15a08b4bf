/*
 * Settings screen for a drink reminder, with collapsible panels for the daily water norm, the
 * volume unit, the colour theme, database sync and the reminder schedule. initViews binds the
 * layout, wires every listener through setupListeners and reacts to launch extras. onResume
 * reloads each section from AppSettings, so the widgets are redrawn from stored values each time
 * the screen returns. Most widget changes write straight to AppSettings and then redraw from what
 * was stored. The daily norm is stored in millilitres and converted to and from the picker's unit
 * through metricUnit, so that field must be set before the picker is filled. Sync progress arrives
 * as events that switch the sync and ads buttons.
 */
package net.zenrifen.drink_reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenrifen.drink_reminder.sync.SyncHelper;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.Theme;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSound;
import net.zenrifen.drink_reminder.dialog.ChoiceItem;
import net.zenrifen.drink_reminder.dialog.IntervalPickerDialog;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.drink_reminder.format.IntervalFormat;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.notifications.NotificationPublisher;
import net.zenrifen.drink_reminder.widgets.ChooseBox;
import net.zenrifen.drink_reminder.widgets.ChooseListener;
import net.zenrifen.drink_reminder.widgets.ThemeView;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.DailyNormCalculator;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.MediaUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.ads.Config;
import net.zenrifen.widgets.ads.VariableConfig;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.checkbox.RoundCheckBox;
import net.zenrifen.widgets.config.ConfigLoader;
import net.zenrifen.widgets.event.Event;
import net.zenrifen.widgets.event.SyncPayload;
import net.zenrifen.widgets.panels.ExpandablePanel;
import net.zenrifen.widgets.panels.LinearExpandablePanel;
import net.simonvt.numberpicker.NumberPicker;

public class UserActivity extends AdBillingActivity implements View.OnClickListener {
    /**
     * Called with the sync state. While a sync runs, the ads-removal button is hidden. Once the
     * sync ends, the button is shown again only if onResume found ads removal available in the
     * remote variables.
     */
    @Override
    protected void setSyncInProgress(final boolean inProgress) {
        if (!inProgress){
            if (adsRemovalAvailable) {
                disableAdsButton.setVisibility(View.VISIBLE);
            }
        } else {
            disableAdsButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected Class getHomeActivityClass() {
        return UserActivity.class;
    }

    private ScrollView scrollView;
    private RoundButton dailyNormTitle;
    private RoundButton metricTitle;
    private RoundButton themeTitle;
    private RoundButton syncTitle;
    private RoundButton notificationTitle;
    private RoundButton settingsButton;
    private RoundButton timeStartButton;
    private RoundButton timeEndButton;
    private RoundButton timeIntervalButton;
    private ChooseBox soundChooser;
    private CircleButton playSoundButton;
    private CircleCheckBox mondayCheckBox;
    private CircleCheckBox tuesdayCheckBox;
    private CircleCheckBox wednesdayCheckBox;
    private CircleCheckBox thursdayCheckBox;
    private CircleCheckBox fridayCheckBox;
    private CircleCheckBox saturdayCheckBox;
    private CircleCheckBox sundayCheckBox;

    private LinearExpandablePanel dailyNormContainer;
    private LinearExpandablePanel metricContainer;
    private LinearExpandablePanel themeContainer;
    private LinearExpandablePanel syncContainer;
    private LinearExpandablePanel notificationContainer;
    private LinearExpandablePanel notificationSubContainer;

    private NumberPicker dailyNormPicker;
    private TextView pickerMetricLabel;

    private HorizontalScrollView themesScrollView;
    private ThemeView waterThemeView;
    private ThemeView theme1View;
    private ThemeView theme2View;
    private ThemeView theme3View;
    private ThemeView theme4View;
    private ThemeView theme5View;

    private RoundCheckBox syncActivateCheckBox;
    private RoundButton syncNowButton;
    private CircleButton cancelButton;
    private CircleCheckBox metricCheckBox;
    private CheckBoxGroup<CircleCheckBox> metricGroup;
    private CircleCheckBox imperialUkCheckBox;
    private CircleCheckBox imperialUsCheckBox;
    private RoundButton disableAdsButton;
    private RoundButton rateAppButton;
    private RoundButton mailUsButton;
    private RoundButton calculateDailyNormButton;
    private RoundCheckBox notificationCheckBox;


    /**
     * Selected unit: 1 is millilitres, 2 is UK ounces, 3 is US ounces. It stays null until the
     * first setMetricUnit call, which uses null to tell first setup apart from a unit switch.
     */
    private Integer metricUnit;
    /**
     * Guard checked by onClick; onResume resets it to false.
     */
    private boolean clicksDisabled;
    private Intent launchIntent;

    /**
     * Base norm in millilitres as read in onResume; setMetricUnit and showCalculatedNorm use
     * locals of the same name instead.
     */
    private int dailyNorm;
    /**
     * Main-thread handler and task that scheduleRefresh uses to debounce day toggles; both are
     * created at the end of initViews.
     */
    private Handler handler;
    private Runnable refreshRunnable;
    /**
     * Set in onResume from the remote "remove_ads" variable. It gates every change to
     * disableAdsButton visibility except the hiding done while a sync runs.
     */
    private boolean adsRemovalAvailable;

    /**
     * Top-level panels that togglePanel keeps mutually exclusive; filled in initViews. The
     * notification sub panel is not in this list and is collapsed separately.
     */
    private List<ExpandablePanel> expandablePanels = new ArrayList<>();


    /**
     * The no-argument Handler binds to the looper of the calling thread, which is the main thread
     * here because initViews runs from onCreate.
     */
    private void initHandler() {
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                reloadNotificationSettings();
            }
        };
    }

    /**
     * Debounces day toggles: removing the pending task before reposting it means a burst of
     * toggles, for example three within 800 ms, yields a single reload and one summary toast, 800
     * ms after the last toggle.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 800);
    }

    /**
     * Redraws the notification section from storage without showing a summary toast.
     */
    private void refreshNotifications() {
        updateNotificationUi(false);
    }

    /**
     * Runs from the debounced task. It only shows the summary toast and leaves the day boxes as
     * the user set them.
     */
    private void reloadNotificationSettings() {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        showNotificationSetupMessage(notificationSettings);
    }

    /**
     * Must run after initViews has bound every field, because each listener captures those views.
     */
    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        timeStartButton.setOnClickListener(this);
        timeEndButton.setOnClickListener(this);
        timeIntervalButton.setOnClickListener(this);
        calculateDailyNormButton.setOnClickListener(this);
        syncNowButton.setOnClickListener(this);
        playSoundButton.setOnClickListener(this);
        // The pre-choose listener fires while the user browses choices and only previews the
        // sound. The choose listener saves the pick and then redraws the section.
        soundChooser.setOnPreChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View v, ChoiceItem item) {
                playSoundPreview(item);
            }
        });
        soundChooser.setOnChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View v, ChoiceItem item) {
                onSoundChanged(item);
                refreshNotifications();
            }
        });

        // Maps the checked view to unit code 1, 2 or 3 and stores it. Uncheck callbacks are
        // ignored, so a unit switch is saved once, from the newly checked box.
        final OnCheckedChangeListener metricGroupListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                if (isChecked) {
                    int value = -1;
                    if (metricCheckBox.equals(buttonView)) {
                        value = 1;
                    } else if (imperialUkCheckBox.equals(buttonView)) {
                        value = 2;
                    } else if (imperialUsCheckBox.equals(buttonView)) {
                        value = 3;
                    }
                    setMetricUnitAndSave(value);
                }
            }
        };
        // An unlocked group that allows an empty selection and holds the three unit boxes.
        metricGroup = new CheckBoxGroup<>();
        metricGroup.setLocked(false);
        metricGroup.setAllowEmpty(true);
        metricGroup.add(metricCheckBox);
        metricGroup.add(imperialUkCheckBox);
        metricGroup.add(imperialUsCheckBox);
        metricGroup.setOnCheckedChangeListener(metricGroupListener);

        disableAdsButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        mailUsButton.setOnClickListener(this);
        // Checking the box does not enable reminders directly. The box is unchecked at once and
        // resetSchedule runs; updateNotificationUi then sets the box from the stored enabled flag.
        // Unchecking the box cancels the alarms and stores enabled as false.
        notificationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                if (isChecked) {
                    notificationCheckBox.setChecked(false);
                    resetSchedule();
                } else {
                    disableNotifications();
                }
            }
        });
        // A locked group that may be empty. Each day box carries its Calendar constant (SUNDAY 1
        // to SATURDAY 7) as its tag. The tag is passed to AppSettings and matched in
        // updateNotificationUi as daysEnabled[day - 1].
        final CheckBoxGroup<CircleCheckBox> daysGroup = new CheckBoxGroup<>();
        daysGroup.setAllowEmpty(true);
        daysGroup.setLocked(true);
        mondayCheckBox.setTag(Calendar.MONDAY);
        tuesdayCheckBox.setTag(Calendar.TUESDAY);
        wednesdayCheckBox.setTag(Calendar.WEDNESDAY);
        thursdayCheckBox.setTag(Calendar.THURSDAY);
        fridayCheckBox.setTag(Calendar.FRIDAY);
        saturdayCheckBox.setTag(Calendar.SATURDAY);
        sundayCheckBox.setTag(Calendar.SUNDAY);

        daysGroup.add(mondayCheckBox);
        daysGroup.add(tuesdayCheckBox);
        daysGroup.add(wednesdayCheckBox);
        daysGroup.add(thursdayCheckBox);
        daysGroup.add(fridayCheckBox);
        daysGroup.add(saturdayCheckBox);
        daysGroup.add(sundayCheckBox);

        // Each toggle is stored at once, but the summary toast is debounced through
        // scheduleRefresh.
        daysGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                AppSettings.setNotificationDay(UserActivity.this,
                        (Integer) buttonView.getTag(), isChecked);
                scheduleRefresh();
            }
        });

        // Each panel listener turns its title icon to 0 degrees when the panel expands and to 90
        // when it collapses. This one also switches whether the norm picker is enabled, and
        // redraws the picker when it is re-enabled.
        dailyNormContainer.addListener(new LinearExpandablePanel.PanelStateListener() {
            @Override
            public void onStateChanged(LinearExpandablePanel panel, boolean isExpanded) {
                if (isExpanded) {
                    dailyNormPicker.setEnabled(false);
                    dailyNormTitle.setIconRotation(0);
                } else {
                    dailyNormPicker.setEnabled(true);
                    dailyNormPicker.invalidate();
                    dailyNormTitle.setIconRotation(90);
                }
            }
        });

        metricContainer.addListener(new LinearExpandablePanel.PanelStateListener() {
            @Override
            public void onStateChanged(LinearExpandablePanel panel, boolean isExpanded) {
                if (isExpanded) {
                    metricTitle.setIconRotation(0);
                } else {
                    metricTitle.setIconRotation(90);
                }
            }
        });

        themeContainer.addListener(new LinearExpandablePanel.PanelStateListener() {
            @Override
            public void onStateChanged(LinearExpandablePanel panel, boolean isExpanded) {
                if (isExpanded) {
                    themeTitle.setIconRotation(0);
                } else {
                    themeTitle.setIconRotation(90);
                }
            }
        });

        syncContainer.addListener(new LinearExpandablePanel.PanelStateListener() {
            @Override
            public void onStateChanged(LinearExpandablePanel panel, boolean isExpanded) {
                if (isExpanded) {
                    syncTitle.setIconRotation(0);
                } else {
                    syncTitle.setIconRotation(90);
                }
            }
        });

        notificationContainer.addListener(new LinearExpandablePanel.PanelStateListener() {
            @Override
            public void onStateChanged(LinearExpandablePanel panel, boolean isExpanded) {
                if (isExpanded) {
                    notificationTitle.setIconRotation(0);
                } else {
                    notificationTitle.setIconRotation(90);
                }
            }
        });

        dailyNormTitle.setOnClickListener(this);
        metricTitle.setOnClickListener(this);
        themeTitle.setOnClickListener(this);
        syncTitle.setOnClickListener(this);
        notificationTitle.setOnClickListener(this);
        waterThemeView.setOnClickListener(this);
        theme1View.setOnClickListener(this);
        theme2View.setOnClickListener(this);
        theme3View.setOnClickListener(this);
        theme4View.setOnClickListener(this);
        theme5View.setOnClickListener(this);

        // The newVal argument is replaced with the millilitre value from getDailyNormFromPicker,
        // so storage and the label get millilitres whatever the unit. For example, a metric picker
        // at 25 stores 2500.
        dailyNormPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                newVal = getDailyNormFromPicker();
                persistDailyNorm(newVal);
                setDailyNormLabel(newVal);
            }
        });
        // Stores the new sync flag, then reloads the box from storage so that it shows what was
        // saved.
        syncActivateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                AppSettings.setDatabaseSyncState(UserActivity.this, isChecked);
                refreshSyncCheckBox();
            }
        });
    }


    /**
     * Passes null for all five schedule fields to NotificationHelper.updateSchedule. It then takes
     * the same reschedule and redraw path as the pickers.
     */
    private void resetSchedule() {
        saveNotificationSchedule(null, null, null, null, null);
    }

    /**
     * Opens at the stored start time using the device's 12/24-hour setting. Only the start hour
     * and minute are passed on; the other schedule fields stay null.
     */
    private void showStartTimePicker() {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                saveNotificationSchedule(hourOfDay, minute, null, null, null);
            }
        }, notificationSettings.startHours, notificationSettings.startMinutes, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    /**
     * Starts from the stored interval in minutes. The chosen value is passed on as the only
     * non-null field.
     */
    private void showIntervalPicker() {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        IntervalPickerDialog intervalPickerDialog = new IntervalPickerDialog(notificationSettings.intervalMinutes, this, new IntervalPickerDialog.IntervalSelectedListener() {
            @Override
            public void onIntervalSelected(int intervalMinutes) {
                saveNotificationSchedule(null, null, null, null, intervalMinutes);
            }
        });
        intervalPickerDialog.show();
    }

    /**
     * Works like the start picker, but fills the end-time slots.
     */
    private void showEndTimePicker() {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                saveNotificationSchedule(null, null, hourOfDay, minute, null);
            }
        }, notificationSettings.endHours, notificationSettings.endMinutes, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    /**
     * The metric picker counts in hundreds of millilitres, so appending two zeros turns value 25
     * into the label 2500. The formatter is static, shared by every instance, and holds no state.
     */
    private static NumberPicker.Formatter hundredsFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value + "00";
        }
    };

    /**
     * Single click handler for every registered view. It matches the view by equals and does
     * nothing while clicksDisabled is set. Leaving for the main screen or the settings screen
     * first persists the current picker value.
     */
    @Override
    public void onClick(final View v) {
        if (!clicksDisabled) {
            if (v.equals(cancelButton)) {
                saveDailyNormFromPicker();
                openMainActivity();
            } else if (v.equals(dailyNormTitle)) {
                onDailyNormTitleClick();
            } else if (v.equals(metricTitle)) {
                onMetricTitleClick();
            } else if (v.equals(notificationTitle)) {
                onNotificationTitleClick();
            } else if (v.equals(themeTitle)) {
                onThemeTitleClick();
            } else if (v.equals(syncTitle)) {
                onSyncTitleClick();
            } else if (v.equals(waterThemeView)) {
                applyTheme(Theme.THEME_WATER);
            } else if (v.equals(theme1View)) {
                applyTheme(Theme.THEME1);
            } else if (v.equals(theme2View)) {
                applyTheme(Theme.THEME2);
            } else if (v.equals(theme3View)) {
                applyTheme(Theme.THEME3);
            } else if (v.equals(theme4View)) {
                applyTheme(Theme.THEME4);
            } else if (v.equals(theme5View)) {
                applyTheme(Theme.THEME5);
            } else if (v.equals(settingsButton)) {
                saveDailyNormFromPicker();
                startActivity(new Intent(this, SettingsActivity.class));
            } else if (v.equals(timeStartButton)) {
                showStartTimePicker();
            } else if (v.equals(timeEndButton)) {
                showEndTimePicker();
            } else if (v.equals(timeIntervalButton)) {
                showIntervalPicker();
            } else if (v.equals(disableAdsButton)) {
                purchase();
            } else if (v.equals(rateAppButton)) {
                AppText.rateApp(this);
            } else if (v.equals(mailUsButton)) {
                AppText.sendFeedbackEmail(this);
            } else if (v.equals(calculateDailyNormButton)) {
                showDailyNormCalculator();
            } else if (v.equals(syncNowButton)) {
                startSync();
            } else if (v.equals(soundChooser)) {
                onSoundChooserClick();
            } else if (v.equals(playSoundButton)) {
                playSoundPreview();
            }
        }
    }

    /**
     * Opens the main screen with a slide-in-from-left animation; this activity is not finished
     * here.
     */
    private void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Builds the calculator dialog from a layout. On the positive button, the DailyNormCalculator
     * view is found inside the dialog and its getPrevDailyNorm result is handed to
     * showCalculatedNorm. The dialog cannot be cancelled from outside; the negative button just
     * closes it.
     */
    private void showDailyNormCalculator() {
        new AlertDialog.Builder(this)
                .setView(R.layout.daily_norm_calculator_dialog)
                .setPositiveButton(getString(R.string.calculate), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        final AlertDialog dialogObj = (AlertDialog) dialog;
                        final DailyNormCalculator dailyNormCalculator = (DailyNormCalculator) dialogObj.findViewById(R.id.daily_norm_calculator_dialog);
                        final int calculatedNorm = dailyNormCalculator.getPrevDailyNorm();
                        showCalculatedNorm(calculatedNorm);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Stores the calculated norm, reads the base norm back and loads it into the picker, which
     * persists the picker's rounded value again. The figure shown comes from baseNorm as read
     * before that rewrite: rounded to hundreds for metric, converted to UK or US ounces otherwise.
     * For example, unit 2 shows mlToUkOz(baseNorm) with the ounce label.
     */
    private void showCalculatedNorm(final int norm) {
        persistDailyNorm(norm);

        String message = "";
        final int baseNorm = AppSettings.getBaseDailyNorm(this);
        setPickerDailyNorm(baseNorm);
        // Only unit 1 uses the millilitre label; both ounce units share oZMetric.
        final String dailyNormMetricLabel = metricUnit == 1 ? getString(R.string.mlMetric) : getString(R.string.oZMetric);
        int dailyNorm;
        if (metricUnit == 1) {
            dailyNorm = AppText.roundUpToHundred(baseNorm);
        } else if (metricUnit == 2) {
            dailyNorm = WeightUtils.mlToUkOz(baseNorm);
        } else if (metricUnit == 3) {
            dailyNorm = WeightUtils.mlToUsOz(baseNorm);
        } else {
            dailyNorm = baseNorm;
        }

        message = getString(R.string.yourDailyWaterNormIs, dailyNorm, dailyNormMetricLabel);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .setCancelable(false)
                .show();
    }

    /**
     * The portrait lock and the content view come before initViews, which needs the inflated
     * layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPortraitIfNeeded();
        setContentView(R.layout.activity_user);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Base handling runs first. A SYNC_EVENT carries a SyncPayload that drives the sync button;
     * other event names are left to the base class.
     */
    @Override
    public void onMessageEvent(final Event event) {
        super.onMessageEvent(event);
        switch (event.getName()) {
            case "SYNC_EVENT":
                final SyncPayload payload = (SyncPayload) event.getData();
                updateSyncButton(payload);
                break;
        }
    }

    /**
     * SYNC_INPROGRESS disables the button and shows the syncing text; every other payload
     * re-enables it. The sync checkbox is refreshed from storage in both cases.
     */
    private void updateSyncButton(SyncPayload payload) {
        switch (payload) {
            case SYNC_INPROGRESS:
                syncNowButton.setDisabled(true);
                syncNowButton.setText(getString(R.string.syncing));
                break;
            default:
                syncNowButton.setDisabled(false);
                syncNowButton.setText(getString(R.string.sync_now));
                break;
        }
        refreshSyncCheckBox();
    }

    /**
     * Without a network, only a message is shown. Otherwise the button is put into its in-progress
     * state before syncNow starts, so it is already disabled while the sync begins.
     */
    private void startSync() {
        if (!Utils.isNetworkAvailable(this)) {
            final String errorMessage = getString(R.string.internetRequiredForSync);
            Utils.showMessage(this, errorMessage);
        } else {
            updateSyncButton(SyncPayload.SYNC_INPROGRESS);
            syncNow();
        }
    }

    /**
     * Reloads every section each time the screen returns. The remote variables entry may be
     * absent, which leaves ads removal off. setMetricUnit must run before setPickerDailyNorm,
     * because the picker's range and conversion depend on metricUnit. The notification section is
     * redrawn without a toast. The ads button is only touched when removal is available, and it is
     * hidden once ads have been removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        adsRemovalAvailable = false;
        final Config variableConfig = ConfigLoader.getEntry("variables");
        if (variableConfig != null) {
            adsRemovalAvailable = ((VariableConfig) variableConfig).getBoolean("remove_ads", false);
        }

        clicksDisabled = false;
        updateSyncStatus(SyncHelper.isSyncInProgress());
        refreshSyncCheckBox();
        setMetricUnit(AppSettings.getMetrics(this));

        dailyNorm = AppSettings.getBaseDailyNorm(this);
        setPickerDailyNorm(dailyNorm);
        refreshNotifications();
        if (adsRemovalAvailable) {
            disableAdsButton.setVisibility(AppSettings.isAdsRemoved(this)?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Title clicks route to togglePanel. The notification and theme titles go through their own
     * wrappers, with animation on.
     */
    private void onDailyNormTitleClick() {
        togglePanel(dailyNormContainer);
    }

    private void onMetricTitleClick() {
        togglePanel(metricContainer);
    }

    private void onNotificationTitleClick() {
        toggleNotificationPanel(true);
    }

    private void onThemeTitleClick() {
        toggleThemePanel(true);
    }

    private void onSyncTitleClick() {
        togglePanel(syncContainer);
    }

    /**
     * Ignores null and the theme already active. It logs a deselect event for the current theme
     * and a select event for the new one, stores the new theme and persists the picker value. It
     * then restarts this screen with ACTIVATE_THEME, so the new instance opens the theme panel
     * without animation, and finish() drops the old instance.
     */
    private void applyTheme(final Theme theme) {
        if (theme != null && !theme.equals(this.theme)) {
            App.getInstance().trackEvent(AnalitycsEvents.THEME_DESELECT.name(), UserActivity.this.theme.name());
            App.getInstance().trackEvent(AnalitycsEvents.THEME_SELECT.name(), theme.name());
            AppSettings.setTheme(this, theme);
            saveDailyNormFromPicker();
            final Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra("ACTIVATE_THEME", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Converts the picker's position to millilitres and stores it; used before leaving the screen.
     */
    private void saveDailyNormFromPicker() {
        final int newVal = getDailyNormFromPicker();
        persistDailyNorm(newVal);
    }

    /**
     * Reverse of setPickerDailyNorm. A metric value of 25 becomes 2500 ml. UK and US values are
     * ounce counts, converted with ukOzToMl or usOzToMl. Any other unit returns the raw picker
     * value.
     */
    private int getDailyNormFromPicker() {
        int newVal = dailyNormPicker.getValue();
        if (metricUnit == 1) {
            newVal *= 100;
        } else if (metricUnit == 2) {
            newVal = WeightUtils.ukOzToMl(newVal);
        } else if (metricUnit == 3) {
            newVal = WeightUtils.usOzToMl(newVal);
        }
        return newVal;
    }

    /**
     * Each caller passes only the fields it changed and null for the rest. The alarm is
     * rescheduled only when NotificationPublisher reports none scheduled. Afterwards the section
     * is redrawn with a summary toast.
     */
    private void saveNotificationSchedule(Integer startHours, Integer startMinutes, Integer endHours, Integer endMinutes, Integer interval) {
        NotificationHelper.updateSchedule(this, startHours, startMinutes, endHours, endMinutes, interval);
        if (!NotificationPublisher.isScheduled(this)) {
            NotificationHelper.rescheduleAlarm(this);
        }
        updateNotificationUi(true);
    }


    /**
     * Plays the sound the stored settings would use; the only-vibration flag overrides the stored
     * sound.
     */
    private void playSoundPreview() {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        NotificationSound sound;
        if (notificationSettings.onlyVibration) {
            sound = NotificationSound.VIBRATION;
        } else {
            sound = notificationSettings.sound;
        }
        playSound(sound);
    }


    /**
     * Builds the toast summary. For enabled reminders it gives the start and end times plus the
     * enabled days. Index i maps to Calendar day i + 1, so daysEnabled[0] is Sunday and the list
     * reads Sunday first. For example, entries 1 and 2 set give the Monday and Tuesday short names
     * joined by ", ". Disabled reminders give a single fixed message.
     */
    private void showNotificationSetupMessage(NotificationSettings notificationSettings) {
        if (notificationSettings.enabled) {
            String start = DateUtils.formatTime(this, notificationSettings.startHours, notificationSettings.startMinutes);
            String end = DateUtils.formatTime(this, notificationSettings.endHours, notificationSettings.endMinutes);
            StringBuilder stringBuilder = new StringBuilder();
            // Exactly seven entries are read, so daysEnabled must hold at least seven.
            for (int i = 0; i < 7; i++) {
                if (notificationSettings.daysEnabled[i]) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    final int day = i + 1;
                    switch (day) {
                        case Calendar.SUNDAY:
                            stringBuilder.append(getResources().getString(R.string.sundayShort));
                            break;
                        case Calendar.MONDAY:
                            stringBuilder.append(getResources().getString(R.string.mondayShort));
                            break;
                        case Calendar.TUESDAY:
                            stringBuilder.append(getResources().getString(R.string.tuesdayShort));
                            break;
                        case Calendar.WEDNESDAY:
                            stringBuilder.append(getResources().getString(R.string.wednesdayShort));
                            break;
                        case Calendar.THURSDAY:
                            stringBuilder.append(getResources().getString(R.string.thursdayShort));
                            break;
                        case Calendar.FRIDAY:
                            stringBuilder.append(getResources().getString(R.string.fridayShort));
                            break;
                        case Calendar.SATURDAY:
                            stringBuilder.append(getResources().getString(R.string.saturdayShort));
                            break;
                        default:
                            break;
                    }
                }
            }
            String daysMessage = stringBuilder.toString();

            Utils.showToast(getString(R.string.notificationWasSetup, start + " - " + end, daysMessage), this);
        } else {
            Utils.showToast(getString(R.string.notificationWasDisabled), this);
        }
    }

    /**
     * STANDARD plays the system default notification ringtone; any exception, such as a missing
     * ringtone, is only printed. WATER plays the bundled raw resource. VIBRATION runs
     * NotificationHelper's pattern once, because repeat index -1 means no repeat.
     */
    private void playSound(NotificationSound sound) {
        switch (sound) {
            case STANDARD:
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WATER:
                MediaUtils.playResource(UserActivity.this, R.raw.water);
                break;
            case VIBRATION:
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(NotificationHelper.VIBRATION_PATTERN, -1);
                break;
        }
    }

    /**
     * The keys match the ChoiceItem keys built from NotificationSound values in initViews.
     * Choosing "2" only sets the vibration flag and keeps the stored sound. The other keys clear
     * the flag and store their sound. Unknown keys change nothing.
     */
    private void onSoundChanged(ChoiceItem item) {
        switch (item.key) {
            case "0":
                AppSettings.setNotificationOnlyVibration(this, false);
                AppSettings.setNotificationSound(this, NotificationSound.STANDARD);
                break;
            case "1":
                AppSettings.setNotificationOnlyVibration(this, false);
                AppSettings.setNotificationSound(this, NotificationSound.WATER);
                break;
            case "2":
                AppSettings.setNotificationOnlyVibration(this, true);
                break;
        }
    }

    private void onSoundChooserClick() {

    }

    /**
     * Previews the highlighted choice without saving it, using the same key mapping as
     * onSoundChanged.
     */
    private void playSoundPreview(ChoiceItem item) {
        switch (item.key) {
            case "0":
                playSound(NotificationSound.STANDARD);
                break;
            case "1":
                playSound(NotificationSound.WATER);
                break;
            case "2":
                playSound(NotificationSound.VIBRATION);
                break;
        }
    }

    /**
     * Single write point for the stored daily norm.
     */
    private void persistDailyNorm(final int norm) {
        AppSettings.setDailyNorm(this, norm);
    }

    /**
     * Maps a boolean to the two payloads that updateSyncButton distinguishes.
     */
    private void updateSyncStatus(final boolean isInProgress) {
        updateSyncButton(isInProgress ? SyncPayload.SYNC_INPROGRESS : SyncPayload.SYNC_DONE);
    }

    private void togglePanel(final ExpandablePanel panel) {
        togglePanel(panel, true);
    }

    /**
     * Accordion behaviour: expanding a panel first collapses every other listed panel, and also
     * collapses the notification sub panel when its parent closes. Collapsing only closes the
     * given panel. For example, opening the theme panel while the norm panel is open closes the
     * norm panel and then expands the themes.
     */
    private void togglePanel(final ExpandablePanel panel, boolean animate) {
        if (panel.isCollapsed()) {
            for (ExpandablePanel p : expandablePanels) {
                if (!p.equals(panel)) {
                    p.collapse(true, animate);
                    if (p.equals(notificationContainer)) {
                        notificationSubContainer.collapseDefault();
                    }
                }
            }
            panel.expand(true, animate);
        } else {
            panel.collapse(true, animate);
        }
    }

    /**
     * The title reads as the metric title, a colon, then the unit name. Codes other than 1 to 3
     * leave the text unchanged.
     */
    private void updateMetricTitle(final int metricUnit) {
        switch (metricUnit) {
            case 1:
                metricTitle.setText(getResources().getString(R.string.metricTitle) + ": " + getResources().getString(R.string.mlMetric));
                break;
            case 2:
                metricTitle.setText(getResources().getString(R.string.metricTitle) + ": " + getResources().getString(R.string.oZUKMetric));
                break;
            case 3:
                metricTitle.setText(getResources().getString(R.string.metricTitle) + ": " + getResources().getString(R.string.oZUSMetric));
                break;
        }
    }


    /**
     * A null value shows the plain label. Otherwise newVal is in millilitres: unit 1 formats it
     * directly, while units 2 and 3 convert it to UK or US ounces first.
     */
    private void setDailyNormLabel(Integer newVal) {
        if (newVal == null) {
            dailyNormTitle.setText(getResources().getString(R.string.myDailyNormLabel));
        } else {
            String dailyNormMetricLabel = "";
            if (metricUnit == 1) {
                dailyNormMetricLabel = getResources().getString(R.string.myDailyNormLabel2, newVal);
            } else if (metricUnit == 2) {
                dailyNormMetricLabel = getResources().getString(R.string.myDailyNormLabel2Oz, WeightUtils.mlToUkOz(newVal));
            } else if (metricUnit == 3) {
                dailyNormMetricLabel = getResources().getString(R.string.myDailyNormLabel2Oz, WeightUtils.mlToUsOz(newVal));
            }
            dailyNormTitle.setText(dailyNormMetricLabel);
        }
    }

    /**
     * Cancels the reminders and shows a summary toast.
     */
    private void disableNotifications() {
        cancelNotifications(true);
    }

    /**
     * Does nothing when reminders are already off, so repeated calls neither cancel alarms nor
     * toast twice. Otherwise it cancels all reminders, stores enabled as false, then redraws the
     * section.
     */
    private void cancelNotifications(boolean showSummary) {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        if (notificationSettings.enabled) {
            NotificationHelper.cancelAll(this);
            notificationSettings.enabled = false;
            AppSettings.saveNotificationSettings(this, notificationSettings);
            updateNotificationUi(showSummary);
        }
    }

    /**
     * Redraws the section from stored settings and sets the main checkbox from the stored flag.
     * When reminders are enabled, the sub panel opens only if the outer panel is open, and the
     * sound chooser, time buttons, interval label, title and day boxes are filled. When disabled,
     * the title drops the time range and an open sub panel is closed. showSummary adds the toast
     * in both cases.
     */
    private void updateNotificationUi(boolean showSummary) {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        notificationCheckBox.setCheckedState(notificationSettings.enabled, false);
        if (notificationSettings.enabled) {
            if (!notificationContainer.isCollapsed() && notificationSubContainer.isCollapsed()) {
                notificationSubContainer.expandDefault();
            }

            if (!notificationSettings.onlyVibration) {
                switch (notificationSettings.sound) {
                    case STANDARD:
                        soundChooser.setText(getString(R.string.standard_sound));
                        // The chooser key is the sound's getValue() as text, matching the keys
                        // built in initViews.
                        soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.STANDARD.getValue()));
                        break;
                    case WATER:
                        soundChooser.setText(getString(R.string.water_sound));
                        soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.WATER.getValue()));
                        break;
                }
            } else {
                soundChooser.setText(getString(R.string.onlyVibration));
                soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.VIBRATION.getValue()));
            }

            String start = DateUtils.formatTime(this, notificationSettings.startHours, notificationSettings.startMinutes);
            String end = DateUtils.formatTime(this, notificationSettings.endHours, notificationSettings.endMinutes);
            timeStartButton.setText(start);
            timeEndButton.setText(end);
            timeIntervalButton.setText(IntervalFormat.intervalLabelFromMinutes(this, notificationSettings.intervalMinutes));
            notificationTitle.setText(getResources().getString(R.string.notificationTitle) + ": " + start + " - " + end);
            if (showSummary) {
                showNotificationSetupMessage(notificationSettings);
            }
            // Day boxes index daysEnabled by Calendar constant minus one, so Monday reads entry 1
            // and Sunday reads entry 0.
            mondayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.MONDAY - 1], false);
            tuesdayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.TUESDAY - 1], false);
            wednesdayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.WEDNESDAY - 1], false);
            thursdayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.THURSDAY - 1], false);
            fridayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.FRIDAY - 1], false);
            saturdayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.SATURDAY - 1], false);
            sundayCheckBox.setCheckedState(notificationSettings.daysEnabled[Calendar.SUNDAY - 1], false);
        } else {
            notificationTitle.setText(getResources().getString(R.string.notificationTitle));
            if (!notificationContainer.isCollapsed()) {
                if (!notificationSubContainer.isCollapsed()) {
                    notificationSubContainer.collapseDefault();
                }
            }
            if (showSummary) {
                showNotificationSetupMessage(notificationSettings);
            }
        }
    }

    /**
     * Applies the unit to the UI and stores it. setMetricUnit returns early if the unit is
     * unchanged, but the value is stored either way.
     */
    private void setMetricUnitAndSave(final int newMetricUnit) {
        setMetricUnit(newMetricUnit);
        AppSettings.setUserMetrics(this, newMetricUnit);
    }

    /**
     * Does nothing when the unit equals the current one. On a switch, the stored millilitre norm
     * is read before metricUnit changes and then shown again in the new unit. On first setup, only
     * the picker's range and label are set, and onResume fills in the value. Metric caps the
     * picker at 50 hundreds (5000 ml); the ounce units cap it at 200.
     */
    private void setMetricUnit(int metricUnit) {
        if (this.metricUnit == null || this.metricUnit != metricUnit) {
            int dailyNorm = 0;
            if (this.metricUnit != null) {
                dailyNorm = AppSettings.getBaseDailyNorm(this);
            }
            updateMetricTitle(metricUnit);
            if (metricUnit == 1) {
                metricCheckBox.setCheckedState(true, false);
                dailyNormPicker.setMaxValue(50);
                dailyNormPicker.setFormatter(hundredsFormatter);
                pickerMetricLabel.setText(getResources().getString(R.string.mlMetric));
            } else if (metricUnit == 2) {
                imperialUkCheckBox.setCheckedState(true, false);
                dailyNormPicker.setMaxValue(200);
                dailyNormPicker.setFormatter(null);
                pickerMetricLabel.setText(getResources().getString(R.string.oZMetric));
            } else if (metricUnit == 3) {
                imperialUsCheckBox.setCheckedState(true, false);
                dailyNormPicker.setMaxValue(200);
                dailyNormPicker.setFormatter(null);
                pickerMetricLabel.setText(getResources().getString(R.string.oZMetric));
            }

            // metricUnit has to be assigned before setPickerDailyNorm, which converts according to
            // this field. Both branches assign it; only a switch refills the picker and clears the
            // norm panel's fixed height.
            if (this.metricUnit == null) {
                this.metricUnit = metricUnit;
            } else {
                this.metricUnit = metricUnit;
                setPickerDailyNorm(dailyNorm);
                dailyNormContainer.clearFixedHeight();
            }
        }
    }


    /**
     * Converts millilitres to a picker position. Metric rounds with roundUpToHundred and divides
     * by 100; the ounce units convert with mlToUkOz or mlToUsOz. Results are capped at the picker
     * maximum: if roundUpToHundred(6000) is 6000, metric gives 60, which is capped to 50 and shown
     * as 5000. The capped value is then written back, so storage can change to the picker's
     * rounded value.
     */
    private void setPickerDailyNorm(int norm) {
        int newVal = norm;
        if (metricUnit == 1) {
            newVal = AppText.roundUpToHundred(norm);
            newVal /= 100;
            if (newVal > 50) {
                newVal = 50;
            }
        } else if (metricUnit == 2) {
            newVal = WeightUtils.mlToUkOz(norm);
            if (newVal > 200) {
                newVal = 200;
            }
        } else if (metricUnit == 3) {
            newVal = WeightUtils.mlToUsOz(norm);
            if (newVal > 200) {
                newVal = 200;
            }
        }
        dailyNormPicker.setValue(newVal);
        // setValue(int) does not notify the picker's listener: persist and show the norm as it does
        persistDailyNorm(getDailyNormFromPicker());
        setDailyNormLabel(getDailyNormFromPicker());
    }

    /**
     * Posts to a fresh main-thread Handler so the scroll runs after the current message, once the
     * panel toggle that triggered it has returned.
     */
    private void smoothScrollTo(final int horizontal, final int vertical) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(horizontal, vertical);
            }
        });
    }

    /**
     * Must run after setContentView. It binds all views, builds the sound chooser, registers the
     * panels, configures the picker and calls setupListeners; the launch extras decide whether a
     * panel opens on start.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        dailyNormTitle = (RoundButton) findViewById(R.id.dailyNormTitle);
        metricTitle = (RoundButton) findViewById(R.id.metricTitle);
        themeTitle = (RoundButton) findViewById(R.id.themeTitle);
        syncTitle = (RoundButton) findViewById(R.id.syncTitle);
        notificationTitle = (RoundButton) findViewById(R.id.notificationTitle);
        settingsButton = (RoundButton) findViewById(R.id.settingsButton);
        timeStartButton = (RoundButton) findViewById(R.id.timeStartButton);
        timeEndButton = (RoundButton) findViewById(R.id.timeEndButton);
        timeIntervalButton = (RoundButton) findViewById(R.id.timeIntervalButton);
        soundChooser = (ChooseBox) findViewById(R.id.notificationSoundChooser);
        soundChooser.setTitle(getString(R.string.notificationSound));
        // One choice per NotificationSound, keyed by its getValue() as text; onSoundChanged and
        // playSoundPreview switch on these keys.
        List<ChoiceItem> choices = new ArrayList<>();
        for (NotificationSound sound : NotificationSound.values()) {
            choices.add(new ChoiceItem("" + sound.getValue(), getString(sound.getLabelResId()), ""));
        }
        soundChooser.setValues(choices);

        syncNowButton = (RoundButton) findViewById(R.id.syncNowButton);
        syncActivateCheckBox = (RoundCheckBox) findViewById(R.id.syncActivateCheckBox);
        progressIcon = (ImageView) findViewById(R.id.syncIndicator);
        doneIcon = (ImageView) findViewById(R.id.syncDoneIndicator);
        disableAdsButton = (RoundButton) findViewById(R.id.disableAdsButton);
        rateAppButton = (RoundButton) findViewById(R.id.rateAppButton);
        mailUsButton = (RoundButton) findViewById(R.id.mailUsButton);

        dailyNormContainer = (LinearExpandablePanel) findViewById(R.id.dailyNormContainer);
        metricContainer = (LinearExpandablePanel) findViewById(R.id.metricContainer);
        themeContainer = (LinearExpandablePanel) findViewById(R.id.themeContainer);
        syncContainer = (LinearExpandablePanel) findViewById(R.id.syncContainer);
        notificationContainer = (LinearExpandablePanel) findViewById(R.id.notificationContainer);
        notificationSubContainer = (LinearExpandablePanel) findViewById(R.id.notificationSubContainer);
        notificationCheckBox = (RoundCheckBox) findViewById(R.id.notificationCheckBox);
        calculateDailyNormButton = (RoundButton) findViewById(R.id.calculateDailyNorm);
        playSoundButton = (CircleButton) findViewById(R.id.playNotificationSoundButton);

        mondayCheckBox = (CircleCheckBox) findViewById(R.id.notificationMonday);
        tuesdayCheckBox = (CircleCheckBox) findViewById(R.id.notificationTuesday);
        wednesdayCheckBox = (CircleCheckBox) findViewById(R.id.notificationWednesday);
        thursdayCheckBox = (CircleCheckBox) findViewById(R.id.notificationThursday);
        fridayCheckBox = (CircleCheckBox) findViewById(R.id.notificationFriday);
        saturdayCheckBox = (CircleCheckBox) findViewById(R.id.notificationSaturday);
        sundayCheckBox = (CircleCheckBox) findViewById(R.id.notificationSunday);

        themesScrollView = (HorizontalScrollView) findViewById(R.id.themesScrollView);
        waterThemeView = (ThemeView) findViewById(R.id.theme_water);
        theme1View = (ThemeView) findViewById(R.id.theme_1);
        theme2View = (ThemeView) findViewById(R.id.theme_2);
        theme3View = (ThemeView) findViewById(R.id.theme_3);
        theme4View = (ThemeView) findViewById(R.id.theme_4);
        theme5View = (ThemeView) findViewById(R.id.theme_5);

        // This is the order in which togglePanel walks and collapses the panels.
        expandablePanels.add(dailyNormContainer);
        expandablePanels.add(metricContainer);
        expandablePanels.add(themeContainer);
        expandablePanels.add(syncContainer);
        expandablePanels.add(notificationContainer);

        pickerMetricLabel = (TextView) findViewById(R.id.dailyNormPickerMetric);
        dailyNormPicker = (NumberPicker) findViewById(R.id.dailyNormPicker);
        // The picker never goes below 1; setMetricUnit sets the maximum for each unit.
        dailyNormPicker.setMinValue(1);
        //Disable keyboard popup
        dailyNormPicker.setFocusable(false);
        Utils.showFormattedValue((EditText) dailyNormPicker.findViewById(R.id.np__numberpicker_input));

        cancelButton = (CircleButton) findViewById(R.id.cancelButton);

        metricCheckBox = (CircleCheckBox) findViewById(R.id.metricCheckBox);
        imperialUkCheckBox = (CircleCheckBox) findViewById(R.id.imperialUKCheckBox);
        imperialUsCheckBox = (CircleCheckBox) findViewById(R.id.imperialUSCheckBox);

        setupListeners();

        // Posted so that theme selection and scrolling run once the horizontal scroll view is
        // attached.
        themesScrollView.post(new Runnable() {
            @Override
            public void run() {
                selectCurrentTheme();
            }
        });
        launchIntent = getIntent();
        // ACTIVATE_THEME comes from the restart in applyTheme, and the theme panel opens without
        // animation. ACTIVATE_NOTIFICATIONS opens the notification panel 500 ms later and scrolls
        // to it.
        if (launchIntent.getBooleanExtra("ACTIVATE_THEME", false)) {
            themeContainer.post(new Runnable() {
                @Override
                public void run() {
                    toggleThemePanel(false);
                }
            });
        } else if (launchIntent.getBooleanExtra("ACTIVATE_NOTIFICATIONS", false)) {
            themeContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleNotificationPanel(false);
                }
            }, 500);
        }
        // Created last; scheduleRefresh needs the handler and refreshRunnable set here.
        initHandler();
    }

    /**
     * Reads isCollapsed before togglePanel flips it. Opening also opens the sub panel, but only
     * when reminders are enabled; closing always closes the sub panel. Without animation, the
     * screen then scrolls to the container's top as read right after the toggle.
     */
    private void toggleNotificationPanel(boolean animate) {
        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(this);
        boolean notificationsEnabled = notificationSettings.enabled;
        if (notificationContainer.isCollapsed()) {
            if (notificationsEnabled) {
                notificationSubContainer.expand(true, animate);
            }
        } else {
            notificationSubContainer.collapse(true, animate);
        }
        togglePanel(notificationContainer, animate);
        int top = notificationContainer.getTop();
        Log.i("EC_USER_ACTIVITY", "notificationContainerTop: " + top);
        if (!animate) {
            Log.i("EC_USER_ACTIVITY", "notificationContainerTop 2: " + notificationContainer.getTop());
            smoothScrollTo(0, top);
        }
    }

    /**
     * Marks the active theme's view and scrolls the strip to it. The offsets grow by 180 dp per
     * theme after a first step of 110 dp, so THEME3 scrolls to dpToPx(470). THEME_WATER scrolls to
     * the start.
     */
    private void selectCurrentTheme() {
        switch (theme) {
            case THEME_WATER:
                waterThemeView.setSelected(true);
                themesScrollView.smoothScrollTo(0, 0);
                break;
            case THEME1:
                theme1View.setSelected(true);
                themesScrollView.smoothScrollTo(Utils.dpToPx(110), 0);
                break;
            case THEME2:
                theme2View.setSelected(true);
                themesScrollView.smoothScrollTo(Utils.dpToPx(290), 0);
                break;
            case THEME3:
                theme3View.setSelected(true);
                themesScrollView.smoothScrollTo(Utils.dpToPx(470), 0);
                break;
            case THEME4:
                theme4View.setSelected(true);
                themesScrollView.smoothScrollTo(Utils.dpToPx(650), 0);
                break;
            case THEME5:
                theme5View.setSelected(true);
                themesScrollView.smoothScrollTo(Utils.dpToPx(830), 0);
                break;
        }
    }

    /**
     * The theme panel uses the shared accordion toggle.
     */
    private void toggleThemePanel(boolean animate) {
        togglePanel(themeContainer, animate);
    }

    /**
     * Sets the sync box from the stored sync flag.
     */
    private void refreshSyncCheckBox() {
        final boolean syncState = AppSettings.isDatabaseSyncState(this);
        syncActivateCheckBox.setCheckedState(syncState, false);
    }
}
