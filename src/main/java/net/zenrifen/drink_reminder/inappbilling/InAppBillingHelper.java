/*
 * Wraps the in-app billing service for one product, the ad-removal SKU: checking support, fetching
 * owned purchases, getting buy data, verifying a purchase result and prompting the user to buy.
 * Each blocking query has an async twin that runs it in an AsyncTask, packs its arguments into a
 * BillingRequest and hands the result to a BillingCallback on the main thread.
 * refreshAdsRemoverState chains two of these, the support check and then the owned-purchases
 * query, and keeps the ads-removed flag in AppSettings in step with the answer. The prompt side
 * shares static dialog and button fields, and stores times in AppSettings so that
 * shouldShowAdsRemoverPrompt can space out reminders.
 */
package net.zenrifen.drink_reminder.inappbilling;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Date;

import net.zenrifen.drink_reminder.AdBillingActivity;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.sync2.BillingCallback;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.buttons.RoundButton;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper {

  /**
   * Response codes from the billing service, each paired with a short description; the helpers
   * below read only getCode, to compare it with raw int results.
   */
  public enum InAppResponse {
    RESULT_OK(0, "success"),
    RESULT_USER_CANCELED(1, "user pressed back or canceled a dialog"),
    RESULT_BILLING_UNAVAILABLE(3, "this billing API version is not supported for the type requested"),
    RESULT_ITEM_UNAVAILABLE(4, "requested SKU is not available for purchase"),
    RESULT_DEVELOPER_ERROR(5, "invalid arguments provided to the API"),
    RESULT_ERROR(6, "Fatal error during the API action"),
    RESULT_ITEM_ALREADY_OWNED(7, "Failure to purchase since item is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "Failure to consume since item is not owned");

    private final int code;
    private final String message;

    private InAppResponse(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public int getCode() {
      return code;
    }

  }

  public static String logTag = "EC_INAPP_BILLING";
  /**
   * verifyPurchaseResult returns this value for a matching purchase; it is 1, unlike RESULT_OK's
   * 0, and that method returns -1 for failure.
   */
  public static int successCode = 1;

  /**
   * This SKU is looked for both in purchase verification and in the owned-items list, and it is
   * the only product whose ownership sets the ads-removed flag.
   */
  public static String noAdsProductId = "w_reminder.mobile.no_ads";
  /**
   * getBuyIntentForSku sends this with each buy request, and the purchase JSON must carry it back
   * unchanged before verifyPurchaseResult accepts the purchase.
   */
  public static String developerPayload = "eSda+G9j/flwKxKRqq+JTFn4uQZbPiQJo4pf9RzJ";

  /**
   * Returns successCode only when data is present, the request code is 1001, RESPONSE_CODE is 0,
   * and the INAPP_PURCHASE_DATA JSON names noAdsProductId with the expected developer payload;
   * every other path returns -1.
   */
  public static int verifyPurchaseResult(int request, int resultCode, Intent data) {
    int result = -1;

    if (data != null) {
      if (request == 1001) {
        // A missing RESPONSE_CODE extra reads as the default 0, so it passes the check below.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (responseCode == 0 && purchaseData != null && !purchaseData.isEmpty()) {
          try {
            // getString throws JSONException when any of the four keys is absent, so purchase JSON
            // without orderId, for example, ends in the catch and the result stays -1.
            JSONObject purchase = new JSONObject(purchaseData);
            String productId = purchase.getString("productId");
            String purchaseToken = purchase.getString("purchaseToken");
            String devPayload = purchase.getString("developerPayload");
            String orderId = purchase.getString("orderId");

            if (noAdsProductId.equals(productId) && developerPayload.equals(devPayload)) {
              result = successCode;
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the int from the service call unchanged, or RESULT_ERROR's code (6) when there is no
   * service or the remote call throws; callers compare the result with RESULT_OK's 0.
   */
  public static int isBillingSupported(IInAppBillingService service, String packageName) {
    int res = InAppResponse.RESULT_ERROR.getCode();

    if (service != null) {
      try {
        res = service.a(3, packageName, "inapp");
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    return res;
  }

  /**
   * Fetches buy request data for the product.
   * @return null if error occurred or invalid arguments (example: invalid product id).
   */
  public static Bundle getBuyIntentForSku(IInAppBillingService service, String packageName,
                                          String productId) {
    if (service == null || productId == null) {
      return null;
    }

    // The details query takes a list, so the single product id is wrapped in a one-element
    // ITEM_ID_LIST.
    ArrayList<String> skuList = new ArrayList<>();
    skuList.add(productId);

    Bundle queryData = new Bundle();
    queryData.putStringArrayList("ITEM_ID_LIST", skuList);
    Bundle details = null;

    try {
      details = service.getSkuDetails(3, packageName, "inapp", queryData);
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }

    // Any response other than RESULT_OK (0) ends the lookup with null.
    if (details.getInt("RESPONSE_CODE") != InAppResponse.RESULT_OK.getCode()) {
      return null;
    }

    ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
    if (responseList.size() == 0) {
      return null;
    }

    // Each details entry is parsed on its own: a JSON error in one entry is logged and the loop
    // moves on. The first entry whose productId equals the request returns the service's buy
    // bundle with developerPayload attached.
    for (String thisResponse : responseList) {
      try {
        JSONObject object = new JSONObject(thisResponse);
        String sku = object.getString("productId");
        // An entry that lacks price or title throws before the match test, so it is skipped even
        // when its productId matches.
        String price = object.getString("price");
        String title = object.getString("title");
        if (productId.equals(sku)) {
          return service.a(3, packageName, sku, "inapp", developerPayload);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (RemoteException e) {
        // A RemoteException from the buy call is logged and the loop tries the next entry, ending
        // in null if none succeeds.
        e.printStackTrace();
      }
    }


    return null;
  }

  /**
   * Asynchronously checks owned purchases and reports whether ads are removed.
   * Falls back to the stored flag when billing is unavailable.
   */
  public static void refreshAdsRemoverState(final Context context,
                                            final IInAppBillingService service, final BillingCallback<Boolean> callback) {

    // Every branch below answers the callback. Any outcome other than a successful owned-items
    // lookup falls back to the stored AppSettings flag.
    checkBillingSupportAsync(service, context.getPackageName(), new BillingCallback<Integer>() {

      @Override
      public void onResult(Integer result) {
        // Only RESULT_OK (0) leads on to the owned-purchases query; RESULT_BILLING_UNAVAILABLE
        // (3), for example, goes straight to the stored flag.
        if (InAppResponse.RESULT_OK.getCode() == result) {
          getOwnedPurchasesAsync(service, context.getPackageName(), new BillingCallback<Bundle>() {
            @Override
            public void onResult(Bundle result) {
              if (result != null) {
                ArrayList<String> ownedSkus =
                  result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                if (callback != null) {
                  // This is the only place the flag is written back, so it is refreshed only when
                  // a callback was passed and the owned list came back; an empty list, for
                  // example, stores false.
                  boolean optionFound = ownedSkus.contains(noAdsProductId);
                  AppSettings.setAdsRemoved(context, optionFound);
                  callback.onResult(optionFound);
                }
              } else {
                if (callback != null) {
                  callback.onResult(AppSettings.isAdsRemoved(context));
                }
              }
            }

            @Override
            public void onError() {
              if (callback != null) {
                callback.onResult(AppSettings.isAdsRemoved(context));
              }
            }
          });
        } else {
          if (callback != null) {
            callback.onResult(AppSettings.isAdsRemoved(context));
          }
        }

      }

      @Override
      public void onError() {
        if (callback != null) {
          callback.onResult(AppSettings.isAdsRemoved(context));
        }
      }
    });
  }

  /**
   * Fetches buy request data for the product. Async version.
   * The callback receives null if error occurred or invalid arguments (example: invalid product id).
   */
  public static void getBuyIntentAsync(final IInAppBillingService service, final String packageName,
                                       final String productId, final BillingCallback<Bundle> callback) {

    // doInBackground runs the blocking getBuyIntentForSku off the main thread, and onPostExecute
    // hands its Bundle, which may be null, to the callback on the main thread.
    AsyncTask<BillingRequest, Void, Bundle> task =
      new AsyncTask<BillingRequest, Void, Bundle>() {

        @Override
        protected Bundle doInBackground(BillingRequest... params) {
          return fetch(params);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
          deliver(bundle);
        }

        private Bundle fetch(BillingRequest... params) {
          return getBuyIntentForSku(params[0].service, params[0].packageName, params[0].sku);
        }

        private void deliver(Bundle result) {
          if (callback != null) {
            callback.onResult(result);
          }
        }
      };

    // The arguments travel to the background thread inside a BillingRequest and are read back as
    // params[0].
    BillingRequest data = new BillingRequest();
    data.service = service;
    data.packageName = packageName;
    data.sku = productId;
    task.execute(data);
  }

  /**
   * Checks billing support. Async version.
   */
  public static void checkBillingSupportAsync(final IInAppBillingService service,
                                              final String packageName,
                                              final BillingCallback<Integer> callback) {

    // Follows the same AsyncTask pattern around isBillingSupported; the callback receives
    // RESULT_ERROR's code when the service is missing or the remote call fails.
    AsyncTask<BillingRequest, Void, Integer> task =
      new AsyncTask<BillingRequest, Void, Integer>() {
        @Override
        protected Integer doInBackground(BillingRequest... params) {
          return fetch(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
          deliver(integer);
        }

        private Integer fetch(BillingRequest... params) {
          return isBillingSupported(params[0].service, params[0].packageName);
        }

        private void deliver(Integer result) {
          if (callback != null) {
            callback.onResult(result);
          }
        }
      };

    // sku is left unset because isBillingSupported takes only the service and the package name.
    BillingRequest data = new BillingRequest();
    data.service = service;
    data.packageName = packageName;
    task.execute(data);
  }

  /**
   * 2 × 86,400,000 ms, which is two days; the product, 172,800,000, fits in int before it widens
   * to long.
   */
  public static final long PROMPT_PERIOD = 2 * 86400000;

  /**
   * Calls showAdsRemoverDialog method if needed. Uses some timers to prevent too frequent
   * calls of a dialog. Returns true if dialog window is shown.
   */
  public static boolean shouldShowAdsRemoverPrompt(AdBillingActivity billingActivity) {
    boolean result;
    boolean doNotRemind = AppSettings.isAdsRemovingDoNotRemind(billingActivity);

    // Never prompts once ads are removed or the user chose not to be reminded. Otherwise it
    // prompts when more than PROMPT_PERIOD has passed since the stored remind-later time.
    if (AppSettings.isAdsRemoved(billingActivity) || doNotRemind) {
      Log.i(logTag, "showAdsRemover NO");
      result = false;
    } else {
      long adsRemoverLastShow = AppSettings.getAdsRemovingRemindLater(billingActivity);
      long sinceFirstWeighing;

      // A stored 0 is treated as no earlier showing, so the elapsed time is set just past
      // PROMPT_PERIOD to force the first prompt.
      if (adsRemoverLastShow == 0) {
        sinceFirstWeighing = PROMPT_PERIOD + 1;
      } else {
        sinceFirstWeighing = new Date().getTime() - adsRemoverLastShow;
      }

      Log.i(logTag, "sinceFirstWeighing: " + sinceFirstWeighing + " period: " + PROMPT_PERIOD);

      // For example, a time stored one day ago gives about 86,400,000, which is below
      // PROMPT_PERIOD, so there is no prompt; after three days the elapsed time exceeds the
      // period.
      if (sinceFirstWeighing > PROMPT_PERIOD) {
        showAdsRemoverDialog(billingActivity);
        // true is returned whether or not showAdsRemoverDialog builds a new dialog, because that
        // method skips building while one is already held.
        result = true;
      } else {
        result = false;
      }
    }

    return result;
  }

  /**
   * Returns the service's bundle only when its RESPONSE_CODE is 0. A missing service, a null
   * bundle, another code or a RemoteException all give null, which refreshAdsRemoverState answers
   * with the stored flag.
   */
  public static Bundle getOwnedPurchases(IInAppBillingService service, String packageName) {
    Bundle ownedItems = null;

    if (service != null) {
      try {
        Bundle bundle = service.a(3, packageName, "inapp", null);
        if (bundle != null) {
          int resultCode = bundle.getInt("RESPONSE_CODE");

          if (resultCode == 0) {
            ownedItems = bundle;
          }
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    return ownedItems;
  }

  public static void getOwnedPurchasesAsync(final IInAppBillingService service, final String packageName,
                                            final BillingCallback<Bundle> callback) {

    // Follows the same AsyncTask pattern around getOwnedPurchases, so the callback sees null in
    // every failure case of that method.
    AsyncTask<BillingRequest, Void, Bundle> task =
      new AsyncTask<BillingRequest, Void, Bundle>() {

        @Override
        protected Bundle doInBackground(BillingRequest... params) {
          return fetch(params);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
          deliver(bundle);
        }

        private Bundle fetch(BillingRequest... params) {
          return getOwnedPurchases(params[0].service, params[0].packageName);
        }

        private void deliver(Bundle result) {
          if (callback != null) {
            callback.onResult(result);
          }
        }
      };

    BillingRequest data = new BillingRequest();
    data.service = service;
    data.packageName = packageName;
    task.execute(data);
  }

  /**
   * Shared dialog state: it is non-null while a prompt is held, and each button resets it to null
   * so that the next call can build a fresh dialog.
   */
  private static Dialog disableAdsDialog;
  private static RoundButton yesButton; // Purchase
  private static RoundButton laterButton; // Remind later
  private static RoundButton noButton; // do not remind any more

  /**
   * Builds and shows the prompt only when no dialog is held; calls made while it is open do
   * nothing.
   */
  public static void showAdsRemoverDialog(final AdBillingActivity activity) {
    if (disableAdsDialog == null) {
      LayoutInflater layoutInflater = (LayoutInflater)
        activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      View dialogView = layoutInflater.inflate(R.layout.disable_ads_dialog, null);
      yesButton = (RoundButton)dialogView.findViewById(R.id.yesButton);
      laterButton = (RoundButton)dialogView.findViewById(R.id.laterButton);
      noButton = (RoundButton)dialogView.findViewById(R.id.noButton);

      com.dialog.builder.DialogBuilder.init(activity);
      com.dialog.builder.DialogBuilder.setView(dialogView);
      disableAdsDialog = com.dialog.builder.DialogBuilder.create();
      // The dialog is not cancelable, so only the three buttons below close it and clear the
      // static field.
      disableAdsDialog.setCancelable(false);

      WindowManager.LayoutParams lp = disableAdsDialog.getWindow().getAttributes();
      // MATCH_PARENT on the window's layout params stretches the dialog to the screen width.
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      disableAdsDialog.getWindow().setAttributes(lp);

      // One listener serves all three buttons and tells them apart by comparing the clicked view
      // with the static button fields.
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.equals(noButton)) {
            // After do-not-remind is set, shouldShowAdsRemoverPrompt returns false from then on.
            AppSettings.setAdsRemovingDoNotRemind(activity, true);
            disableAdsDialog.dismiss();
            disableAdsDialog = null;
          } else if (v.equals(yesButton)) {
            // Both purchase and remind-later store the current time, so the next prompt waits a
            // full PROMPT_PERIOD unless ads are marked removed in the meantime.
            AppSettings.setAdsRemovingRemindLater(activity, new Date().getTime());
            activity.purchase();
            disableAdsDialog.dismiss();
            disableAdsDialog = null;
          } else if (v.equals(laterButton)) {
            AppSettings.setAdsRemovingRemindLater(activity, new Date().getTime());
            disableAdsDialog.dismiss();
            disableAdsDialog = null;
          }
        }
      };

      yesButton.setOnClickListener(listener);
      laterButton.setOnClickListener(listener);
      noButton.setOnClickListener(listener);

      disableAdsDialog.show();
    }
  }
}
