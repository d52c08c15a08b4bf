/*
 * A full-screen, non-cancelable dialog that walks through the tour slides in a ViewPager. It has a
 * next button and a page indicator. The constructor inflates the layout and wires the listeners.
 * It then builds the dialog through DialogBuilder, stretches its window to MATCH_PARENT and only
 * then sets the adapter. Selecting a page moves the indicator and switches the button label. A
 * click advances one page, or on index 3 notifies OnFinishListener. The dialog never dismisses
 * itself, so the caller must call dismiss.
 */
package net.zenrifen.drink_reminder.settings;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.pager.PagerIndicator;

public class TourGuideDialog implements View.OnClickListener{
    private final RoundButton nextButton;
    private final PagerIndicator pageIndicator;
    private final ViewPager pager;
    private final Dialog dialog;
    private final LayoutInflater inflater;
    /**
     * May be null, in which case the last click does nothing.
     */
    private final OnFinishListener listener;
    private final Context context;

    public TourGuideDialog(OnFinishListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.toour_guide_dialog, null);
        nextButton = (RoundButton) root.findViewById(R.id.nextButton);
        pageIndicator = (PagerIndicator) root.findViewById(R.id.pageIndicator);
        pager = (ViewPager) root.findViewById(R.id.pager);
        setupListeners();
        // build the dialog around the inflated layout
        com.dialog.builder.DialogBuilder.init(context);
        com.dialog.builder.DialogBuilder.setView(root);
        dialog = com.dialog.builder.DialogBuilder.create();
        // The back key cannot close it, so the last page's button is the only exit.
        dialog.setCancelable(false);

        // The attributes are changed on the returned object and then written back, so the window
        // fills the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(params);
        setupPager();
    }

    private void setupPager() {
        TourPagerAdapter adapter = new TourPagerAdapter(context);
        pager.setAdapter(adapter);
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setActiveIndex(position);
                // Index 3 is the last of the four slides in TourPagerAdapter. It must change if
                // slides are added or removed.
                if (position == 3) {
                    nextButton.setText(context.getString(R.string.doneButton));
                } else {
                    nextButton.setText(context.getString(R.string.next_slide));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only nextButton is registered, but the identity check keeps other views from advancing
        // the pager.
        if (nextButton.equals(view)) {
            int position = pager.getCurrentItem();
            if (position == 3) {
                if(listener != null) {
                    // The caller decides when to dismiss; the dialog stays up after this call.
                    listener.onFinish();
                }
            } else {
                // The smooth scroll fires onPageSelected, which updates the indicator and the
                // label.
                pager.setCurrentItem(position + 1, true);
            }
        }
    }

    /**
     * Called when the button is pressed on the last page.
     */
    public static interface OnFinishListener {

        void onFinish();
    }
}
