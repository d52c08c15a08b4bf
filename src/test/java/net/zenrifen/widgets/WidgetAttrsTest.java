package net.zenrifen.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.widgets.buttons.CircleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The join of res/values/attrs.xml and AppAttrs: a button inflated from an app layout gets its custom attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetAttrsTest {

    @Test
    public void circleButtonTakesItsColorFromTheLayoutStyle() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeWater);
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_about, null);
        CircleButton button = (CircleButton) layout.findViewById(R.id.backButton);

        // style CircleButton sets app:cb_color="?attr/colorPrimary"; without it the button would be black
        TypedValue primary = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertNotEquals(Color.BLACK, primary.data);
        assertEquals(primary.data, button.getColor());
    }
}
