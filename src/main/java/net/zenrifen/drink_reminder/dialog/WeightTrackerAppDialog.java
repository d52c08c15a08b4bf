/*
 * Shows a non-cancelable prompt that offers to install another app, with install, later and
 * decline choices. The constructor builds the dialog through DialogBuilder at full width and
 * attaches one listener to the three buttons and to the message text, so tapping the message works
 * like pressing install. Install sets the "WATER_APP_DONE" flag and opens the store page, decline
 * sets "WATER_APP_DO_NOT_REMIND", and later only closes the dialog. Each path records an event
 * under "EC_WEIGHT_APP_DIALOG".
 */
package net.zenrifen.drink_reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dialog.builder.DialogBuilder;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.RoundButton;

public class WeightTrackerAppDialog {

    private final TextView messageView;
    private final RoundButton installButton, laterButton, declineButton;

    private final Context context;

    private Dialog dialog;

    public WeightTrackerAppDialog(Context context) {
        this.context = context;
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.w_tracker_app_dialog, null);
        
        messageView = (TextView) layout.findViewById(R.id.w_tracker_app_message);
        installButton = (RoundButton) layout.findViewById(R.id.install_button);
        laterButton = (RoundButton) layout.findViewById(R.id.later_button);
        declineButton = (RoundButton) layout.findViewById(R.id.decline_button);

        DialogBuilder.init(context);
        DialogBuilder.setView(layout);
        dialog = DialogBuilder.create();

        // Because the dialog cannot be cancelled, the back key and outside taps do not close it,
        // so it ends only through one of its views.
        dialog.setCancelable(false);

        //  Setting dialog width
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Full width is applied to the window's attributes after create(), replacing the default
        // dialog width.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        
        setButtonListeners();
    }

    private void setButtonListeners() {
        View.OnClickListener lst = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(installButton) || view.equals(messageView)) {
                    // The flag is written before the store page opens, so it is recorded even
                    // though the user is taken out of the app.
                    AppSettings.putBoolean(context, "WATER_APP_DONE", true);
                    Utils.openMarketPage(context, "net.zenrifen.w_grapher");
                    dialog.dismiss();
                    App.getInstance().trackEvent("EC_WEIGHT_APP_DIALOG", "installing");
                    
                } else if (view.equals(laterButton)) {
                    dialog.dismiss();
                    App.getInstance().trackEvent("EC_WEIGHT_APP_DIALOG", "remind_later");

                } else if (view.equals(declineButton)) {
                    AppSettings.putBoolean(context, "WATER_APP_DO_NOT_REMIND", true);
                    dialog.dismiss();
                    App.getInstance().trackEvent("EC_WEIGHT_APP_DIALOG", "decline");
                }
            }
        };

        // The message view gets the same listener, which makes the text itself a second install
        // target.
        messageView.setOnClickListener(lst);
        installButton.setOnClickListener(lst);
        laterButton.setOnClickListener(lst);
        declineButton.setOnClickListener(lst);
    }

    public void show() {
        dialog.show();
        App.getInstance().trackEvent("EC_WEIGHT_APP_DIALOG", "show");
    }

    public boolean isShowing() {
        // There is no null check here because nothing in this class ever sets dialog to null after
        // it is created.
        return dialog.isShowing();
    }
}
