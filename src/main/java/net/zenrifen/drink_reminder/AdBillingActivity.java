/*
 * Shows ads and sells a one-time "no ads" purchase on top of BaseActivity's theme, sync and
 * notification handling. The in-app billing service is bound in onStart and unbound in onStop;
 * once connected, checkPurchases refreshes the ad-removed state and re-lays out the screen.
 * onResume sets up the ad container through AdsManager when ads are allowed, and onPause dismisses
 * it. purchase() launches the store's buy flow, and onActivityResult persists the removed flag
 * when InAppBillingHelper reports success. Whether ads appear depends on AppSettings.isAdsRemoved,
 * and updateAdViews reshapes the layout once they are gone.
 */
package net.zenrifen.drink_reminder;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import net.zenrifen.drink_reminder.ads.AdsContainer;
import net.zenrifen.drink_reminder.sync2.BillingCallback;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.inappbilling.InAppBillingHelper;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.ads.AdsManager;
import net.zenrifen.widgets.decorations.EllipseDecoration;

abstract public class AdBillingActivity extends BaseActivity {
    /**
     * Sent as the developer payload with every buy-intent request; it carries the same value as
     * the no-ads product id.
     */
    protected static final String developerPayload = InAppBillingHelper.noAdsProductId;
    protected AdsContainer adsContainer;
    private AdsManager adsManager;
    protected IInAppBillingService billingService;
    private final long adTimeoutMs = 15000;
    private String adsLogTag = "ADS_BASE_ACTV";
    protected boolean showAds = true;
    /**
     * billingService holds the bound service only between onServiceConnected and
     * onServiceDisconnected. Outside that window it is null, and purchase and checkPurchases pass
     * it on as it stands.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            onBillingServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy before subclasses are told the service is
            // ready.
            billingService = IInAppBillingService.Stub.asInterface(service);
            onBillingServiceConnected();
        }
    };

    /**
     * Pairs with bindBillingService in onStart, so the binding lasts only while the activity is
     * started.
     */
    private void unbindBillingService() {
        unbindService(billingConnection);
    }

    /**
     * Default rule is to show ads unless the persisted ad-removed flag is set. Subclasses may
     * override it, and the pause, setup and layout code all consult it.
     */
    protected boolean adsAllowed() {
        return shouldShowAds();
    }

    private boolean shouldShowAds() {
        return !(AppSettings.isAdsRemoved(this));
    }

    /**
     * Runs on every onResume. The container is looked up by id only while the field is still null,
     * and updateAdViews runs whether or not ads are shown, so the layout collapses when they are
     * not.
     */
    private void setupAds() {
        if (adsContainer == null) {
            adsContainer = (AdsContainer) findViewById(R.id.adsContainer);
        } else {
            Log.i(adsLogTag, "Can not find adsContainer");
        }

        if (adsContainer != null && adsAllowed()) {
            adsManager = AdsManager.getInstance(this, adsContainer);
            Log.i(adsLogTag, "Resume adsManager ...");
            adsManager.show(this);
        }
        updateAdViews();
    }


    /**
     * Both callbacks rerun updateAdViews. A failed refresh is reported to the hook as "not
     * removed", so an error never unlocks ad removal by itself.
     */
    private void checkPurchases() {
        InAppBillingHelper.refreshAdsRemoverState(this, billingService, new BillingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean adRemoved) {
                onAdsRemovedStateChanged(adRemoved);
                updateAdViews();
            }

            @Override
            public void onFailure() {
                onAdsRemovedStateChanged(false);
                updateAdViews();
            }
        });
    }

    private void bindBillingService() {
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Service bind intents must be explicit on newer Android versions, so the store package is
        // set before binding.
        intent.setPackage("com.android.vending");
        bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Empty hook that receives the result of each purchase refresh.
     */
    protected void onAdsRemovedStateChanged(boolean adRemoved) {

    }

    protected void onBillingServiceDisconnected() {

    }

    /**
     * An override that does not call super skips checkPurchases, and the ad-removed state is then
     * not refreshed on connection.
     */
    protected void onBillingServiceConnected() {
        checkPurchases();
    }

    /**
     * Asks InAppBillingHelper for a buy intent. A response code of 0 launches the purchase screen,
     * while any other code or a null bundle shows the connection-error toast.
     */
    public void purchase() {
        InAppBillingHelper.getBuyIntentAsync(billingService, getPackageName(), developerPayload,
                new BillingCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (bundle != null) {
                            int response = bundle.getInt("RESPONSE_CODE");
                            if (response == 0) {
                                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                                IntentSender intentSender = pendingIntent.getIntentSender();
                                try {
                                    // The purchase result returns to onActivityResult under
                                    // request code 1001.
                                    startIntentSenderForResult(intentSender, 1001, new Intent(), 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utils.showToast(getString(R.string.errorConnection), AdBillingActivity.this);
                            }
                        } else {
                            Utils.showToast(getString(R.string.errorConnection), AdBillingActivity.this);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result equal to successCode persists the flag and hides the ads; every other
        // result leaves the stored state as it is.
        int result = InAppBillingHelper.verifyPurchaseResult(requestCode, resultCode, data);
        if (InAppBillingHelper.successCode == result) {
            AppSettings.setAdsRemoved(this, true);
            updateAdViews();
        }
    }

    @Override
    protected void onPause() {
        // adsManager stays null until setupAds has found a container with ads allowed, so there
        // may be nothing to dismiss.
        if (adsAllowed() && adsManager != null) {
            Log.i(adsLogTag, "pause adsManager");
            adsManager.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindBillingService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindBillingService();
    }

    /**
     * Acts only when ads are disallowed and never makes views visible again. It hides the
     * container and the placeholder, zeroes the button row margins and sets the decoration height
     * to 70dp.
     */
    protected void updateAdViews() {
        TextView adPlaceHolder = (TextView) findViewById(R.id.adPlaceHolder);
        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttonsContainer);
        EllipseDecoration ellipseDecoration = (EllipseDecoration) findViewById(R.id.ellipseDecoration);
        if (!adsAllowed()) {
            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
            }
            if (adPlaceHolder != null) {
                adPlaceHolder.setVisibility(View.GONE);
            }
            if (buttonsContainer!=null){
                ViewGroup.LayoutParams layoutParams=buttonsContainer.getLayoutParams();
                ((RelativeLayout.LayoutParams)layoutParams).setMargins(0,0,0,0);
                buttonsContainer.setLayoutParams(layoutParams);
            }
            if (ellipseDecoration!=null){
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)ellipseDecoration.getLayoutParams();
                layoutParams.height= Utils.dpToPx(70);
                ellipseDecoration.setLayoutParams(layoutParams);
            }
        }
    }

}
