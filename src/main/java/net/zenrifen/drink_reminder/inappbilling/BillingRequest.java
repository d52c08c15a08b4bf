/*
 * Holds the arguments that the async billing helpers pass to their background tasks.
 */
package net.zenrifen.drink_reminder.inappbilling;

import com.android.vending.billing.IInAppBillingService;

public class BillingRequest {
  public IInAppBillingService service;
  public String packageName;
  public String sku;
}
