/*
 * The start runner: the host's part, played under Robolectric. It starts the manifest's
 * Application and launcher Activity with the engine stand-in, then plays the Lua side from the
 * event file named by -Devents (one line each):
 *   KEY<TAB>PARAMETER          a Lua event, delivered as the engine does
 *   native NAME                an engine by-name call of com.lanveria.made.LuaEvent.NAME()
 *   start CLASS<TAB>JSON       Android starting that Activity by explicit Intent
 *   broadcast ACTION<TAB>JSON  Android sending a broadcast
 *   back                       the back key
 *   alarms                     every scheduled alarm going off
 *   grant PERMISSION           the user granting a permission
 * ${KEY} in a line stands for the engine's Sys value KEY (e.g. its storage folders). Pictures
 * asked of the system's picker or camera are answered with a plain picture.
 * After each line it lets the main looper and the worker threads settle, prints every call that
 * reached Lua, the Dict answer Lua reads back, the alarms set and the notifications posted, and
 * writes a PNG of the windows to target/screens/ (or -Dscreens). It holds no project logic.
 */
package com.lanveria.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;


import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {
    private final List<Activity> activities = new ArrayList<>();
    private int printed;
    private final java.util.Set<String> shown = new java.util.HashSet<>();
    private int step;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device has free room on its external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch(launch);
        settle();
        report("launch");
        String events = System.getProperty("events", "");
        if (events.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(events).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            Matcher sys = Pattern.compile("\\$\\{(\\w+)}").matcher(line);
            StringBuffer expanded = new StringBuffer();
            while (sys.find()) {
                sys.appendReplacement(expanded, Matcher.quoteReplacement(Sys.getString(sys.group(1))));
            }
            line = sys.appendTail(expanded).toString();
            String[] parts = line.split("\t", 2);
            String word = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            if (word.startsWith("native ")) {
                AppActivity.callNative(word.substring(7).trim());
            } else if (word.startsWith("start ")) {
                Intent intent = new Intent().setClassName(context, word.substring(6).trim());
                putExtras(intent, rest);
                launch(intent);
            } else if (word.startsWith("broadcast ")) {
                Intent intent = new Intent(word.substring(10).trim()).setPackage(context.getPackageName());
                putExtras(intent, rest);
                context.sendBroadcast(intent);
            } else if (word.equals("alarms")) {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    alarms.fireAlarm(alarm);
                }
            } else if (word.startsWith("grant ")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(word.substring(6).trim());
            } else if (word.equals("back")) {
                Activity top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                ((AppActivity) AppActivity.getInstance()).postLuaEvent(word, parts.length > 1 ? rest : null);
            }
            settle();
            if (!word.contains(" ") && !word.equals("back") && Dict.getString(word, word + "_result") != null) {
                System.out.println("  Dict " + word + "_result = " + Dict.getString(word, word + "_result"));
            }
            report(word.replaceAll("[^A-Za-z0-9_]", "_"));
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private static void putExtras(Intent intent, String json) throws Exception {
        if (json.trim().isEmpty()) {
            return;
        }
        JSONObject extras = new JSONObject(json);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    /** Android's part after a step: activities started by explicit intent run, results go back. */
    private void startRequested() throws Exception {
        List<Activity> callers = new ArrayList<>(activities);
        Collections.reverse(callers);
        for (Activity caller : callers) {
            Intent next = shadowOf(caller).peekNextStartedActivity();
            if (next == null) {
                continue;
            }
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
            shadowOf(caller).getNextStartedActivity();
            Intent started = forResult != null ? forResult.intent : next;
            System.out.println("  started " + started);
            if (forResult != null && started.getComponent() == null) {
                answerPicture(caller, started);
                continue;
            }
            if (started.getComponent() == null || caller.getPackageManager().resolveActivity(started, 0) == null) {
                continue;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            activities.add(activity);
            if (forResult != null && activity.isFinishing()) {
                shadowOf(caller).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }

    /** The system's picture picker and camera: they answer with a picture. */
    private static void answerPicture(Activity caller, Intent request) throws Exception {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(60, 120, 200));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            try (OutputStream out = caller.getContentResolver().openOutputStream(
                    (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(caller).receiveResult(request, Activity.RESULT_OK, null);
        } else if (Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction()) || Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            File file = new File(caller.getCacheDir(), "picked.png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 10; i++) {
            int before = Sys.calls.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startRequested();
            CountDownLatch lua = new CountDownLatch(1);
            if (AppActivity.getInstance() != null) {
                AppActivity.getInstance().runOnLuaThread(lua::countDown);
                lua.await(10, TimeUnit.SECONDS);
            }
            Thread.sleep(50);
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && poolIdle() && Sys.calls.size() == before;
            quiet = idle ? quiet + 1 : 0;
        }
        for (Activity activity : activities) {
            if (activity.isFinishing() && shadowOf(activity).getResultIntent() != null) {
                System.out.println("  " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode()
                        + " " + shadowOf(activity).getResultIntent().getExtras());
            }
        }
    }

    private static boolean poolIdle() {
        try {
            Class<?> pool = Class.forName("com.lanveria.handler.HandleThreadPool");
            Field instance = pool.getDeclaredField("instance");
            instance.setAccessible(true);
            Object object = instance.get(null);
            if (object == null) {
                return true;
            }
            Field service = pool.getDeclaredField("executorService");
            service.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) service.get(object);
            return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private void report(String name) throws Exception {
        while (printed < Sys.calls.size()) {
            System.out.println("  lua: " + Sys.calls.get(printed++));
        }
        Context context = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            String line = "  alarm: " + shadowOf(alarm.operation).getSavedIntent() + " at " + new java.util.Date(alarm.getTriggerAtMs());
            if (shown.add(line)) {
                System.out.println(line);
            }
        }
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (shown.add("notification " + System.identityHashCode(notification))) {
                System.out.println("  notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " | " + notification.extras.get(Notification.EXTRA_TEXT));
            }
        }
        screen(String.format("%02d-%s", step++, name));
    }

    /** Draws the top activity's windows, bottom to top, where the window manager placed them. */
    @SuppressWarnings("unchecked")
    private void screen(String name) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object manager = global.getMethod("getInstance").invoke(null);
        Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) field.get(manager));
        roots.sort(Comparator.comparing(root -> !(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        View base = top().getWindow().getDecorView();
        if (base.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight());
        Object activityToken = ((WindowManager.LayoutParams) base.getLayoutParams()).token;
        for (View root : roots) {
            if (root.getWidth() == 0 || root.getVisibility() != View.VISIBLE
                    || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // only the top activity's windows: its own, its dialogs and its popups
            if (lp.token != activityToken && lp.token != base.getWindowToken()) {
                continue;
            }
            Rect place = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity,
                    root.getWidth(), root.getHeight(), screen, lp.x, lp.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
