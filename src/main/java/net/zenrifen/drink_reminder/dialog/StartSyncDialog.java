/*
 * Builds and shows a fixed-choice dialog that asks the user whether to turn on database sync. The
 * constructor inflates the layout, builds a non-cancelable, full-width dialog and wires the three
 * buttons to one shared listener. Each button stores the sync setting, dismisses the dialog and
 * records an analytics event. Declining also stores a do-not-remind flag under the key from
 * SyncPrompt.
 */
package net.zenrifen.drink_reminder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dialog.builder.DialogBuilder;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.prompts.SyncPrompt;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.RoundButton;

public class StartSyncDialog {

    /**
     * Assigned once in the constructor from the inflated layout; the shared listener compares
     * clicked views against these to pick the branch.
     */
    private final RoundButton activateButton, laterButton, declineButton;
    private final Context context;

    private Dialog dialog;


    public StartSyncDialog(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.start_sync_dialog, null);

        activateButton = (RoundButton) layout.findViewById(R.id.activate_button);
        laterButton = (RoundButton) layout.findViewById(R.id.later_button);
        declineButton = (RoundButton) layout.findViewById(R.id.decline_button);

        // The builder is given the context and then the layout before create() is called, so the
        // dialog is built from this layout.
        DialogBuilder.init(context);
        DialogBuilder.setView(layout);
        dialog = DialogBuilder.create();

        // With cancel turned off, Back and outside taps leave the dialog open, so it closes only
        // through one of the three buttons.
        dialog.setCancelable(false);

        //  Setting dialog width
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);

        setButtonListeners();
    }

    private void setButtonListeners() {
        View.OnClickListener lst = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all three buttons and chooses its branch by which button was
                // clicked.
                if (view.equals(activateButton)) {
                    AppSettings.setDatabaseSyncState(context, true);
                    // The setting is stored before the activity is recreated, so the recreated
                    // activity reads sync as on.
                    recreateActivity();
                    dialog.dismiss();

                    App.getInstance().trackEvent("EC_START_SYNC_DIALOG", "activate");

                } else if (view.equals(laterButton)) {
                    AppSettings.setDatabaseSyncState(context, false);
                    dialog.dismiss();

                    Utils.showToast(context.getString(R.string.syncWasDeactivated), context);
                    App.getInstance().trackEvent("EC_START_SYNC_DIALOG", "reminde_later");

                } else if (view.equals(declineButton)) {
                    AppSettings.setDatabaseSyncState(context, false);
                    dialog.dismiss();

                    Utils.showToast(context.getString(R.string.syncWasDeactivated), context);
                    // This flag is the only difference from the later branch.
                    AppSettings.putBoolean(context, SyncPrompt.doNotRemindKey, true);
                    App.getInstance().trackEvent("EC_START_SYNC_DIALOG", "decline");
                }
            }
        };

        activateButton.setOnClickListener(lst);
        laterButton.setOnClickListener(lst);
        declineButton.setOnClickListener(lst);
    }

    public void show() {
        dialog.show();
        App.getInstance().trackEvent("EC_START_SYNC_DIALOG", "show");
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Recreates the hosting activity, if the context is one. */
    protected void recreateActivity() {
        // For any context that is not an Activity, nothing is recreated.
        if (context instanceof Activity)
            ((Activity) context).recreate();
    }
}
