package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.AddressbookProvider;
import device.DeviceServer;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host and the other apps under Robolectric: delivers broadcasts, starts the
 * services that the program asks for, answers ordered requests as a system app would, and shows
 * what the program broadcasts. Used by the start command and the tests.
 */
public final class Host {
    private static final String[] PERMISSIONS = {
            SdkService.APP_CMD_PERMISSION, SdkService.APP_EVENT_PERMISSION,
            SdkService.RICOH_APP_CMD_PERMISSION, SdkService.RICOH_APP_EVENT_PERMISSION,
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION",
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION",
            "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION",
            "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION"};

    private static ServiceController<SdkService> service;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the device stand-in and boots the program as Android does after power-on. */
    public static SdkService boot() {
        DeviceServer.start();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Robolectric.buildContentProvider(AddressbookProvider.class).create(AddressbookProvider.AUTHORITY);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED), null);
        return SdkService.getInstance();
    }

    /** The system's CATS_CONNECTED broadcast; waits until the program counts itself connected. */
    public static void connect() {
        send(new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED"), null);
        waitFor(() -> SdkService.getInstance().isConnected(), 5000);
    }

    /**
     * Runs the main looper task by task and, as Android does, creates and starts a service that
     * the program asked for before the next queued task (such as a re-posted broadcast) runs.
     */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            Intent started;
            while ((started = shadowOf(app()).getNextStartedService()) != null) {
                ComponentName component = started.getComponent();
                if (component == null || !component.getClassName().equals(SdkService.class.getName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(SdkService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 1);
            }
            if (main.isIdle()) {
                return;
            }
            main.runOneTask();
        }
    }

    /** Idles until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Sends a broadcast as an app or a system app would. */
    public static void send(Intent intent, String permission) {
        app().sendBroadcast(intent, permission);
        idle();
    }

    /**
     * Sends an ordered broadcast to the program's receivers and returns the result extras (null
     * when nobody set any). Delivered here, receiver by receiver in the order Android uses, since
     * Robolectric skips the final result receiver once a receiver aborts.
     */
    public static Bundle sendOrdered(Intent intent, String permission) {
        Bundle extras = null;
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(intent)) {
            receiver.setPendingResult(pendingResult(extras));
            receiver.onReceive(app(), intent);
            extras = receiver.getResultExtras(false);
            if (receiver.getAbortBroadcast()) {
                break;
            }
        }
        idle();
        return extras;
    }

    private static BroadcastReceiver.PendingResult pendingResult(Bundle extras) {
        try {
            Method create = ShadowBroadcastPendingResult.class.getDeclaredMethod(
                    "create", int.class, String.class, Bundle.class, boolean.class);
            create.setAccessible(true);
            return (BroadcastReceiver.PendingResult) create.invoke(null, Activity.RESULT_OK, null, extras, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays a system app: answers each ordered broadcast of the action with the given extras. */
    public static BroadcastReceiver answer(String action, final Bundle extras) {
        return answer(action, Activity.RESULT_OK, extras);
    }

    /** The same with the result code the system app sets. */
    public static BroadcastReceiver answer(String action, final int code, final Bundle extras) {
        return answer(app(), action, code, extras);
    }

    /** The same from another installed app, which holds none of the permissions granted here. */
    public static BroadcastReceiver answerFrom(String pkg, String action, Bundle extras) throws PackageManager.NameNotFoundException {
        install(pkg, null);
        return answer(app().createPackageContext(pkg, 0), action, Activity.RESULT_OK, extras);
    }

    private static BroadcastReceiver answer(Context from, String action, final int code, final Bundle extras) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                if (isOrderedBroadcast()) {
                    setResultCode(code);
                    setResultExtras(extras);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        from.registerReceiver(receiver, filter);
        return receiver;
    }

    /** Puts an app's activity in front: the top running task, a foreground process beside the program's own, a known activity. */
    public static void foreground(String pkg, String activity) {
        ComponentName top = new ComponentName(pkg, activity);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        String own = app().getPackageName();
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(own, 2, new String[] {own});
        service.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(am).setProcesses(Arrays.asList(process, service));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(top);
    }

    /** Installs an app with this meta-data (null for none) in the package manager. */
    public static void install(String pkg, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = metaData;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The broadcasts of the action sent so far, oldest first. */
    public static List<Intent> broadcasts(String action) {
        while (true) {
            List<Intent> found = new ArrayList<Intent>();
            try {
                for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                    if (action.equals(intent.getAction())) {
                        found.add(intent);
                    }
                }
                return found;
            } catch (ConcurrentModificationException e) {
                // the program's worker threads broadcast too: read the list again
            }
        }
    }

    /** Waits for the n-th broadcast (1-based) of the action; null if it does not come in time. */
    public static Intent awaitBroadcast(final String action, final int n, long timeoutMs) {
        waitFor(() -> broadcasts(action).size() >= n, timeoutMs);
        List<Intent> found = broadcasts(action);
        return found.size() >= n ? found.get(n - 1) : null;
    }

    /**
     * Delivers an intent with data (e.g. PACKAGE_REMOVED) to the manifest receivers whose filters
     * match it, data included, as Android does: Robolectric registers manifest receivers by their
     * actions alone, which no intent with data matches.
     */
    public static void sendToManifest(Intent intent) throws ReflectiveOperationException {
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app(), intent);
        }
        idle();
    }
}
