/*
 * Runs a three-step rating prompt in one non-cancelable dialog whose three buttons change meaning
 * with the state field. The constructor builds the dialog through DialogBuilder, stretches it to
 * full width and attaches one shared click listener. It then picks the starting screen from the
 * stored pre-rating: 1 opens the rate prompt, 2 opens the feedback prompt, and any other value
 * opens the "do you like the app" question. From that question the positive and neutral buttons
 * store pre-rating 1 or 2 and switch screens in place. On the rate and feedback screens every
 * button writes a setting and closes the dialog.
 */
package net.zenrifen.drink_reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import com.dialog.builder.DialogBuilder;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.RoundButton;

public class RateAppDialog {

    private final TextView messageView;
    private final RoundButton positiveButton, neutralButton, laterButton;
    private final Context context;

    private Dialog dialog;
    /**
     * Only showInitialQuestion, showRatePrompt and showFeedbackPrompt write this field, and the
     * click listener reads it to decide what each button does.
     */
    private int state = 0;

    /*
     * States:
     * 0: initial
     * 1: should rate
     * 2: ask for feedback
     */

    public RateAppDialog(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rate_app_dialog, null);
        
        messageView = (TextView) layout.findViewById(R.id.message); 
        positiveButton = (RoundButton) layout.findViewById(R.id.button1);
        neutralButton = (RoundButton) layout.findViewById(R.id.button2);
        laterButton = (RoundButton) layout.findViewById(R.id.button3);

        DialogBuilder.init(context);
        DialogBuilder.setView(layout);
        dialog = DialogBuilder.create();

        dialog.setCancelable(false);

        //  Setting dialog width
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        
        setButtonListeners();
        applyState();
    }

    private void applyState() {
        // The pre-rating is saved before the screen changes, so a dialog built later opens on the
        // same step. For example, a stored 2 opens the feedback prompt with state 2, where the
        // neutral button sets do-not-remind and closes.
        int preRated = AppSettings.getAppPreRated(context);
        if (preRated == 1) {
            showRatePrompt();
        } else if (preRated == 2) {
            showFeedbackPrompt();
        } else {
            showInitialQuestion();
        }
    }

    private void setButtonListeners() {
        // One listener serves all three buttons and chooses its action from which view was clicked
        // together with the current state.
        View.OnClickListener lst = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(positiveButton)) {
                    // State 0 changes only the screen and the stored pre-rating. The dialog stays
                    // open, so the next tap is read against state 1 or 2.
                    if (state == 0) {
                        AppSettings.setAppPreRated(context, 1);
                        Log.i("EC_RATE_APP_DIALOG", "pre rated as: GOOD");
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "prerate_good");
                        showRatePrompt();
                    } else if (state == 1) {
                        AppText.rateApp(context);
                        Log.i("EC_RATE_APP_DIALOG", "go to store");
                        dialog.dismiss();
                        // The dialog is set to null after every final choice, so isShowing then
                        // returns false. show() must not be called after a final choice has been
                        // made.
                        dialog = null;
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "go_to_store");
                    } else if (state == 2) {
                        AppText.sendFeedbackEmail(context);
                        // Only the feedback path marks the app as rated. The store path only opens
                        // the rating page.
                        AppSettings.setAppRated(context, true);
                        Log.i("EC_RATE_APP_DIALOG", "email feedback");
                        dialog.dismiss();
                        dialog = null;
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "email_feedback");
                    }                            
                } else if (view.equals(neutralButton)) {
                    if (state == 0) {
                        AppSettings.setAppPreRated(context, 2);
                        Log.i("EC_RATE_APP_DIALOG", "pre rated as: BAD");
                        showFeedbackPrompt();
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "prerate_bad");
                    } else if (state == 1 || state == 2) {
                        AppSettings.setAppRateDoNotRemind(context, true);
                        Log.i("EC_RATE_APP_DIALOG", "do not remind");
                        dialog.dismiss();
                        dialog = null;
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "decline");
                    }                            
                } else if (view.equals(laterButton)) {
                    // The later button has no state-0 branch because showInitialQuestion hides it
                    // on that screen.
                    if (state == 1 || state == 2) {
                        // The current time is stored in milliseconds since the epoch.
                        AppSettings.setAppRateLater(context, (new Date()).getTime());
                        Log.i("EC_RATE_APP_DIALOG", "remind later");
                        dialog.dismiss();
                        dialog = null;
                        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "remind_later");
                    }
                }
            }
        };

        positiveButton.setOnClickListener(lst);
        neutralButton.setOnClickListener(lst);
        laterButton.setOnClickListener(lst);
    }

    private void showInitialQuestion() {
        state = 0;
        messageView.setText(context.getResources().getText(R.string.do_you_like_app));
        positiveButton.setText(context.getResources().getString(R.string.i_like_it));
        positiveButton.applyIcon(Utils.getThemeResourceId(context, R.attr.icon_thumbs_up), true);
        neutralButton.setText(context.getResources().getString(R.string.not_really));
        // INVISIBLE hides the button but keeps its layout space, so the other buttons stay in
        // place when it appears again.
        laterButton.setVisibility(View.INVISIBLE);
    }

    private void showRatePrompt() {
        state = 1;
        messageView.setText(context.getResources().getText(R.string.would_rate_app));
        positiveButton.setText(context.getResources().getString(R.string.rate_app));
        positiveButton.applyIcon(Utils.getThemeResourceId(context, R.attr.icon_star), true);
        neutralButton.setText(context.getResources().getString(R.string.no_thanks));
        laterButton.setVisibility(View.VISIBLE);
        laterButton.setText(context.getResources().getString(R.string.maybe_later));
    }

    private void showFeedbackPrompt() {
        state = 2;
        messageView.setText(context.getResources().getText(R.string.email_a_response));
        positiveButton.setText(context.getResources().getString(R.string.email_feedback));
        positiveButton.applyIcon(Utils.getThemeResourceId(context, R.attr.icon_mail), true);
        neutralButton.setText(context.getResources().getString(R.string.no_thanks));
        laterButton.setVisibility(View.VISIBLE);
        laterButton.setText(context.getResources().getString(R.string.maybe_later));        
    }

    public void show() {
        dialog.show();
        App.getInstance().trackEvent("EC_RATE_APP_DIALOG", "show");
    }

    public boolean isShowing() {
        // The null check is needed because every final button choice sets dialog to null.
        return dialog != null ? dialog.isShowing() : false;
    }
}
