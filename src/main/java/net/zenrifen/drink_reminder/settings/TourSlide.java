/*
 * A tour page supplies the view for the pager adapter to attach.
 */
package net.zenrifen.drink_reminder.settings;

import android.content.Context;
import android.view.View;

public interface TourSlide {

    public abstract View createView(Context context);
}
