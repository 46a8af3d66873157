// Stand-in for the app's native half, which is not in this repo: it receives AndroidInAppBilling's
// results through a Robolectric shadow of its native methods and records them for the run to read.
package common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidInAppBilling.class)
public class ShadowAndroidInAppBilling {
  public static final List<String> mProductInfoResults = new ArrayList<>();
  public static final List<String> mPurchaseResults = new ArrayList<>();

  @Implementation
  public static int sendProductInfoResults(String theProductID, String priceInfo, int status, long callbackAddr) {
    mProductInfoResults.add(theProductID + "|" + priceInfo + "|" + status);
    return 0;
  }

  @Implementation
  public static int sendPurchaseResults(String theProductID, String theOrderID, String theReceipt, int status, long callbackAddr) {
    mPurchaseResults.add(theProductID + "|" + theOrderID + "|" + theReceipt + "|" + status);
    return 0;
  }
}
