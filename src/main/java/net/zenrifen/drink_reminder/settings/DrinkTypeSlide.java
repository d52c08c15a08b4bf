/*
 * A static tour slide that inflates its layout on the first call and returns that same view
 * afterwards, ignoring later contexts.
 */
package net.zenrifen.drink_reminder.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.zenrifen.drink_reminder.R;

public class DrinkTypeSlide implements TourSlide{
    private View view;

    @Override
    public View createView(Context context) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; TourPagerAdapter attaches it to the pager.
            view = inflater.inflate(R.layout.tour_guide_slide_drink_type, null);
        }
        return view;
    }
}
