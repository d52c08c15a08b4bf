package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.popup.PopupItem;

public class HelpTooltipPrompt implements PopupItem {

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
        CircleButton addDrinkButton = (CircleButton) activity.findViewById(R.id.addDrink);
        if(addDrinkButton != null) {
            // tooltip pointing at the add button
            new io.a.a.a.d.a_2(activity)
                    .a(addDrinkButton)
                    .a(activity.getString(R.string.use_add_button_instruction))
                    .a(true)
                    .a(Gravity.TOP)
                    .c(overlayColor)
                    .b(Color.WHITE)
                    .a((float) offsetSmall)
                    .b((float) offsetLarge)
                    .d(overlayColor)
                    .a()
                    .a();
            result = true;
        }
        return result;
    }

    @Override
    public Long getRepeatInterval() {
        return null;
    }

    @Override
    public Long getStartDelay() {
        return null;
    }
}
