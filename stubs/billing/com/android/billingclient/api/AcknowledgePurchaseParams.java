// Stand-in for the Play Billing library's AcknowledgePurchaseParams, which no registry here serves.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
  public static class Builder {
    final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

    public Builder setPurchaseToken(String purchaseToken) { mParams.mPurchaseToken = purchaseToken; return this; }
    public AcknowledgePurchaseParams build() { return mParams; }
  }

  String mPurchaseToken;

  public static Builder newBuilder() { return new Builder(); }
}
