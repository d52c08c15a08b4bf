/*
 * Drives the app's start and its main screen through Robolectric as a user would. IntroActivity
 * shows the four-slide tour once and then starts MainActivity; on later starts it goes straight to
 * MainActivity. The main-screen tests add drinks through the dialog and the quick buttons, toggle
 * hot and fitness days, touch the bubble view, and open other screens by button, swipe and menu
 * key. They check the progress label, stored entries, toasts and started intents. The fixed 411 x
 * 780 dp screen gives the touch and swipe coordinates a known screen to land on.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.widgets.bubbles.Bubbles;
import net.zenrifen.widgets.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start (intro, tour) and the jobs of the main screen, run as the user does them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h780dp")
public class MainScreenTest extends TestHost {

    @Test
    public void firstStartShowsTourThenMainScreen() {
        IntroActivity intro = start(IntroActivity.class);
        // The intro screen shows the app version after a "Version " prefix.
        assertTrue(text(intro, R.id.appVersion).startsWith("Version "));
        Dialog tour = dialog();
        assertTrue(tour.isShowing());
        ViewPager pager = tour.findViewById(R.id.pager);
        // The tour has four slides. Three Next clicks move it from slide 0 to slide 3, and idle()
        // lets each page change settle before the next check.
        assertEquals(4, pager.getAdapter().getCount());
        View next = tour.findViewById(R.id.nextButton);
        for (int slide = 0; slide < 3; slide++) {
            assertEquals(slide, pager.getCurrentItem());
            next.performClick();
            idle();
        }
        // On the last slide the Next button reads Done.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(context.getString(R.string.doneButton), text(next));
        // the last slide turns the reminders on
        tour.findViewById(R.id.notificationCheckBox).performClick();
        // Nothing is started before Done is pressed, so the main-screen intent is looked for only
        // after the final click.
        assertNull(shadowOf(intro).getNextStartedActivity());
        next.performClick();

        // Done marks the tour as finished, closes the dialog and starts MainActivity; that intent
        // is then handed to start() so the main screen runs with it.
        assertTrue(AppSettings.isTourGuideDone(context));
        assertTrue(!tour.isShowing());
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the main screen tells when the next reminder comes
        MainActivity activity = start(MainActivity.class, main);
        // Reminders were turned on, so the informer shows the next alarm time computed from the
        // stored notification settings and formatted through DateUtils.
        assertEquals(DateUtils.formatTimeMillis(context,
                NotificationHelper.nextAlarmTime(AppSettings.getNotificationSettings(context))),
                text(activity, R.id.informer_next_drink_data));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.informer_next_drink_data).getVisibility());
    }

    @Test
    public void laterStartGoesStraightToMainScreen() {
        AppSettings.setTourGuideDone(context, true);
        IntroActivity intro = start(IntroActivity.class);
        // With the tour flag already set, no tour dialog appears and MainActivity is started
        // directly.
        assertNull(dialog());
        assertEquals(MainActivity.class.getName(), started(intro));
        assertTrue("back from the main screen leaves the app", intro.isFinishing());
    }

    @Test
    public void addDrinkThroughDialogRaisesProgress() {
        MainActivity activity = start(MainActivity.class);
        // With nothing recorded, the label reads 0 against the default goal of 2500 ml.
        assertEquals("0 ml / 2500 ml", text(activity, R.id.progressLabel));
        activity.findViewById(R.id.addDrink).performClick();
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.addDrinkDialogTitle), text(dialog, R.id.drinkDetailsTitle));

        // tea, 300 ml, today at 00:05
        ViewGroup types = dialog.findViewById(R.id.drinkTypesContainer);
        // The third type in the container is tea, checked by its id below. The volume picker
        // counts in 10 ml steps, so its value 30 means 300 ml.
        types.getChildAt(2).findViewById(R.id.beverage_icon).performClick();
        ((NumberPicker) dialog.findViewById(R.id.volumePicker)).setValue(30);
        dialog.findViewById(R.id.timeButton).performClick();
        ((TimePickerDialog) dialog()).updateTime(0, 5);
        // The time dialog opens over the drink dialog; its positive button writes 00:05 into the
        // drink time.
        press(TimePickerDialog.BUTTON_POSITIVE);
        // Applying closes the dialog and saves the entry, and idle() lets the main screen refresh
        // its label.
        dialog.findViewById(R.id.applyDrinkDetails).performClick();
        idle();

        assertTrue(!dialog.isShowing());
        DrinkEntry saved = db().getLatestEntry();
        assertEquals(DefaultDrinkType.TEA.getId(), saved.getDrinkTypeId());
        assertEquals(300, saved.getAmount());
        Calendar time = Calendar.getInstance();
        time.setTime(saved.getDate());
        assertEquals(0, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.MINUTE));
        // tea counts 0.99 of water
        assertEquals("297 ml / 2500 ml", text(activity, R.id.progressLabel));
        // 297 of 2500 is 11.88 %, shown as 11, so the percentage is cut rather than rounded.
        assertEquals("11", text(activity, R.id.todayPercents));

        // the dialog offers the latest drink again and shows its amount, also above 500 ml
        drink(new Date(saved.getDate().getTime() + 60000), DefaultDrinkType.WATER, 600);
        activity.findViewById(R.id.addDrink).performClick();
        assertEquals("600", text(dialog(), R.id.np__numberpicker_input));
    }

    @Test
    public void quickAddButtonAddsRecentDrinkAgain() {
        // A single 250 ml water entry yields exactly one quick-add button, labelled with that
        // amount.
        drink(new Date(), DefaultDrinkType.WATER, 250);
        MainActivity activity = start(MainActivity.class);
        assertEquals("250 ml / 2500 ml", text(activity, R.id.progressLabel));
        ViewGroup quick = activity.findViewById(R.id.freqDrinksContainer);
        assertEquals(1, quick.getChildCount());
        assertEquals("250 ml", text(quick.getChildAt(0).findViewById(R.id.labeled_button_label)));

        // Tapping the button's icon records another 250 ml, so 500 of 2500 is 20 %.
        quick.getChildAt(0).findViewById(R.id.labeled_button_icon).performClick();
        idle();
        assertEquals("500 ml / 2500 ml", text(activity, R.id.progressLabel));
        assertEquals("20", text(activity, R.id.todayPercents));
    }

    @Test
    public void hotDayAndFitnessDayRaiseGoal() {
        MainActivity activity = start(MainActivity.class);
        // The hot day adds 500 ml to the 2500 goal and announces it in a toast.
        click(activity, R.id.hotDay);
        assertEquals("Hot day: 500 ml added to your daily norm", ShadowToast.getTextOfLatestToast());
        assertEquals("0 ml / 3000 ml", text(activity, R.id.progressLabel));

        // The fitness day adds another 500 on top, giving 3500; its toast comes from the
        // extraDailyNormFitnessDay string filled with "500 ml".
        click(activity, R.id.fitnessDay);
        assertEquals(context.getString(R.string.extraDailyNormFitnessDay, "500 ml"), ShadowToast.getTextOfLatestToast());
        assertEquals("0 ml / 3500 ml", text(activity, R.id.progressLabel));

        // A second click on hot day turns it off and takes its 500 back, which leaves 3000 while
        // the fitness day stays on.
        click(activity, R.id.hotDay);
        assertEquals("0 ml / 3000 ml", text(activity, R.id.progressLabel));
    }

    @Test
    public void touchingBubblesAreaStartsBubbles() {
        MainActivity activity = start(MainActivity.class);
        Bubbles bubbles = activity.findViewById(R.id.bubbles);
        // The bubbles are already animating when the screen opens. A touch at (200, 300) sets the
        // animation progress back to 0, which starts a new run.
        assertTrue(bubbles.getBubleAnimationProgress() > 0);
        long now = SystemClock.uptimeMillis();
        bubbles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        assertEquals(0f, bubbles.getBubleAnimationProgress(), 0f);
    }

    @Test
    public void buttonsSwipesAndMenuKeyOpenOtherScreens() {
        MainActivity activity = start(MainActivity.class);
        // The statistics button opens TableActivity and the profile button opens UserActivity.
        activity.findViewById(R.id.statisticsButton).performClick();
        assertEquals(TableActivity.class.getName(), started(activity));
        activity.findViewById(R.id.profileButton).performClick();
        assertEquals(UserActivity.class.getName(), started(activity));

        // A right-to-left swipe (x from 350 to 50) opens the same TableActivity, and a
        // left-to-right swipe opens the profile screen.
        swipe(activity, 350, 50);
        assertEquals(TableActivity.class.getName(), started(activity));
        swipe(activity, 50, 350);
        assertEquals(UserActivity.class.getName(), started(activity));

        // The menu key is sent straight to onKeyDown and opens SettingsActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(), started(activity));
    }

    /**
     * Sends a horizontal swipe at y = 400 as a down, a move at the midpoint and an up over 100 ms,
     * all sharing one down time so the activity reads them as one gesture.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, 400, 0));
    }
}
