/*
 * Robolectric tests of the remove-ads purchase. The profile screen's button appears only when the
 * config variable remove_ads is set. A click that cannot complete a purchase shows a connection
 * error and changes nothing, while a purchase result delivered to the activity removes the ads.
 * The second test checks that verifyPurchaseResult accepts only one exact combination of request
 * code, result, response code, product and payload.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.inappbilling.InAppBillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends TestHost {

    /**
     * Builds a purchase result Intent holding the response code and purchase data JSON with the
     * product id, a token, the developer payload and an order id.
     */
    private static Intent purchase(int responseCode, String productId, String payload) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"t\",\"developerPayload\":\"" + payload
                        + "\",\"orderId\":\"o\"}");
    }

    /**
     * Response 0 with the no-ads product and the expected payload is the one result that verifies.
     */
    private static final Intent PAID = purchase(0, InAppBillingHelper.noAdsProductId, InAppBillingHelper.developerPayload);

    @After
    public void tearDown() {
        clearAds();
    }

    @Test
    public void profileButtonStartsPurchaseAndVerifiedResultRemovesAds() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        // Without the remove_ads variable the button is hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.disableAdsButton).getVisibility());
        // The first screen is torn down so the next one starts with the new config.
        controller.pause().stop().destroy();

        startWithConfig("{\"variables\":{\"remove_ads\":true}}");
        controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity activity = controller.get();
        View button = activity.findViewById(R.id.disableAdsButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // settle waits until a toast has been shown. The click must leave only a Connection error
        // toast, with ads still on.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("the billing stand-in sells nothing", "Connection error", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isAdsRemoved(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsContainer).getVisibility());

        // Delivers PAID as the result of request 1001; the ads are removed and the container hides
        // at once.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, PAID);
        assertTrue(AppSettings.isAdsRemoved(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adsContainer).getVisibility());
        // The button is expected to hide only after a pause and resume.
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void onlyTheRightProductAndPayloadCount() {
        assertEquals(InAppBillingHelper.successCode, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_OK, PAID));
        // Each case changes one thing from PAID (request code, payload, product or response code),
        // and each returns -1.
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1002, Activity.RESULT_OK, PAID));
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_OK,
                purchase(0, InAppBillingHelper.noAdsProductId, "other")));
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_OK,
                purchase(0, "other", InAppBillingHelper.developerPayload)));
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_OK,
                purchase(1, InAppBillingHelper.noAdsProductId, InAppBillingHelper.developerPayload)));
        // Purchase data with no fields and no response code also returns -1.
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{}")));
        // A cancelled result with no Intent returns -1 as well.
        assertEquals(-1, InAppBillingHelper.verifyPurchaseResult(1001, Activity.RESULT_CANCELED, null));
    }
}
