/*
 * Wraps the Play Billing client so the app can look up the price of one-time products and buy
 * them, sending results to native code through the two native send methods along with the callback
 * address given at construction. getProductInfo and makePurchase do nothing unless the running
 * package ID matches the expected app ID. A product must be fetched with getProductInfo before
 * makePurchase, since a purchase needs the ProductDetails that onProductDetailsResponse caches.
 * The object is its own listener for connection, product-detail, purchase-update and
 * acknowledgement callbacks, and it keeps the product of the request in flight in two ID fields
 * that are reset whenever the client is built or released.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AndroidInAppBilling
implements AcknowledgePurchaseResponseListener, BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener
{
  static final String TAG = "IAB";
  /**
   * Compared with the context's package name in the constructor to set mIsEnabled.
   */
  static final String RIFFTRAX_ANDROID_APP_ID = "com.rifftrax.android";

  /**
   * Values sent as the status argument to the native send methods; only the number crosses to
   * native code, so changing a value changes what the native side receives.
   */
  final int NO_ERROR                  = 0;
  final int INTERNAL_STATE_ERROR      = 1;
  final int INVALID_CLIENT            = 2;
  final int INVALID_DATA              = 3;
  final int PRODUCT_NOT_FOUND         = 4;
  final int PURCHASE_CANCELLED        = 5;
  final int PURCHASE_FAILED           = 6;
  final int SERVICE_UNAVAILABLE       = 7;
  final int RECEIPT_REFRESH_FAILED    = 8;
  final int RECEIPT_REFRESH_CANCELLED = 9;
  final int UNKNOWN_ERROR             = 10;

  /**
   * Null until connectToStore builds it and again after releaseStore; callers check both null and
   * isReady because a built client is not usable until setup finishes.
   */
  BillingClient mStore;
  Activity mActivity;
  /**
   * Filled by onProductDetailsResponse with three meanings: a key mapped to details means the
   * product can be bought, a key mapped to null means the store reported it unavailable, and a
   * missing key means it was never fetched. makePurchase picks its error code from these cases.
   */
  HashMap<String, ProductDetails> mProductsInfo;
  boolean mIsEnabled;
  /**
   * Product of the purchase started by makePurchase, used by onPurchasesUpdated when the result
   * carries no product ID; it is cleared there and on connect or release.
   */
  String mPurchaseProductID;
  /**
   * Used to name the product in the result when the details response returns no entries; only one
   * ID is kept, so overlapping requests share it.
   */
  String mGetInfoProductID; //for getting info
  /**
   * Passed back unchanged in every call to the native send methods.
   */
  long mCallbackAddr;
  
  public AndroidInAppBilling(Activity activity, Context context, String appPublicKey, long callbackAddr)
  {
    mCallbackAddr = callbackAddr;
    mActivity = activity;
    mProductsInfo = new HashMap<String, ProductDetails>();
    mPurchaseProductID = "";
    mGetInfoProductID = ""; 
    
    //make sure only enabled in official RiffTrax Android release
    mIsEnabled = context.getPackageName().equals(RIFFTRAX_ANDROID_APP_ID);

    // connectToStore only begins an asynchronous connection, so the client may not be ready when
    // the constructor returns.
    if (mIsEnabled)
      connectToStore();
  }

  /**
   * Ends the connection and clears the cached product details, but only when billing was enabled
   * at construction.
   */
  public void onDestroy()
  {
    if (mIsEnabled)
      releaseStore();
  }
  
  /**
   * Keeps a client that is already ready; one that exists but is not ready is released and rebuilt
   * rather than reconnected. The request IDs are cleared so results on the new client are not
   * matched to products from the old one.
   */
  void connectToStore()
  {
    if (mStore != null)
    {
      if (mStore.isReady())
      {
        Log.w(TAG, "billing client already connected");
        return;
      }
      else
        releaseStore(); 
    }

    Log.i(TAG, "connect to store");

    mPurchaseProductID = "";
    mGetInfoProductID = "";
    
    // enablePendingPurchases lets onPurchasesUpdated receive PENDING purchases, which it leaves
    // unreported until they become PURCHASED.
    mStore = BillingClient.newBuilder(mActivity)
      .setListener(this)
      .enablePendingPurchases()
      .build();
    
    // Asynchronous: the outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected.
    mStore.startConnection(this);
  }

  /**
   * Clearing the cache means that after a reconnect each product must be fetched again, or
   * makePurchase reports INTERNAL_STATE_ERROR for it.
   */
  void releaseStore()
  {
    Log.i(TAG, "release billing client");

    mPurchaseProductID = "";
    mGetInfoProductID = "";
    
    mProductsInfo.clear();

    if (mStore != null)
    {
      mStore.endConnection();
      mStore = null;
    }
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult)
  {
    if (billingResult.getResponseCode() == BillingResponseCode.OK)
    {
      Log.i(TAG, "billing client is ready");
    }
    else
    {
      Log.e(TAG, "billing client setup failed: " + billingResult.getDebugMessage());
      // Leaves mStore null, so a later appBecameActive call starts a new connection.
      releaseStore();
    }
  }

  @Override
  public void onBillingServiceDisconnected()
  {
    // Drops the old client, its cached details and any request IDs in flight, then starts a fresh
    // connection.
    releaseStore();
    connectToStore();
  }
  
  public void appBecameActive()
  {
    // Only reconnects when there is no client at all, such as after a failed setup or a release.
    if (mStore == null)
      connectToStore();
  }
  
  /**
   * Queries one in-app product; the result is reported later from onProductDetailsResponse. When
   * billing is disabled nothing is reported, while a missing or unready client reports
   * SERVICE_UNAVAILABLE at once.
   */
  public void getProductInfo(String productID)
  {
    if (!mIsEnabled)
    {
      Log.w(TAG, "purchasing is not available, cannot get info");
      return;
    }
    else if (mStore == null || !mStore.isReady())
    {
      Log.e(TAG, "billing client not set up");
      sendProductInfoResults(productID, "", SERVICE_UNAVAILABLE, mCallbackAddr);
      return;
    }

    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
      .setProductId(productID)
      .setProductType(BillingClient.ProductType.INAPP)
      .build();

    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
      .setProductList(Arrays.asList(product))
      .build();
    
    Log.i(TAG, "getProductInfo: " + productID);
    
    mGetInfoProductID = productID;

    mStore.queryProductDetailsAsync(params, this);      
  }

  /**
   * Expects exactly one entry. The ID comes from the returned details and falls back to
   * mGetInfoProductID when the list is null or empty. Success needs one-time purchase details with
   * a non-empty formatted price; only then is the entry cached and NO_ERROR sent with that price.
   */
  @Override
  public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)  
  {
    int resultCode = billingResult.getResponseCode();
    int numResults = productDetailsList != null ? productDetailsList.size() : 0;
    ProductDetails productDetails = numResults > 0 ? productDetailsList.get(0) : null;
    String productID = productDetails != null ? productDetails.getProductId() : mGetInfoProductID;
    
    if (numResults != 1)
      Log.w(TAG, "unexpected number of product entries: " + numResults);

    if (resultCode == BillingResponseCode.OK && productDetails != null)
    {
      ProductDetails.OneTimePurchaseOfferDetails info = productDetails.getOneTimePurchaseOfferDetails();
      if (info == null)
      {
        Log.e(TAG, "unsupported product, missing one-time-purchase details: " + productID);
        sendProductInfoResults(productID, "", INVALID_DATA, mCallbackAddr);
        return;
      }

      String price = info.getFormattedPrice();
      if (price == null || price.isEmpty())
      {
        Log.e(TAG, "missing price for product: " + productID);
        sendProductInfoResults(productID, "", INVALID_DATA, mCallbackAddr);        
        return;
      }
      
      // This cache entry is what lets makePurchase launch a purchase for this product.
      mProductsInfo.put(productID, productDetails);

      sendProductInfoResults(productID, price, NO_ERROR, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.ITEM_UNAVAILABLE)
    {
      // The null entry stored below marks the product as known to be missing, so makePurchase
      // reports PRODUCT_NOT_FOUND instead of INTERNAL_STATE_ERROR.
      Log.w(TAG, "product \"" + productID + "\" not found in store");
      
      //keep track of irretrievable products
      mProductsInfo.put(productID, null);

      sendProductInfoResults(productID, "", PRODUCT_NOT_FOUND, mCallbackAddr);
    }
    else
    {
      // Any other code, including OK with an empty or null list, is reported as INVALID_DATA.
      Log.e(TAG, "failed to get info for product: " + productID + " code=" + resultCode);
      sendProductInfoResults(productID, "", INVALID_DATA, mCallbackAddr);        
    }
  }

  /**
   * Launches the store's purchase screen for a product whose details were cached by
   * getProductInfo; the outcome arrives in onPurchasesUpdated.
   */
  public void makePurchase(String productID)
  {
    if (!mIsEnabled)
    {
      Log.w(TAG, "purchasing is not available, cannot make purchase");
      return;
    }
    else if (mStore == null || !mStore.isReady())
    {
      Log.e(TAG, "billing client not set up");
      sendPurchaseResults(productID, "", "", SERVICE_UNAVAILABLE, mCallbackAddr);
      return;
    }

    ProductDetails productDetails = mProductsInfo.get(productID);
    // A key present with a null value means the store reported the product unavailable; an absent
    // key means its info was never fetched.
    if (productDetails == null)
    {
      if (mProductsInfo.containsKey(productID))
      {
        Log.e(TAG, "product \"" + productID + "\" was not found in the store");
        sendPurchaseResults(productID, "", "", PRODUCT_NOT_FOUND, mCallbackAddr);
      }
      else
      {
        Log.e(TAG, "purchase manager contains no info for product: " + productID); 
        sendPurchaseResults(productID, "", "", INTERNAL_STATE_ERROR, mCallbackAddr);
      }
      return;
    }

    Log.i(TAG, "makePurchase: " + productID);
    
    // Kept so onPurchasesUpdated can still name the product when the result carries no purchase.
    mPurchaseProductID = productID;

    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
      .setProductDetails(productDetails)
      .build();

    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(Arrays.asList(productDetailsParams))
      .build();
    
    mStore.launchBillingFlow(mActivity, flowParams);
  }

  /**
   * Maps the store's response code to a status for native code, using only the first purchase and
   * its first product ID. ITEM_ALREADY_OWNED with a known ID counts as success but sends no order
   * ID or token. OK with PURCHASED goes through finalizePurchase, which sends the order and token,
   * while PENDING sends nothing yet.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList)
  {
    int resultCode = billingResult.getResponseCode();
    int numResults = purchaseList != null ? purchaseList.size() : 0;
    Purchase purchase = numResults > 0 ? purchaseList.get(0) : null;
    List<String> productIDs = purchase != null ? purchase.getProducts() : new ArrayList<String>();
    String productID = productIDs.size() > 0 ? productIDs.get(0) : "";
     
    if (productIDs.size() > 1)
      Log.e(TAG, "multiple product IDs in purchase: " + String.join(", ", productIDs));

    // Example: with a null purchase list, numResults is 0, purchase is null and productIDs is
    // empty, so the ID saved by makePurchase is reported and then cleared.
    if (productID.isEmpty())
    {
      productID = mPurchaseProductID;
      mPurchaseProductID = "";
    }

    if (numResults > 1)
      Log.w(TAG, "extra purchase entries: " + (numResults-1));

    if (resultCode == BillingResponseCode.USER_CANCELED)
    {
      Log.i(TAG, "user cancelled purchase: " + productID);

      sendPurchaseResults(productID, "", "", PURCHASE_CANCELLED, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.ITEM_UNAVAILABLE)
    {
      Log.e(TAG, "product not found: " + productID);

      sendPurchaseResults(productID, "", "", PRODUCT_NOT_FOUND, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.SERVICE_DISCONNECTED)
    {
      Log.e(TAG, "billing service was disconnected: " + productID);
      sendPurchaseResults(productID, "", "", SERVICE_UNAVAILABLE, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.SERVICE_UNAVAILABLE)
    {
      Log.e(TAG, "billing service is not available: " + productID);
      sendPurchaseResults(productID, "", "", SERVICE_UNAVAILABLE, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.ERROR)
    {
      Log.w(TAG, "purchase failed: " + productID);

      sendPurchaseResults(productID, "", "", PURCHASE_FAILED, mCallbackAddr);
    }
    else if (resultCode == BillingResponseCode.ITEM_ALREADY_OWNED)
    {
      // Empty when the result carried no purchase and no ID was saved by makePurchase.
      if (productID.isEmpty())
      {
        Log.e(TAG, "missing product ID for already owned purchase");

        sendPurchaseResults(productID, "", "", INTERNAL_STATE_ERROR, mCallbackAddr);
      }
      else
      {
        Log.i(TAG, "product already owned: " + productID);

        sendPurchaseResults(productID, "", "", NO_ERROR, mCallbackAddr);
      }
    }
    else if (resultCode == BillingResponseCode.OK)
    {
      if (purchase == null)
      {
        Log.e(TAG, "missing successful purchase info");

        sendPurchaseResults(productID, "", "", INTERNAL_STATE_ERROR, mCallbackAddr);
      }
      else
      {
        int state = purchase.getPurchaseState();

        if (state == Purchase.PurchaseState.PURCHASED)
        {
          Log.i(TAG, "purchase succeeded: " + productID);
          finalizePurchase(purchase);
        }
        else if (state == Purchase.PurchaseState.PENDING)
        {
          Log.w(TAG, "purchase pending: " + productID);

          //don't change product's state until it has fully purchased
        }
        else
        {
          Log.e(TAG, "invalid purchase state=" + state + " for product: " + productID);

          sendPurchaseResults(productID, "", "", UNKNOWN_ERROR, mCallbackAddr);
        }
      }
    }
    else
    {
      Log.e(TAG, "purchase failed for \"" + productID + "\" with code=" + resultCode + " message=" + billingResult.getDebugMessage());

      sendPurchaseResults(productID, "", "", UNKNOWN_ERROR, mCallbackAddr);
    }
  }

  /**
   * Sends NO_ERROR with the order ID and the purchase token as the receipt, then acknowledges the
   * purchase if it is not yet acknowledged. If the client is not ready, it sends
   * INTERNAL_STATE_ERROR and does not acknowledge.
   */
  void finalizePurchase(Purchase purchase)
  {
    String productID = purchase.getProducts().get(0);

    if (mStore == null || !mStore.isReady())
    {
      Log.e(TAG, "billing client not set up");
      sendPurchaseResults(productID, "", "", INTERNAL_STATE_ERROR, mCallbackAddr);
      return;
    }

    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
    {
      sendPurchaseResults(productID, purchase.getOrderId(), purchase.getPurchaseToken(), NO_ERROR, mCallbackAddr);

      // Play refunds purchases that stay unacknowledged for a few days, so each newly completed
      // purchase is acknowledged here.
      if (!purchase.isAcknowledged())
      {
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken())
        .build();

        mStore.acknowledgePurchase(acknowledgeParams, this);
      }
    }
    else
    {
      Log.e(TAG, "product not actually purchased: " + productID);
    }
  }

  /**
   * Only logs the outcome; native code already received NO_ERROR from finalizePurchase, whatever
   * the acknowledgement result.
   */
  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult)
  {
    if (billingResult.getResponseCode() == BillingResponseCode.OK)
    {
      Log.i(TAG, "purchase acknowledged");
    }
    else
    {
      Log.e(TAG, "acknowledge purchase failed, code=" + billingResult.getResponseCode() + " message=" + billingResult.getDebugMessage());
    }
  }
  
  /**
   * Implemented in native code; priceInfo is the store's formatted price on success and empty
   * otherwise.
   */
  public native static int sendProductInfoResults(String theProductID, String priceInfo, int status, long callbackAddr);
  /**
   * theReceipt carries the purchase token; the order ID and token are empty except when
   * finalizePurchase reports a completed purchase.
   */
  public native static int sendPurchaseResults(String theProductID, String theOrderID, String theReceipt, int status, long callbackAddr);
}
