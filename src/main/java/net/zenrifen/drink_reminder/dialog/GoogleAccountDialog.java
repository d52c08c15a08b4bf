/*
 * Builds a non-cancelable, full-width dialog from the google_account_dialog layout with an
 * activate and a decline button, and handles their clicks. The constructor inflates the view,
 * creates the dialog through the static DialogBuilder calls and wires one shared click listener to
 * both buttons; show() then displays it. Activating runs the onActivate hook. Declining first
 * turns database sync off in AppSettings, then runs onDecline and shows a toast. Either choice
 * dismisses the dialog and logs an analytics event, and subclasses override the empty hooks to
 * react.
 */
package net.zenrifen.drink_reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.RoundButton;

public class GoogleAccountDialog {
    private final Context context;
    private final RoundButton activateButton;
    private final RoundButton declineButton;
    private Dialog dialog;

    public GoogleAccountDialog(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.google_account_dialog, null);
        activateButton = (RoundButton) dialogView.findViewById(R.id.activate_button);
        declineButton = (RoundButton) dialogView.findViewById(R.id.decline_button);

        // create the dialog
        com.dialog.builder.DialogBuilder.init(context);
        com.dialog.builder.DialogBuilder.setView(dialogView);
        dialog = com.dialog.builder.DialogBuilder.create();
        // The back key can't close it, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);

        // stretch the dialog window to the full width
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        bindButtons();
    }

    private void bindButtons() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons, so the clicked view is compared against each
                // stored button.
                if (v.equals(activateButton)) {
                    onActivate();
                    dialog.dismiss();

                    // track event
                    App.getInstance().trackEvent("EC_GOOGLE_ACOUNT_DIALOG", "activate");
                } else if (v.equals(declineButton)) {
                    // Sync is switched off before onDecline runs, so an override already sees the
                    // new setting.
                    AppSettings.setDatabaseSyncState(context, false);
                    onDecline();
                    dialog.dismiss();
                    Utils.showToast(context.getString(R.string.syncWasDeactivated), context);

                    // track event
                    App.getInstance().trackEvent("EC_GOOGLE_ACOUNT_DIALOG", "decline");
                }
            }
        };

        activateButton.setOnClickListener(buttonListener);
        declineButton.setOnClickListener(buttonListener);
    }

    /**
     * Empty hook for subclasses; it runs before the dialog is dismissed.
     */
    protected void onActivate() {
    }

    protected void onDecline() {
    }

    /**
     * The show event is logged on every call.
     */
    public void show() {
        dialog.show();

        // track event
        App.getInstance().trackEvent("EC_GOOGLE_ACOUNT_DIALOG", "show");
    }
}
