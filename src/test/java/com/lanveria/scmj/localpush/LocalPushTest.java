/*
 * Checks local push scheduling. Lua's setLocalPush arms AlarmManager alarms whose firing posts
 * notifications. A daily push is re-armed when it fires, replaced when an older registration is
 * sent, and armed again by BOOT_COMPLETED. Cancelling, and a broadcast with no activity, are
 * covered as well. Alarms are read and fired through ShadowAlarmManager, and the helpers poll the
 * main looper because the work passes through other threads. setUp clears the singletons so that
 * each test binds to its own application.
 */
package com.lanveria.scmj.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.entity.common.utils.DateUtil;
import com.lanveria.scmj.Game;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * The action expected on one-off alarms; it is also sent directly to reach the receiver from a
     * cold process.
     */
    private static final String MATCH_START = "com.lanveria.scmj.localpush.MATCH_START";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons keep the Context of an earlier test's application
        for (Class<?> type : new Class<?>[] {LocalPushManager.class, LocalPushSettings.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void onceAlarmFiresAndPostsTitleAndContent() throws Exception {
        // The activity must exist because lua() posts through AppActivity.getInstance().
        Robolectric.buildActivity(Game.class).setup();
        // Taken before the request, so delayTime 90 must land the trigger within [90 s, 100 s)
        // after it.
        long before = System.currentTimeMillis();
        lua("setLocalPush", "{\"once\":1,\"delayTime\":90,\"title\":\"比赛提醒\",\"content\":\"比赛5分钟后开始\"}");

        ScheduledAlarm alarm = awaitAlarms(1).get(0);
        assertTrue(alarm.getTriggerAtMs() - before >= 90_000 && alarm.getTriggerAtMs() - before < 100_000);
        // getSavedIntent reads the intent wrapped in the alarm's PendingIntent.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MATCH_START, sent.getAction());
        assertEquals(LocalPushReceiver.class.getName(), sent.getComponent().getClassName());

        // fireAlarm sends the alarm's PendingIntent, as the system would at the trigger time.
        alarms().fireAlarm(alarm);
        Notification notification = awaitNotification();
        assertEquals("比赛提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("比赛5分钟后开始", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dailyPushArmedRearmedOnFireReplacedAndRearmedAtBoot() throws Exception {
        Robolectric.buildActivity(Game.class).setup();
        // Cut to whole seconds because mtime goes in seconds; for example, 1234567 ms becomes
        // 1234000 ms and mtime 1234.
        long regTime = System.currentTimeMillis() / 1000 * 1000;
        lua("setLocalPush", "{\"isRegister\":1,\"mtime\":" + regTime / 1000 + ",\"mid\":7}");

        // a new user: the first slot of the day after registration, 12:20
        long firstSlot = DateUtil.toTimeStamp(DateUtil.getDateString(
                DateUtil.getAfterDay(DateUtil.setCalendar(new Date(regTime))).getTime()) + " 12:20:00");
        // The first alarm carries START_PUSH and must trigger within 10 s after 12:20 on the day
        // after registration.
        ScheduledAlarm alarm = awaitAlarms(1).get(0);
        assertEquals(LocalPushConstant.START_PUSH, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(alarm.getTriggerAtMs() - firstSlot >= 0 && alarm.getTriggerAtMs() - firstSlot < 10_000);

        // the alarm posts a tip under the app's name and arms the next one
        alarms().fireAlarm(alarm);
        Notification notification = awaitNotification();
        assertEquals(app.getString(com.lanveria.scmj.R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(Arrays.asList(LocalPushConstant.TIPS).contains(
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        // After firing, exactly one alarm is scheduled again: the next one.
        assertEquals(1, awaitAlarms(1).size());

        // a registration 10 days ago (isRegister 0): the armed alarm gives way to 21:00 two days on
        long oldReg = regTime - 10 * 24 * 3600 * 1000L;
        lua("setLocalPush", "{\"isRegister\":0,\"mtime\":" + oldReg / 1000 + ",\"mid\":7}");
        // The target is counted from today, not from registration: two days ahead at 21:00.
        Calendar day = DateUtil.getAfterDay(DateUtil.setCalendar(new Date()), 2);
        long periodic = DateUtil.toTimeStamp(DateUtil.getDateString(day.getTime()) + " 21:00:00");
        awaitTrigger(periodic);
        // Still one alarm, so the new slot replaced the armed one rather than being added to it.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // a reboot drops the alarm; BOOT_COMPLETED arms the stored user again
        alarms().getNextScheduledAlarm();
        assertEquals(0, alarms().getScheduledAlarms().size());
        // No setLocalPush is sent here, so the 21:00 slot must come from the user stored by the
        // earlier call.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        awaitTrigger(periodic);
    }

    @Test
    public void cancelAlarmRemovesTheArmedPush() throws Exception {
        // No activity is launched; addPush arms its alarm before returning, so the count is
        // checked without polling.
        LocalPushManager manager = LocalPushManager.getInstance(app);
        manager.addPush(3, 1, System.currentTimeMillis(), System.currentTimeMillis());
        assertEquals(1, alarms().getScheduledAlarms().size());

        manager.cancelAlarm();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void pushFromAColdProcessGoesToAnExistingChannel() throws Exception {
        // Sent with no Game launched, as an alarm reaches a process with no activity. The
        // notification's channel must already be registered.
        app.sendBroadcast(new Intent(MATCH_START).setPackage(app.getPackageName())
                .putExtra("title", "t").putExtra("content", "c"));
        Notification notification = awaitNotification();
        assertNotNull(notifications().getNotificationChannel(notification.getChannelId()));
    }

    /**
     * Posts without waiting; callers poll for the effect.
     */
    private static void lua(String key, String parm) {
        ((AppActivity) AppActivity.getInstance()).postLuaEvent(key, parm);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Lets the Lua thread, the worker pool and the main looper run until the alarms are set. */
    private List<ScheduledAlarm> awaitAlarms(int count) throws InterruptedException {
        for (int i = 0; i < 250 && alarms().getScheduledAlarms().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, alarms().getScheduledAlarms().size());
        return alarms().getScheduledAlarms();
    }

    /**
     * Peeks at the next alarm each round and accepts a trigger from the target up to 10 s after
     * it. After 250 rounds at 20 ms, it throws with the scheduled list in the message.
     */
    private void awaitTrigger(long triggerAtMs) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ScheduledAlarm next = alarms().peekNextScheduledAlarm();
            if (next != null && next.getTriggerAtMs() - triggerAtMs >= 0 && next.getTriggerAtMs() - triggerAtMs < 10_000) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no alarm at " + new Date(triggerAtMs) + ": " + alarms().getScheduledAlarms());
    }

    /**
     * Returns the first notification posted. If none arrives, get(0) throws
     * IndexOutOfBoundsException instead of an assertion failure.
     */
    private Notification awaitNotification() throws InterruptedException {
        for (int i = 0; i < 250 && shadowOf(notifications()).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(notifications()).getAllNotifications().get(0);
    }
}
