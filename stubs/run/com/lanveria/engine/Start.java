/*
 * The start runner: the host's part, played under Robolectric. It starts the manifest's
 * Application and launcher Activity with the engine stand-in, then plays the Lua side, the user
 * and the device from the event file named by -Devents (one line each):
 *   KEY<TAB>PARAMETER          a Lua event, delivered as the engine does
 *   native NAME                an engine by-name call of com.lanveria.made.LuaEvent.NAME()
 *   dict KEY<TAB>FIELD<TAB>VALUE  Lua writing a Dict value
 *   start CLASS<TAB>JSON       Android starting that Activity by explicit Intent
 *   open URI                   Android delivering a VIEW intent for URI to the app
 *   broadcast ACTION<TAB>JSON  Android sending a broadcast
 *   back                       the back key
 *   click TEXT                 the user tapping the view with that text or id name in the top window
 *   type ID<TAB>TEXT           the user typing into the field with that id name
 *   page loaded                the page in the top WebView finished loading
 *   page link URL              that page following a link
 *   page js NAME.METHOD<TAB>ARG...  its script calling a method of the JavaScript interface NAME
 *   alarms                     every scheduled alarm going off
 *   grant PERMISSION           the user granting a permission (and answering a pending request)
 *   deny PERMISSION            the user denying it
 *   install PACKAGE<TAB>ACTIVITY...  another app on the device, with those activities (each resolving an
 *                              explicit Intent by its name); uninstall PACKAGE removes it
 *   home                       the user leaving the game (pause, stop); return: coming back
 *   recreate                   the system recreating the top activity in the same process
 *   network none|wifi|mobile|wifi-only  the device's connection changing, with Android's broadcast
 *                              (wifi-only: on Wi-Fi, a device with no mobile radio)
 *   contact NAME<TAB>NUMBER    a contact in the device's address book
 * A singleTask activity that runs already gets a start or open as a new intent. In JSON, a value
 * {"bytes":"TEXT"} is a byte[] extra. ${KEY} in a line stands for the engine's Sys value KEY (e.g.
 * its storage folders). -Dimsi (the SIM) and -Dchannel (manifest meta-data CHANNEL) are set before
 * the Application starts. Pictures asked of the system's picker or camera are answered with a
 * plain picture; the device reports its process memory and has a Settings app for app details.
 * Its radio has no mobile service: each SMS that the program sends is printed (sms: TO TEXT) and
 * answered RESULT_ERROR_NO_SERVICE through its sent PendingIntent, never RESULT_OK. Page js calls
 * reach only the @JavascriptInterface methods of the named object, as on a device.
 * After each line it lets the main looper, the worker threads and the threads started during the
 * line settle (bounded), prints every call that reached Lua, each Dict value written that is not
 * part of a printed call, the toasts shown, the alarms set, the notifications posted and each
 * finished activity's result, and writes a PNG of the windows to target/screens/ (or -Dscreens).
 * It holds no project logic.
 */
package com.lanveria.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays an Android device and its user around the game under Robolectric: run starts the launcher
 * activity, then turns each event line into a call on the engine, on Robolectric's shadows or on
 * the top activity's views. activities is kept as a stack of controllers, and top() takes the
 * newest one that is not finishing. After every line settle idles the main looper in 100 ms steps,
 * starts the activities asked for, and waits for the Lua thread, the pool and new threads; it
 * stops after ten quiet rounds in a row or after 400 rounds. report then prints only what is new,
 * using the counters printed, written and toasts and the set shown, and screen saves the top
 * activity's windows as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w640dp-h360dp-land", shadows = {Start.ProcessMemory.class, Start.Radio.class})
public class Start {
    /** The device's address book: name and number of each contact. */
    public static final List<String[]> contacts = new CopyOnWriteArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int printed;
    private int written;
    private int toasts;
    private final Set<String> shown = new HashSet<>();
    /** The threads that ran before the current line. */
    private Set<Thread> threads;
    private int step;

    @Test
    public void run() throws Exception {
        // The device before the app starts: its SIM and the build's channel.
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback((app, stage) -> {
            if (stage != ApplicationStage.PRE_ON_CREATE) {
                return;
            }
            if (!System.getProperty("imsi", "").isEmpty()) {
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(System.getProperty("imsi"));
            }
            if (!System.getProperty("channel", "").isEmpty()) {
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                        .applicationInfo.metaData.putString("CHANNEL", System.getProperty("channel"));
            }
        });
        threads = Thread.getAllStackTraces().keySet();
        Context context = RuntimeEnvironment.getApplication();
        // The device has free room on its external storage, a Settings app and an address book.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)), app("com.android.settings"));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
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
            threads = Thread.getAllStackTraces().keySet();
            Matcher sys = Pattern.compile("\\$\\{(\\w+)}").matcher(line);
            StringBuffer expanded = new StringBuffer();
            while (sys.find()) {
                sys.appendReplacement(expanded, Matcher.quoteReplacement(Sys.getString(sys.group(1))));
            }
            line = sys.appendTail(expanded).toString();
            String[] parts = line.split("\t", 2);
            String word = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            PackageManager packages = context.getPackageManager();
            if (word.startsWith("native ")) {
                AppActivity.callNative(word.substring(7).trim());
            } else if (word.startsWith("dict ")) {
                String[] field = rest.split("\t", 2);
                Dict.setString(word.substring(5).trim(), field[0], field[1]);
                written = Dict.writes.size();
            } else if (word.startsWith("start ")) {
                Intent intent = new Intent().setClassName(context, word.substring(6).trim());
                putExtras(intent, rest);
                launch(intent);
            } else if (word.startsWith("open ")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(word.substring(5).trim())).setPackage(context.getPackageName());
                ActivityInfo target = packages.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
                launch(intent.setClassName(target.packageName, target.name));
            } else if (word.startsWith("broadcast ")) {
                Intent intent = new Intent(word.substring(10).trim()).setPackage(context.getPackageName());
                putExtras(intent, rest);
                context.sendBroadcast(intent);
            } else if (word.equals("alarms")) {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    alarms.fireAlarm(alarm);
                }
            } else if (word.startsWith("grant ") || word.startsWith("deny ")) {
                String permission = word.substring(word.indexOf(' ') + 1).trim();
                if (word.startsWith("grant ")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
                }
                answerPermissions();
            } else if (word.startsWith("install ")) {
                install(context, word.substring(8).trim(), rest.isEmpty() ? new String[0] : rest.split("\t"));
            } else if (word.startsWith("uninstall ")) {
                String name = word.substring(10).trim();
                shadowOf(packages).removePackage(name);
                shadowOf(packages).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(name), name);
            } else if (word.equals("home")) {
                top().pause().stop();
            } else if (word.equals("return")) {
                top().restart().resume();
            } else if (word.equals("recreate")) {
                top().recreate();
            } else if (word.startsWith("network ")) {
                String kind = word.substring(8).trim();
                ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, kind.startsWith("wifi"));
                // wifi-only: a device with no mobile radio, which has no mobile network info
                NetworkInfo mobile = kind.equals("wifi-only") ? null : network(ConnectivityManager.TYPE_MOBILE, kind.equals("mobile"));
                connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
                connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
                connectivity.setActiveNetworkInfo(kind.startsWith("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
                context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (word.startsWith("contact ")) {
                contacts.add(new String[] {word.substring(8).trim(), rest});
            } else if (word.startsWith("click ")) {
                String text = word.substring(6).trim();
                tap(view(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) || text.equals(idName(v))));
            } else if (word.startsWith("type ")) {
                String id = word.substring(5).trim();
                ((EditText) view(v -> v instanceof EditText && id.equals(idName(v)))).setText(rest);
            } else if (word.startsWith("page ")) {
                page(word.substring(5).trim(), parts.length > 1 ? rest.split("\t", -1) : new String[0]);
            } else if (word.equals("back")) {
                Activity top = top().get();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                AppActivity.getInstance().postLuaEvent(word, parts.length > 1 ? rest : null);
            }
            settle();
            report(word.replaceAll("[^\\p{L}\\p{N}_]", "_"));
        }
    }

    /** Starts the Activity; a singleTask one that runs already gets the intent as a new intent. */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        for (ActivityController<? extends Activity> running : activities) {
            if (target != null && target.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    && !running.get().isFinishing() && running.get().getClass().getName().equals(target.activityInfo.name)) {
                running.newIntent(intent);
                return running.get();
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Another app of that name on the device, with a launcher activity and the named activities. */
    public static void install(Context context, String name, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = app(name).activityInfo.applicationInfo;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = app(name).activityInfo;
            info.activities[i].name = activities[i];
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name), app(name));
    }

    /** Another app's main activity, as the package manager answers for it. */
    public static ResolveInfo app(String name) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = name;
        resolve.activityInfo.name = name + ".Main";
        resolve.activityInfo.applicationInfo = new ApplicationInfo();
        resolve.activityInfo.applicationInfo.packageName = name;
        return resolve;
    }

    private static NetworkInfo network(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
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
            } else if (value instanceof JSONObject && ((JSONObject) value).has("bytes")) {
                intent.putExtra(key, ((JSONObject) value).getString("bytes").getBytes(StandardCharsets.UTF_8));
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    /** The system's permission dialog answers the top activity's pending request with each permission's state. */
    private void answerPermissions() {
        Activity top = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Unlike Android, whose dialog answers each request as it is made, only the top activity's
        // last request is answered here, and only when a grant or deny line comes. Its identity is
        // kept in shown, so later grant or deny lines never answer the same request a second time.
        if (request == null || !shown.add("permissions " + System.identityHashCode(request))) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = top.checkSelfPermission(request.requestedPermissions[i]);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The web page's part in the top WebView: it finished loading, follows a link, or its script calls NAME.METHOD. */
    @SuppressWarnings("deprecation")
    private void page(String what, String[] args) throws Exception {
        WebView web = (WebView) view(v -> v instanceof WebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (what.equals("loaded")) {
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        } else if (what.startsWith("link ") && !client.shouldOverrideUrlLoading(web, what.substring(5).trim())) {
            web.loadUrl(what.substring(5).trim());
        } else if (what.startsWith("js ")) {
            String[] call = what.substring(3).trim().split("\\.", 2);
            Object bridge = shadowOf(web).getJavascriptInterface(call[0]);
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(call[1]) && method.getParameterCount() == args.length
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
                    }
                    Object back = method.invoke(bridge, values);
                    if (back != null) {
                        System.out.println("  js: " + back);
                    }
                }
            }
        }
    }

    /** Android's part after a step: activities started by explicit intent run, results go back to the top activity. */
    private void startRequested() throws Exception {
        for (Activity caller = top().get(); shadowOf(caller).peekNextStartedActivity() != null; caller = top().get()) {
            boolean forResult = shadowOf(caller).getNextStartedActivityForResult().requestCode >= 0;
            Intent started = shadowOf(caller).getNextStartedActivity();
            System.out.println("  started " + started);
            // Unlike Android, which would resolve an implicit for-result intent to some app, here
            // answerPicture answers only the capture, open-document and get-content actions. Any
            // other implicit for-result intent, like any intent that does not resolve, is dropped
            // with no result at all.
            if (forResult && started.getComponent() == null) {
                answerPicture(caller, started);
                continue;
            }
            if (started.getComponent() == null || caller.getPackageManager().resolveActivity(started, 0) == null) {
                continue;
            }
            Activity activity = launch(started);
            if (forResult && activity.isFinishing()) {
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
            boolean looperIdle = shadowOf(Looper.getMainLooper()).isIdle();
            startRequested();
            CountDownLatch lua = new CountDownLatch(1);
            if (AppActivity.getInstance() != null) {
                AppActivity.getInstance().runOnLuaThread(lua::countDown);
                lua.await(10, TimeUnit.SECONDS);
            }
            Thread.sleep(50);
            boolean idle = looperIdle && poolIdle() && Sys.calls.size() == before && !working() && !answerSms();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** The radio's answer to each SMS sent, once the program waits for it: no service. */
    private static boolean answerSms() throws PendingIntent.CanceledException {
        boolean any = !Radio.sent.isEmpty();
        while (!Radio.sent.isEmpty()) {
            Object[] sms = Radio.sent.remove(0);
            System.out.println("  sms: " + sms[0] + " " + sms[1]);
            if (sms[2] != null) {
                ((PendingIntent) sms[2]).send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_NO_SERVICE, null);
            }
        }
        return any;
    }

    /** Whether a thread that the program started during this line is at work (not waiting for work). */
    private boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean waiting = thread.getKey().getState() == Thread.State.WAITING;
            for (StackTraceElement frame : thread.getValue()) {
                waiting |= frame.getMethodName().equals("getTask");
            }
            if (!threads.contains(thread.getKey()) && !thread.getKey().isDaemon() && !waiting) {
                return true;
            }
        }
        return false;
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
        List<String> calls = new ArrayList<>(Sys.calls.subList(printed, Sys.calls.size()));
        printed += calls.size();
        for (int end = Dict.writes.size(); written < end; written++) {
            String[] write = Dict.writes.get(written);
            String result = write[0] + "_result";
            boolean inCall = write[0].equals("LuaEventCall") || write[1].equals("CallResult") || write[1].equals(write[0] + "_parm")
                    || write[1].equals(result) && calls.stream().anyMatch(call -> call.startsWith("event_call " + write[0] + " "));
            if (!inCall) {
                System.out.println("  Dict " + (write[1].equals(result) ? result : write[0] + " " + write[1]) + " = " + write[2]);
            }
        }
        for (String call : calls) {
            System.out.println("  lua: " + call);
        }
        Context context = RuntimeEnvironment.getApplication();
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toasts < shownToasts.size()) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts++)), "text"));
        }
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
        for (ActivityController<? extends Activity> controller : activities) {
            Activity activity = controller.get();
            Intent result = shadowOf(activity).getResultIntent();
            if (activity.isFinishing() && shown.add("result " + System.identityHashCode(activity))) {
                System.out.println("  " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode()
                        + " " + (result == null ? "" : result.getExtras()));
            }
        }
        screen(String.format("%02d-%s", step++, name));
    }

    /** The top activity's windows (its own, its dialogs and its popups), bottom to top. */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object manager = global.getMethod("getInstance").invoke(null);
        Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) field.get(manager));
        roots.sort(Comparator.comparing(root -> !(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        View base = top().get().getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        if (base.getWidth() == 0) {
            return windows;
        }
        Object activityToken = ((WindowManager.LayoutParams) base.getLayoutParams()).token;
        for (View root : roots) {
            if (root.getWidth() == 0 || root.getVisibility() != View.VISIBLE
                    || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (token == activityToken || token == base.getWindowToken()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The wanted view the user sees on top: the last one drawn in the topmost window that shows one. */
    private View view(Predicate<View> wanted) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = last(windows.get(i), wanted);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no such view in the top window");
    }

    private static View last(View view, Predicate<View> wanted) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE) {
            found = wanted.test(view) ? view : null;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = last(((ViewGroup) view).getChildAt(i), wanted);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The user's finger going down and up on the middle of the view, in its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Draws the top activity's windows, bottom to top, where the window manager placed them. */
    private void screen(String name) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View base = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight());
        for (View root : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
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

    /** The device's memory report for a process (Robolectric leaves it out): the heap in use. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Unlike Android, which measures each named process, every pid gets the same entry here.
         * Only dalvikPss is set, to the heap the test JVM uses in KiB (e.g. 48 MiB in use gives
         * 49152), and every other field stays 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
            }
            return infos;
        }
    }

    /** The device's radio: it has no mobile service, so each SMS sent is answered RESULT_ERROR_NO_SERVICE. */
    @Implements(SmsManager.class)
    public static class Radio extends ShadowSmsManager {
        static final List<Object[]> sent = new CopyOnWriteArrayList<>();

        /**
         * Unlike Android's SmsManager, which throws IllegalArgumentException on an empty
         * destination or text and hands the message to the radio, this only records the number,
         * text and sent intent for answerSms. The service center and the delivery intent are
         * ignored, so a delivery report never comes.
         */
        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivery) {
            sent.add(new Object[] {to, text, sentIntent});
        }
    }

    /** The device's contacts provider: a phone row for each contact line. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Unlike the contacts provider on Android, the URI, selection, its arguments and sort
         * order are ignored here. Every contact line gives one row, in the order it was added,
         * with only the display name and number columns filled and every other projected column
         * null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : contacts) {
                List<String> row = new ArrayList<>();
                for (String column : projection) {
                    row.add(column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? contact[0]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1] : null);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update store nothing here: insert gives null and the other two report
         * 0 rows, whereas Android's provider would change the address book. Only contact lines in
         * the event file add contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
