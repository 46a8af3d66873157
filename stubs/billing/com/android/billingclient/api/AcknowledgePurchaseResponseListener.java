// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener, which no registry here serves.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
