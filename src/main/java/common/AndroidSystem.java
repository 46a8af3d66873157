/*
 * Gives the app three device checks and actions through a stored Activity and Context: whether
 * airplane mode is on, whether a Bluetooth A2DP audio output is present, and a short vibration.
 * The audio and vibrator services are fetched once in the constructor and reused. Each method
 * checks the SDK level and uses the newer platform call where it exists, falling back to the older
 * call otherwise.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

public class AndroidSystem {

  Activity mActivity;
  Context mContext;
  AudioManager mAudioMgr;
  Vibrator mVibrator;

  public AndroidSystem(Activity activity, Context context) {
    System.out.println("get audio manager");
    mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mActivity = activity;
    mContext = context;

    mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  /**
   * The setting moved from Settings.System to Settings.Global in API 17; an absent setting
   * defaults to 0 and reads as off.
   */
  public boolean isAirplaneModeOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    else
    {
      return Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
  }

  /**
   * On API 23 and later, returns true if any listed output device has the A2DP type; older
   * versions ask the audio manager directly.
   */
  public boolean usingBluetoothAudio() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      AudioDeviceInfo[] audioDevices = mAudioMgr.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
      for (AudioDeviceInfo devInfo : audioDevices) {
        if (devInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
          return true;
      }
      return false;
    }
    else
    {
      return mAudioMgr.isBluetoothA2dpOn();
    }
  }

  /**
   * Vibrates for 500 ms at the default amplitude; VibrationEffect exists only from API 26.
   */
  public void vibrateDevice()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      VibrationEffect effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
      mVibrator.vibrate(effect);
    }
    else
    {
      mVibrator.vibrate(500);
    }
  }
}
