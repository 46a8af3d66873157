/*
 * Checks RiffTraxActivity's two helpers under Robolectric. Billing must connect at startup and let
 * go at destroy. The AndroidSystem methods must read airplane mode from Settings.Global, report
 * Bluetooth audio only with an A2DP output, and vibrate for 500 ms.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class RiffTraxActivityTest {
  /**
   * JUnit makes a new test object for each method, so each test gets a freshly set-up activity
   * that has already run onCreate and onResume.
   */
  final ActivityController<RiffTraxActivity> mController = Robolectric.buildActivity(RiffTraxActivity.class).setup();
  final RiffTraxActivity mApp = mController.get();

  @Test public void startConnectsTheStoreAndDestroyReleasesIt() {
    assertEquals("com.rifftrax.android", mApp.getPackageName());
    BillingClient store = mApp.mBilling.mStore;
    assertTrue(store.isReady());

    // Destroy must both null the bridge's field and end the old client's connection, which the
    // stub shows as isReady turning false.
    mController.pause().stop().destroy();
    assertNull(mApp.mBilling.mStore);
    assertFalse(store.isReady());
  }

  @Test public void airplaneModeFollowsTheGlobalSetting() {
    Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    assertTrue(mApp.mSystem.isAirplaneModeOn());
    Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    assertFalse(mApp.mSystem.isAirplaneModeOn());
  }

  @Test public void bluetoothAudioOnlyWithAnA2dpOutput() {
    AudioManager audio = mApp.getSystemService(AudioManager.class);
    // With only a built-in speaker listed there is no Bluetooth audio; adding an A2DP device flips
    // the answer.
    shadowOf(audio).setOutputDevices(Arrays.asList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
    assertFalse(mApp.mSystem.usingBluetoothAudio());
    shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build(), false);
    assertTrue(mApp.mSystem.usingBluetoothAudio());
  }

  @Test public void vibratesFor500Milliseconds() {
    mApp.mSystem.vibrateDevice();
    assertEquals(500, shadowOf(mApp.getSystemService(Vibrator.class)).getMilliseconds());
  }
}
