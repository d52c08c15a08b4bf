/*
 * Settings screen that backs up drink data to a backup.csv file in a folder on external storage,
 * restores it, wipes all data, toggles sound and opens the about screen. Import and export share
 * one flow. On Android M and later they first check the storage permission. If they have to
 * request it, they set a pending flag and return false. onRequestPermissionsResult then runs the
 * same operation again with retry false, so it cannot ask a second time. Clearing and importing
 * wait for a confirmation dialog; export starts at once. The database used here is an inherited
 * field.
 */
package net.zenrifen.drink_reminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.backup.CsvBackupHelper;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;

public class SettingsActivity extends AdBillingActivity
		implements View.OnClickListener
{
    /**
     * Folder under the external storage root. Import and export both use it, so export writes the
     * backup.csv that import later reads.
     */
    private static String folderName = "Water-Tracker";

	/**
	 * Set only while an import waits for READ permission. A grant re-runs the import only when
	 * this flag shows the request came from this screen.
	 */
	private boolean readPermissionPending;
	private boolean writePermissionPending;

	@Override
	protected Class getHomeActivityClass() {
		return SettingsActivity.class;
	}

    /**
     * Check Read permission and if it is not granted -
     * will request it and set the import operation to pending
     * @return true if the permission was requested
     */
    private boolean requestReadPermission() {
        // Below Android M the permission is granted at install, so this stays false and the caller
        // goes on.
        boolean requested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            readPermissionPending = true;
            requested = true;
            // Request code 11 routes the answer to the import branch of
            // onRequestPermissionsResult.
            requestPermissions(
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        }
        return requested;
    }

    private boolean requestImport() {
        // retry true marks a first attempt, which may stop to ask for permission.
        return importDataFromSdCard(true);
    }

    private boolean requestExport() {
        return exportDataToSdCard(true);
    }

    /**
     * Import CSV data to db
     * @param retry switch for retry import
     * @return result of operation
     */
    private boolean importDataFromSdCard(boolean retry) {
        boolean result = false;
        //import data from file to db
        try {
            // The storage directory is resolved before the permission check, so a missing storage
            // path fails with a toast instead of a permission prompt.
            File sdCard = Utils.getExternalStorageDir(this);
            if (sdCard == null)
                throw new Exception("No external SD path found");

            // While a permission request is in flight it returns false with no toast. The import
            // resumes later from the permission callback.
            if (retry && requestReadPermission()) {
                return false;
            }

            File appFolder = new File(sdCard, folderName);
            File file = new File(appFolder, "backup.csv");

            // A missing backup file is not an exception. It is tracked as a failure with its own
            // reason, and the toast shows the full path that was expected.
            if (file.exists()) {
                CsvBackupHelper.importFromFile(database, file);
                App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_IMPORT.name(), "success");
                Utils.showToast(getString(R.string.dataWasImported), SettingsActivity.this);
                result = true;
            } else {
                App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_IMPORT.name(),
                        "fail", "csv not found");

                Utils.showToast(getString(R.string.csvFileNotFound, file.getAbsolutePath()),
                        SettingsActivity.this);
            }
        } catch (Exception e) {
            App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_IMPORT.name(),
                    "fail", e.getMessage());

            Utils.showToast(getString(R.string.dataWasNotImported), SettingsActivity.this);
        }
        return result;
    }

    /**
     * Export db data to the CSV file
     * @param retry switch for retry export
     *
     * @return result of operation
     */
    private boolean exportDataToSdCard(boolean retry) {
        boolean result = false;
        try {
            File sdCard = Utils.getExternalStorageDir(this);

            if (sdCard == null)
                throw new Exception("No external SD path found");

            // Uses the same pending-permission return as import. It returns before the failure
            // toast below, so no error is shown while the prompt is open.
            if(retry && requestWritePermission()) {
                return false;
            }

            //create folder
            File appFolder = new File(sdCard, folderName);
            if (appFolder == null) {
                throw new Exception("No external SD path found");
            }

            // mkdir creates only the last level, so the storage root returned above must already
            // exist.
            if (!appFolder.exists()) {
                if (!appFolder.mkdir()) {
                    throw new Exception("Can not create 'W-Grapher' folder on " + appFolder.getAbsolutePath());
                }
            }

            // The inner try separates failures while writing the file (logged as [1]) from setup
            // failures (logged as [2]). Both leave result false.
            try {
                File file = new File(appFolder, "backup.csv");

                //delete if name exists
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                CsvBackupHelper.exportToFile(database, file);
                App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_EXPORT.name(), "success");
                // Success is shown through AppText.showMessage with the file path instead of a
                // short toast, so the user can read where the file went.
                AppText.showMessage(this, getString(R.string.dataWasExported, file.getAbsolutePath()));
                result = true;
            } catch (Exception e) {
                App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_EXPORT.name(),
                        "fail", e.getMessage());
                Log.i("EC_Settings_activity", "exportDataToSDCard[1]: " + e.getMessage());
            }
        } catch (Exception e) {
            App.getInstance().trackEvent(AnalitycsEvents.SD_CARD_EXPORT.name(),
                    "fail", e.getMessage());
            Log.i("EC_Settings_activity", "exportDataToSDCard[2]: " + e.getMessage());
        }

        // One failure toast covers both catch paths.
        if (!result) {
            Utils.showToast(getString(R.string.dataWasNotExported), SettingsActivity.this);
        }
        return result;
    }

	/**
	 * Check Write permission and if it is not granted -
	 * will request it and set the operation to pending
	 */
	private boolean requestWritePermission() {
		boolean requested = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			writePermissionPending = true;
			requested = true;
			// Request code 12 routes the answer to the export branch.
			requestPermissions(
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
		}
		return requested;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		// An empty grantResults array counts as denied. Only the first result is read because each
		// request asks for a single permission.
		boolean granted = grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		switch (requestCode) {
			case 11: {
				// The flag is cleared before the retry. On denial it stays set and nothing runs.
				if (granted && readPermissionPending) {
					readPermissionPending = false;
					importDataFromSdCard(false);
				}
				break;
			}
			case 12: {
				if (granted && writePermissionPending) {
					writePermissionPending = false;
					exportDataToSdCard(false);
				}
				break;
			}

		}
	}


	/**
	 * Removes every database row, then the user and cached data held by AppSettings. It is reached
	 * only through the confirmed clear dialog.
	 */
	private void clearAllData() {
		database.deleteAll();

		AppSettings.clearUserData(this);

        AppSettings.clearCachedData(this);
	}

    private void toggleSound() {
        // Flips the stored sound flag, then redraws the icon from the stored value, not from a
        // local copy.
        AppSettings.setSoundState(this, !AppSettings.isSoundState(this));
		updateSoundIcon();
    }

	/**
	 * The icon comes from a theme attribute, so it follows the active theme. onResume also calls
	 * this so the icon matches a setting changed while the screen was away.
	 */
	private void updateSoundIcon() {
		if (AppSettings.isSoundState(this)) {
			soundButton.applyIcon(Utils.resolveAttribute(this, R.attr.icon_sound_on), true);
		} else {
			soundButton.applyIcon(Utils.resolveAttribute(this, R.attr.icon_sound_off), true);
		}
	}

	/**
	 * Every button sends its clicks to this activity's onClick, which tells them apart by view.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);

		clearAllButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		importButton.setOnClickListener(this);

		aboutButton.setOnClickListener(this);

		soundButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, so the orientation is settled before the layout inflates.
		lockPortraitIfNeeded();

		setContentView(R.layout.activity_settings);

		backButton = (CircleButton) findViewById(R.id.backButton);

		clearAllButton = (RoundButton) findViewById(R.id.clearAllButton);

		exportButton = (RoundButton) findViewById(R.id.exprotButton);
		importButton = (RoundButton) findViewById(R.id.importButton);

		aboutButton = (RoundButton) findViewById(R.id.aboutButton);

		soundButton = (RoundButton) findViewById(R.id.soundButton);

		// These indicators are inherited fields and are filled from this layout.
		progressIcon = (ImageView) findViewById(R.id.syncIndicator);
		doneIcon = (ImageView) findViewById(R.id.syncDoneIndicator);

		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSoundIcon();
	}

	private CircleButton backButton;

	private RoundButton clearAllButton;
	private RoundButton exportButton;
	private RoundButton importButton;
	private RoundButton aboutButton;
	private RoundButton soundButton;

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			onBackPressed();
		} else if (v.equals(clearAllButton)) {
            // One listener serves both dialog buttons. Only BUTTON_POSITIVE clears the data; the
            // negative answer falls to default and does nothing.
            final DialogInterface.OnClickListener entryDeleteConfirmation =
                    new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
									clearAllData();
                                    Utils.showToast(getString(R.string.allWasCleared), SettingsActivity.this);
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

            // setCancelable(false) means the dialog can only be closed through one of its two
            // buttons.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.askClearData))
                    .setPositiveButton(getString(R.string.yesClearData), entryDeleteConfirmation)
                    .setNegativeButton(getString(R.string.noClearData), entryDeleteConfirmation)
                    .setCancelable(false)
                    .show();

		} else if (v.equals(exportButton)) {
            // Export has no confirmation. The return value is ignored because the method reports
            // the outcome itself.
            requestExport();
		} else if (v.equals(aboutButton)) {
			Intent aboutActivity = new Intent(this, AboutActivity.class);
			startActivity(aboutActivity);
        } else if (v.equals(soundButton)) {
			toggleSound();
        } else if (v.equals(importButton)) {
            // Import runs only after a positive answer, and it may still stop to ask for read
            // permission.
            final DialogInterface.OnClickListener importConfirmation =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    requestImport();
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.askImportData))
                    .setPositiveButton(getString(R.string.yesImportData), importConfirmation)
                    .setNegativeButton(getString(R.string.noImportData), importConfirmation)
                    .setCancelable(false)
                    .show();
		}
	}

}
