/*
 * Checks ForegroundService under Robolectric by sending intents whose action packs a command and
 * the notification text, split at '|'. start must put the service in the foreground with a
 * notification that reopens RiffTraxActivity, and stop must leave the foreground and stop the
 * service. An intent with no action must return START_STICKY, and an unknown command must be
 * logged without showing a notification.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
  @Test public void startGoesForegroundAndStopLeavesIt() {
    // create() is followed by a start command with flags 0 and start id 1, as the system would
    // deliver it.
    ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, new Intent("start|Syncing 3 files")).create().startCommand(0, 1);
    ShadowService service = shadowOf(controller.get());
    Notification notification = service.getLastForegroundNotification();
    assertEquals(ForegroundService.SERVICE_NOTIFICATION_ID, service.getLastForegroundNotificationId());
    assertEquals(ForegroundService.APP_NAME, notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Syncing 3 files", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(ForegroundService.STATUS_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
    // The channel must also be registered with NotificationManager, not just named on the
    // notification.
    assertNotNull(controller.get().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(RiffTraxActivity.class.getName(), open.getComponent().getClassName());
    // Comparing getFlags for equality means no other intent flag may be added.
    assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, open.getFlags());

    // withIntent reuses the same service instance, so stop acts on the service that was started.
    controller.withIntent(new Intent("stop|Synced")).startCommand(0, 2);
    assertTrue(service.isForegroundStopped());
    assertTrue(service.isStoppedBySelf());
  }

  @Test public void noActionIsStickyAndAnUnknownCommandIsLogged() {
    ForegroundService service = Robolectric.setupService(ForegroundService.class);
    assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
    service.onStartCommand(new Intent("pause|Sync"), 0, 2);
    assertNull(shadowOf(service).getLastForegroundNotification());
    assertTrue(ShadowLog.getLogsForTag("RiffTrax_ForegroundService").stream().anyMatch(log -> log.msg.contains("pause|Sync")));
  }
}
