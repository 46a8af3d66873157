/*
 * Runs as a started service whose intent action carries a command and a caption separated by '|'.
 * A "start" command creates a low-importance notification channel on API 26 and later, builds an
 * ongoing notification that brings the app's activity back to the front when tapped, and promotes
 * the service to the foreground with it. A "stop" command removes that notification and stops the
 * service, while unknown commands are only logged. Every path returns START_STICKY, so the system
 * may restart the service with a null intent, which the missing-action branch handles. Binding is
 * not supported.
 */
package common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.rifftrax.android.R;

public class ForegroundService extends Service {
  /**
   * Used as the channel name, the notification title and the ticker prefix.
   */
  public final static String APP_NAME = "RiffTrax Sync";
  public final static String STATUS_NOTIFICATION_CHANNEL_ID = "RiffTrax_status_channel";
  /**
   * Passed to startForeground as the ID of the service's notification.
   */
  public final static int SERVICE_NOTIFICATION_ID = 101;

  private final static String TAG = "RiffTrax_ForegroundService";

  private final static int ACTION_COLOR = Color.parseColor("#349dfb");
  /**
   * Notification channels exist only from API 26; before that the builder is created without a
   * channel ID.
   */
  private static boolean mUseNotificationChannel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent != null ? intent.getAction() : null;

    // A sticky restart delivers a null intent, which ends up here and keeps the service sticky.
    if (action == null)
    {
      Log.w(TAG, "foreground service missing action, START_STICKY");
      return START_STICKY;
    }

    // action has the form "command|caption"
    String[] words = action.split("\\|");
    String cmd = words[0];
    // Example: "start|Syncing" gives cmd "start" and caption "Syncing", while "stop" alone gives
    // an empty caption.
    String caption = words.length > 1 ? words[1] : "";

    if (cmd.equals("start"))
    {
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // Creating a channel that already exists with the same settings has no effect, so this runs
      // on every start.
      if (mUseNotificationChannel)
        manager.createNotificationChannel(new NotificationChannel(STATUS_NOTIFICATION_CHANNEL_ID, APP_NAME, NotificationManager.IMPORTANCE_LOW));

      // Intent that brings the app's activity back to the front
      Intent showTaskIntent = new Intent(this, RiffTraxActivity.class);
      showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showTaskIntent, PendingIntent.FLAG_IMMUTABLE);

      Notification.Builder builder = (mUseNotificationChannel ? new Notification.Builder(this, STATUS_NOTIFICATION_CHANNEL_ID) : new Notification.Builder(this))
        .setContentTitle(APP_NAME)
        .setContentText(caption)
        .setTicker(APP_NAME + " " + caption)
        .setContentIntent(contentIntent)
        .setOngoing(true);

      // setSmallIcon with an Icon object needs API 23 and setColor needs API 21; older versions
      // fall back to the app's launcher icon without a color.
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
      {
        builder.setSmallIcon(Icon.createWithResource(getApplicationContext(), R.drawable.notif_icon));
        builder.setColor(ACTION_COLOR);
      }
      else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
      {
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setColor(ACTION_COLOR);
      }
      else
      {
        builder.setSmallIcon(getApplicationInfo().icon);
      }

      Log.i(TAG, "start foreground service: " + caption);

      // A service started with startForegroundService must call this soon after starting, or the
      // system stops the app.
      startForeground(SERVICE_NOTIFICATION_ID, builder.build());
    }
    else if (cmd.equals("stop"))
    {
      Log.i(TAG, "stop foreground service: " + caption);

      // Passing true also removes the notification.
      stopForeground(true);
      stopSelf();
    }
    else
    {
      Log.e(TAG, "unknown service intent action: " + action);
    }

    return START_STICKY;
  }

  /**
   * Returning null means clients cannot bind, so the service is driven only by start intents.
   */
  @Override public IBinder onBind(Intent intent)
  {
    return null;
  }
}
