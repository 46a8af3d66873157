// Stand-in for the Play Billing library's Purchase, which no registry here serves.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  final String mProductId;
  final String mOrderId;
  final String mPurchaseToken;
  final int mState;
  boolean mAcknowledged;

  /**
   * The stub builds a purchase from separate fields, where the real Purchase is parsed from the
   * store's JSON and a signature.
   */
  Purchase(String productId, String orderId, String purchaseToken, int state) {
    mProductId = productId;
    mOrderId = orderId;
    mPurchaseToken = purchaseToken;
    mState = state;
  }

  public List<String> getProducts() { return Arrays.asList(mProductId); }
  public String getOrderId() { return mOrderId; }
  public String getPurchaseToken() { return mPurchaseToken; }
  public int getPurchaseState() { return mState; }
  public boolean isAcknowledged() { return mAcknowledged; }
}
