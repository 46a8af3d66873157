// Stand-in for the Play Billing library's BillingClient, which no registry here serves: a store kept in memory.
// It has no products until a caller puts them in, and pays for nothing unless a test's own call sets mPaidState.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BillingClient {
  public static final HashMap<String, ProductDetails> mProducts = new HashMap<>();
  public static final HashMap<String, Purchase> mOwned = new HashMap<>();
  public static Integer mPaidState; // Purchase.PurchaseState a billing flow ends in; null: not paid
  public static int mSetupResponse = BillingResponseCode.OK;

  public static final class BillingResponseCode {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
  }

  public static final class ProductType {
    public static final String INAPP = "inapp";
  }

  public static final class Builder {
    PurchasesUpdatedListener mListener;

    public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }
    public Builder enablePendingPurchases() { return this; }
    public BillingClient build() { return new BillingClient(mListener); }
  }

  final PurchasesUpdatedListener mListener;
  boolean mReady;

  BillingClient(PurchasesUpdatedListener listener) { mListener = listener; }

  public static Builder newBuilder(Context context) { return new Builder(); }

  public boolean isReady() { return mReady; }

  /**
   * Readiness comes from the static mSetupResponse and setup is reported before returning, whereas
   * the real client reports it later through its callback.
   */
  public void startConnection(BillingClientStateListener listener) {
    mReady = mSetupResponse == BillingResponseCode.OK;
    listener.onBillingSetupFinished(new BillingResult(mSetupResponse, mReady ? "" : "setup refused"));
  }

  public void endConnection() { mReady = false; }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
    List<ProductDetails> found = new ArrayList<>();
    for (QueryProductDetailsParams.Product product : params.mProducts)
      if (mProducts.containsKey(product.mProductId))
        found.add(mProducts.get(product.mProductId));
    listener.onProductDetailsResponse(new BillingResult(found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK, ""), found);
  }

  /**
   * The activity is ignored, no purchase screen appears, and onPurchasesUpdated runs before
   * returning, unlike the real library, which shows the store's screen and reports the outcome
   * later.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    String productID = params.mProducts.get(0).mProductDetails.getProductId();
    BillingResult result;
    List<Purchase> purchases = null;
    if (mOwned.containsKey(productID))
      result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "");
    else if (!mProducts.containsKey(productID))
      result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "");
    else if (mPaidState == null)
      result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
    else
    {
      Purchase purchase = new Purchase(productID, "GPA." + (mOwned.size() + 1), UUID.randomUUID().toString(), mPaidState);
      if (mPaidState == Purchase.PurchaseState.PURCHASED)
        mOwned.put(productID, purchase);
      purchases = Arrays.asList(purchase);
      result = new BillingResult(BillingResponseCode.OK, "");
    }
    mListener.onPurchasesUpdated(result, purchases);
    return result;
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    int code = BillingResponseCode.ERROR;
    for (Purchase purchase : mOwned.values())
      if (purchase.getPurchaseToken().equals(params.mPurchaseToken))
      {
        purchase.mAcknowledged = true;
        code = BillingResponseCode.OK;
      }
    listener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
  }
}
