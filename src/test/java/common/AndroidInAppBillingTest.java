/*
 * Runs AndroidInAppBilling inside a Robolectric RiffTraxActivity against the in-memory
 * BillingClient, and checks the reports that ShadowAndroidInAppBilling records. Each report is the
 * sent fields joined by '|', ending in the status number. Tests set the static store state, call
 * getProductInfo or makePurchase, then compare whole lists, so both the count and the order of
 * reports matter.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidInAppBillingTest {
  ActivityController<RiffTraxActivity> mController;
  AndroidInAppBilling mBilling;

  /**
   * The store and the recorded lists are static and can outlive a test, so they are emptied before
   * movie is stocked at $4.99 and the activity is built.
   */
  @Before public void startApp() {
    BillingClient.mProducts.clear();
    BillingClient.mOwned.clear();
    BillingClient.mPaidState = null;
    ShadowAndroidInAppBilling.mProductInfoResults.clear();
    ShadowAndroidInAppBilling.mPurchaseResults.clear();
    BillingClient.mProducts.put("movie", new ProductDetails("movie", "$4.99"));
    mController = Robolectric.buildActivity(RiffTraxActivity.class).setup();
    mBilling = mController.get().mBilling;
  }

  @Test public void productInfoReportsThePriceOrNotFound() {
    mBilling.getProductInfo("movie");
    mBilling.getProductInfo("short");
    // short is not in the store, so the stub answers ITEM_UNAVAILABLE with an empty list, and the
    // bridge reports no price and status 4.
    assertEquals(Arrays.asList("movie|$4.99|0", "short||4"), ShadowAndroidInAppBilling.mProductInfoResults);
  }

  @Test public void purchaseIsCancelledUnpaidAndAcknowledgedWhenPaid() {
    mBilling.getProductInfo("movie");
    mBilling.makePurchase("movie");
    BillingClient.mPaidState = Purchase.PurchaseState.PURCHASED;
    mBilling.makePurchase("movie");

    Purchase paid = BillingClient.mOwned.get("movie");
    // Order ids count the owned purchases, giving GPA.1 here, but tokens are random UUIDs, so both
    // are read back from the owned purchase.
    assertEquals(Arrays.asList("movie|||5", "movie|" + paid.getOrderId() + "|" + paid.getPurchaseToken() + "|0"), ShadowAndroidInAppBilling.mPurchaseResults);
    // The stub acknowledges only an owned purchase whose token matches, so the bridge must have
    // sent the paid purchase's token.
    assertTrue(paid.isAcknowledged());
  }

  @Test public void productWithoutOfferOrPriceIsInvalid() {
    BillingClient.mProducts.put("trailer", new ProductDetails("trailer", null));
    BillingClient.mProducts.put("extra", new ProductDetails("extra", ""));
    mBilling.getProductInfo("trailer");
    mBilling.getProductInfo("extra");
    assertEquals(Arrays.asList("trailer||3", "extra||3"), ShadowAndroidInAppBilling.mProductInfoResults);
  }

  @Test public void purchaseBranches() {
    mBilling.makePurchase("movie");        // no info asked yet
    mBilling.getProductInfo("short");
    mBilling.makePurchase("short");        // not in the store
    mBilling.getProductInfo("movie");
    BillingClient.mPaidState = Purchase.PurchaseState.PENDING;
    mBilling.makePurchase("movie");        // pending: nothing sent
    assertEquals(Arrays.asList("movie|||1", "short|||4"), ShadowAndroidInAppBilling.mPurchaseResults);

    BillingClient.mPaidState = Purchase.PurchaseState.PURCHASED;
    mBilling.makePurchase("movie");
    mBilling.makePurchase("movie");        // already owned
    // Entries 0 and 1 are the first two attempts and entry 2 is the paid one, so index 3 is the
    // repeat purchase.
    assertEquals("movie|||0", ShadowAndroidInAppBilling.mPurchaseResults.get(3));
  }

  @Test public void storeRecovers() {
    BillingClient lost = mBilling.mStore;
    mBilling.onBillingServiceDisconnected();
    assertNotSame(lost, mBilling.mStore);
    assertFalse(lost.isReady());
    assertTrue(mBilling.mStore.isReady());

    BillingClient.mSetupResponse = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
    // With setup refused, the bridge must drop its store, and both calls then report status 7.
    mBilling.onBillingServiceDisconnected();
    assertNull(mBilling.mStore);
    mBilling.getProductInfo("movie");
    mBilling.makePurchase("movie");
    assertEquals(Arrays.asList("movie||7"), ShadowAndroidInAppBilling.mProductInfoResults);
    assertEquals(Arrays.asList("movie|||7"), ShadowAndroidInAppBilling.mPurchaseResults);

    // mSetupResponse is static and startApp does not reset it, so it is restored here before the
    // resume reconnects.
    BillingClient.mSetupResponse = BillingClient.BillingResponseCode.OK;
    mController.pause().resume();
    assertTrue(mBilling.mStore.isReady());
  }
}
