/*
 * Follows the app's launch chain activity by activity, building each one from the intent the
 * previous one started, until one starts nothing more. That last screen's views are walked depth
 * first for their visible texts. The screen and any dialog still showing are then drawn onto one
 * bitmap at the configured device size.
 */
package net.zenrifen.drink_reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import net.zenrifen.widgets.buttons.AbstractButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: what Android does when the user taps the app's icon. Starts the manifest's launcher activity, lets the
 * main looper run, follows the activities started next, prints the texts of the screen it ends on and saves it as
 * target/start.png. Run: mvn -q test -Dtest=StartApp (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same launch intent the launcher would use, taken from the package manager's view of
        // the manifest.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Each activity gets two seconds of main-looper time, so starts posted with a delay up to
        // that long fire before the next intent is read. The loop ends when getNextStartedActivity
        // returns no intent.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        // The latest dialog of the whole run; it is drawn only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        // Sized to the decor view, whose size the w411dp-h780dp qualifier sets for this run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(dialogView);
            // Centres the dialog over the screen. With a screen 1080 px wide and a dialog 900 px
            // wide it moves 90 px right, and likewise downwards.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        // Hidden or fully clipped views are skipped along with all their children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) { // not on screen
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (view instanceof AbstractButton) { // the app's round buttons draw their own text
            try {
                // Reads AbstractButton's private text field by reflection, since those buttons are
                // not TextViews. A renamed field fails the run with an AssertionError.
                Field field = AbstractButton.class.getDeclaredField("text");
                field.setAccessible(true);
                text = (CharSequence) field.get(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Empty texts are left out, and each text is indented two spaces under its Screen or
        // Dialog heading.
        if (text != null && text.length() > 0) {
            System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
