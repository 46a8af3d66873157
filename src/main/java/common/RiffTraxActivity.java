/*
 * Creates an AndroidSystem and an AndroidInAppBilling in onCreate, notifies billing on each
 * resume, and shuts billing down in onDestroy before the Activity's own teardown runs.
 */
package common;

import android.app.Activity;
import android.os.Bundle;

public class RiffTraxActivity extends Activity {
  AndroidSystem mSystem;
  AndroidInAppBilling mBilling;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSystem = new AndroidSystem(this, this);
    mBilling = new AndroidInAppBilling(this, this, "", 0);
  }

  @Override protected void onResume() {
    super.onResume();
    mBilling.appBecameActive();
  }

  @Override protected void onDestroy() {
    mBilling.onDestroy();
    super.onDestroy();
  }
}
