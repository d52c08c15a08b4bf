package net.zenrifen.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.TestHost;
import net.zenrifen.widgets.buttons.AbstractButton;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.RoundCheckBox;
import net.zenrifen.widgets.panels.LinearExpandablePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The widget library's views: a button inflated from an app layout gets its custom attributes (the join of
 * res/values/attrs.xml and AppAttrs); buttons and panels made or shown from code draw and measure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetAttrsTest {

    @Test
    public void circleButtonTakesItsColorFromTheLayoutStyle() {
        // The theme wrapper supplies colorPrimary for the ?attr references in the layout's styles.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeWater);
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_about, null);
        CircleButton button = (CircleButton) layout.findViewById(R.id.backButton);

        // style CircleButton sets app:cb_color="?attr/colorPrimary"; without it the button would be black
        TypedValue primary = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // If the primary color were black, the check below could not tell the style's color from
        // the default.
        assertNotEquals(Color.BLACK, primary.data);
        assertEquals(primary.data, button.getColor());
    }

    /** Lays the view out at 200 x 50 px and draws it. */
    private static void draw(View view) {
        // EXACTLY forces these sizes whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);
        // Drawing into a real bitmap runs onDraw with the laid-out bounds.
        view.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
    }

    private static GradientDrawable icon() {
        GradientDrawable icon = new GradientDrawable();
        // A GradientDrawable has no intrinsic size until one is set; this gives the icon 20 x 20.
        icon.setSize(20, 20);
        return icon;
    }

    @Test
    public void buttonsMadeInCodeDrawTheirTextAndIcon() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeWater);
        // no attributes: the icon is on the right, the text takes the default size and alignment
        RoundButton button = new RoundButton(context);
        button.setPadding(10, 5, 10, 5);
        button.setImageDrawable(icon());
        button.setText("Add");
        // Laid out at 200 x 50, the height less 5 + 5 padding gives a 40 px square spanning 150 to
        // 190, left of the 10 px right padding; centered in it, the icon spans 160 to 180 and 15
        // to 35.
        draw(button);
        // The text size is read from a non-public field by name; renaming the field breaks this
        // test only at run time.
        Field textPaint = AbstractButton.class.getDeclaredField("textPaint");
        textPaint.setAccessible(true);
        assertEquals(Utils.dpToPx(18), ((Paint) textPaint.get(button)).getTextSize(), 0);
        // the 20 px icon sits in the middle of the 40 px square at the right padding
        assertEquals(new Rect(160, 15, 180, 35), button.getDrawable().getBounds());

        // a check box without a checked icon keeps its icon in both states
        RoundCheckBox box = new RoundCheckBox(context);
        box.setImageDrawable(icon());
        draw(box);
        // Toggling and drawing again runs the checked state, which has no icon of its own.
        box.toggle();
        draw(box);
        assertTrue(box.isChecked());
    }

    @Test
    public void panelHiddenUntilItsHeightIsFixedMeasuresWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearExpandablePanel panel = new LinearExpandablePanel(activity);
        panel.addView(new TextView(activity));
        // GONE before it is attached, so the first layout pass runs while it is hidden.
        panel.setVisibility(View.GONE);
        activity.setContentView(panel);
        TestHost.idle();

        // Shown only after that pass; it must then measure to the full window width.
        panel.setVisibility(View.VISIBLE);
        TestHost.idle();
        assertEquals(activity.getWindow().getDecorView().getWidth(), panel.getWidth());
    }
}
