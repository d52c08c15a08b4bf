package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;

public class ActivityTracker {

    /**
     * Called when a screen comes to the front: shows the prompt that is due, if any,
     * once the screen's views are laid out (the tooltip is anchored to one of them).
     */
    public static void register(final Activity activity) {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    PromptList.prompts.show(activity);
                }
            }
        });
    }
}
