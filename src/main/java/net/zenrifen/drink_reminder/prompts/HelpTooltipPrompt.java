/*
 * Shows a help tooltip above the add-drink button as a popup item, with canShow doing the work: it
 * looks up the button, and if the button is present it builds and shows the tooltip before
 * returning true. Checking is therefore not free of side effects. The colour and the two offsets
 * are static fields, computed once when the class is initialised.
 */
package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.popup.PopupItem;

public class HelpTooltipPrompt implements PopupItem {

    /**
     * Alpha 150 of 255 gives a black about 59% opaque, and the tooltip uses it for both its
     * background and its arrow so the two match.
     */
    private static int overlayColor = Color.argb(150, 0, 0, 0);
    private static int offsetLarge = Utils.dpToPx(24);
    private static int offsetSmall = Utils.dpToPx(12);


    @Override
    public String getId() {
        return "HELP_TOOLTIP";
    }

    @Override
    public boolean canShow(Activity activity) {
        boolean result = false;
        // findViewById returns null when the current layout has no such view, so on screens
        // without the button the prompt reports false.
        CircleButton addDrinkButton = (CircleButton) activity.findViewById(R.id.addDrink);
        if(addDrinkButton != null) {
            // tooltip pointing at the add button
            new SimpleTooltip.Builder(activity)
                    .anchorView(addDrinkButton)
                    .text(activity.getString(R.string.use_add_button_instruction))
                    .dismissOnOutsideTouch(true)
                    .gravity(Gravity.TOP)
                    .backgroundColor(overlayColor)
                    .textColor(Color.WHITE)
                    .padding(offsetSmall)
                    .margin(offsetLarge)
                    .arrowColor(overlayColor)
                    .build()
                    .show();
            // true is returned only after show() has been called.
            result = true;
        }
        return result;
    }

    @Override
    public Long getRepeatInterval() {
        // This item gives neither a repeat interval nor a start delay.
        return null;
    }

    @Override
    public Long getStartDelay() {
        return null;
    }
}
