/*
 * Supplies the four tour slides to a ViewPager. Each page object is the slide's own view, so
 * isViewFromObject is a plain identity test.
 */
package net.zenrifen.drink_reminder.settings;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class TourPagerAdapter extends PagerAdapter {

    /**
     * The array order is the page order, and TourGuideDialog treats index 3 as the final page.
     */
    TourSlide[] slides = {
            new IntroSlide(),
            new DailyNormSlide(),
            new DrinkTypeSlide(),
            new NotificationSettingsSlide()
    };
    private Context context;

    public TourPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TourSlide slide = slides[position];
        // Slides that cache their view return the same instance again, which destroyItem has
        // removed from the container beforehand.
        View view = slide.createView(context);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // Only detaches the view, so a caching slide can reuse it later.
        container.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
