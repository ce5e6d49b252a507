/*
 * Reads the command file named by the script property and boots through Host. It then brings the
 * home screen to the front and runs each command line through play. After boot and after each
 * line, settle waits until output stops and prints whatever is new. The own set lists, by
 * identity, every Intent this class sends or fires from an alarm, so settle does not print those
 * as the program's broadcasts. seenBroadcasts and seenRequests mark how much of each recorded list
 * has been printed, so each item prints once. A failing line prints an error and the run goes on.
 */
package host;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import device.DeviceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: boots the program under Robolectric as Android does, with the home screen in
 * front, then plays the command file named by -Dscript line by line, as Android, other apps and the
 * device's system apps would. Prints each reply ("reply:"), each request the device receives
 * ("device:"), each broadcast the program sends ("broadcast:"), each activity it starts ("activity:")
 * and each alarm that fires ("alarm:"). Syntax: README. "S." stands for jp.co.velralio.isdk.sdkservice.
 * and "A." for jp.co.velralio.advop. in actions and class names.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String S = "jp.co.velralio.isdk.sdkservice.";
    private static final String A = "jp.co.velralio.advop.";
    private static final Gson GSON = new Gson();
    /** The panel's home screen, in front from boot on. */
    private static final String HOME = "com.android.launcher/.Launcher";

    /**
     * Compared by identity rather than equals, so only the very objects sent here are skipped; an
     * equal-looking Intent that the program sends itself still prints.
     */
    private final Set<Intent> own = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    /**
     * How many entries of the recorded broadcast list and of the device's request list settle has
     * already handled; both only move forward.
     */
    private int seenBroadcasts;
    private int seenRequests;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("name the command file: -Dscript=FILE");
        }
        // Blank and # lines are skipped but still counted, so the line number in an error message
        // matches the file.
        List<String> lines = Files.readAllLines(Paths.get(script));
        System.out.println("> boot");
        Host.boot();
        // The boot-completed Intents that Host.broadcasts returns are marked as our own, so settle
        // does not print them as broadcasts from the program.
        own.addAll(Host.broadcasts(Intent.ACTION_BOOT_COMPLETED));
        // Goes through the same "front" command as a script line, and the settle after it prints
        // the boot output before the first script line.
        play("front " + HOME);
        settle();
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(line);
            } catch (Exception e) {
                // Any exception from one line is only printed; settle still runs for it and the
                // next line is played.
                System.out.println("error: line " + n + ": " + e);
            }
            settle();
        }
    }

    private void play(String line) throws Exception {
        // The first word picks the command and rest keeps everything after it. The rest is split
        // into at most 2 fields, or 4 for device, so the last field keeps its spaces. For example,
        // "device GET /p 200 {"a": 1}" gives GET, /p, 200 and {"a": 1}, and "push /p {"x": 1}"
        // gives /p and {"x": 1}.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+", w[0].equals("device") ? 4 : 2);
        DeviceServer device = DeviceServer.get();
        switch (w[0]) {
            case "send":
                Intent intent = intent(rest);
                // Marked as our own before sending, so settle does not echo it back as a
                // broadcast.
                own.add(intent);
                Host.send(intent, null);
                break;
            case "ordered":
                intent = intent(rest);
                Bundle reply = Host.sendOrdered(intent, null);
                System.out.println("reply: " + brief(intent.getAction()) + " "
                        + (reply == null ? "(none)" : show(reply)));
                break;
            case "answer": // ACTION [CODE] [KEY=VALUE ...]: a bare number is the result code
                String[] head = rest.split("\\s+", 3);
                // A second word made only of digits, optionally with a leading minus, is the
                // result code. "answer S.X 0 k=v" parses "S.X k=v" with code 0. "answer S.X k=v"
                // parses the whole rest with RESULT_OK. An Intent without extras gives an empty
                // Bundle.
                boolean coded = head.length > 1 && head[1].matches("-?\\d+");
                intent = intent(coded ? head[0] + (head.length > 2 ? " " + head[2] : "") : rest);
                Host.answer(intent.getAction(), coded ? Integer.parseInt(head[1]) : Activity.RESULT_OK,
                        intent.getExtras() == null ? new Bundle() : intent.getExtras());
                break;
            case "front":
                // The name is expanded by full first. unflattenFromString returns null when there
                // is no "/", so the next line throws and the error is reported for this line.
                ComponentName top = ComponentName.unflattenFromString(full(a[0]));
                Host.foreground(top.getPackageName(), top.getClassName());
                break;
            case "install": // PACKAGE [KEY=VALUE ...]: the values are the app's meta-data
                intent = intent(rest);
                // The action slot carries the package name and the extras carry the meta-data.
                // Extras are null when no KEY=VALUE follows the name.
                Host.install(intent.getAction(), intent.getExtras());
                packageBroadcast(Intent.ACTION_PACKAGE_ADDED, intent.getAction());
                break;
            case "remove":
                shadowOf(Host.app().getPackageManager()).deletePackage(a[0]);
                packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, a[0]);
                break;
            case "device":
                // The third field must be an integer status; the body is optional and defaults to
                // "".
                device.answer(a[0], a[1], Integer.parseInt(a[2]), a.length > 3 ? a[3] : "");
                break;
            case "push":
            case "plugin":
                // For push, the first field is the stream path. For plugin, the first field is the
                // key and the stream is always the plug-in stream. Either way the command waits up
                // to 5 s for the program to open that stream, because a write reaches only the
                // streams open at that moment.
                String stream = w[0].equals("push") ? a[0] : DeviceServer.PLUGIN_STREAM;
                if (!device.awaitStream(stream, 5000)) {
                    throw new IllegalStateException("the program has no stream open on " + stream);
                }
                if (w[0].equals("push")) {
                    device.push(a[0], a[1]);
                } else {
                    device.plugin(a[0], a[1]);
                }
                break;
            case "wait": // the time passes on the clock and on Robolectric's main-looper clock alike
                // Real time passes in steps of about 50 ms. Each step advances the main looper by
                // the real time gone since the last step, capped so the total is exactly ms. For
                // "wait 120" with steps ending near 55 and 110 ms, the looper idles 55, 55 and
                // then 10 ms. Due alarms are checked after every step.
                long start = System.currentTimeMillis(), ms = Long.parseLong(a[0]);
                for (long passed = 0, now; passed < ms; passed = now) {
                    Host.waitFor(() -> false, 50);
                    now = Math.min(System.currentTimeMillis() - start, ms);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
                    fireDueAlarms();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** As Android does: the package broadcast, with its package: data, to receivers and manifest receivers. */
    private void packageBroadcast(String action, String pkg) throws ReflectiveOperationException {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        own.add(intent);
        Host.send(intent, null);
        // Sent twice: once through Host.send and once to manifest receivers through
        // sendToManifest.
        Host.sendToManifest(intent);
    }

    /** Fires the alarms that have fallen due: RTC ones on the clock, the others on Robolectric's. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // Iterates a copy, so changes to the scheduled list made while an alarm fires do not
        // disturb the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            // RTC alarms are compared with the wall clock. The other types are compared with
            // elapsedRealtime, which follows the Robolectric clock that wait advances.
            if (alarm.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                System.out.println("alarm: " + brief(intent.getAction()));
                // Marked as our own so that, if firing sends this same Intent object, settle does
                // not print it again after its "alarm:" line.
                own.add(intent);
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** "ACTION KEY=VALUE ...": a value runs up to the next " KEY=". */
    private static Intent intent(String text) throws ClassNotFoundException {
        // Splits before each run of whitespace that is followed by an identifier and "=". "S.X
        // name=a b n=int:3" gives "S.X", "name=a b" and "n=int:3". The action is expanded by full.
        String[] parts = text.trim().split("\\s+(?=[A-Za-z_][\\w.]*=)");
        Intent intent = new Intent(full(parts[0]));
        for (int k = 1; k < parts.length; k++) {
            String key = parts[k].substring(0, parts[k].indexOf('='));
            String value = parts[k].substring(key.length() + 1);
            String type = value.indexOf(':') < 0 ? "" : value.substring(0, value.indexOf(':'));
            String v = type.isEmpty() ? value : value.substring(type.length() + 1);
            switch (type) {
                case "string": intent.putExtra(key, v); break;
                case "int": intent.putExtra(key, Integer.parseInt(v)); break;
                case "long": intent.putExtra(key, Long.parseLong(v)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(v)); break;
                // An empty value gives a zero-length array; otherwise items are split on commas
                // and not trimmed.
                case "strings": intent.putExtra(key, v.isEmpty() ? new String[0] : v.split(",")); break;
                // Blank items are dropped and the others trimmed, so "1, 2,," gives [1, 2].
                case "ints": intent.putExtra(key, Arrays.stream(v.split(",")).filter(x -> !x.isBlank())
                        .mapToInt(x -> Integer.parseInt(x.trim())).toArray()); break;
                case "json":
                case "list":
                    // The value is CLASS:JSON with CLASS expanded by full, for example
                    // "json:A.Foo:{...}". list builds an ArrayList of that class. For json, the
                    // class must be Serializable or the cast fails and the line reports an error.
                    Class<?> cls = Class.forName(full(v.substring(0, v.indexOf(':'))));
                    String json = v.substring(v.indexOf(':') + 1);
                    intent.putExtra(key, (Serializable) (type.equals("json") ? GSON.fromJson(json, cls)
                            : GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType())));
                    break;
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** Runs until nothing new has come for 300 ms (at most 5 s), then prints what came. */
    private void settle() {
        // Starting last at -1 forces at least one 300 ms wait. For example, counts of 3, 5 and 5
        // stop the loop after three waits, about 900 ms.
        long end = System.currentTimeMillis() + 5000;
        for (int last = -1, now = count(); last != now && System.currentTimeMillis() < end; now = count()) {
            last = now;
            Host.waitFor(() -> false, 300);
        }
        List<DeviceServer.Request> requests = DeviceServer.get().requests();
        for (; seenRequests < requests.size(); seenRequests++) {
            DeviceServer.Request r = requests.get(seenRequests);
            System.out.println("device: " + r.method + " " + r.path + (r.body.isEmpty() ? "" : " " + r.body));
        }
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        for (; seenBroadcasts < sent.size(); seenBroadcasts++) {
            Intent i = sent.get(seenBroadcasts);
            // Our own Intents are skipped, but the counter still moves past them.
            if (!own.contains(i)) {
                System.out.println("broadcast: " + brief(i.getAction()) + (i.getExtras() == null ? "" : " "
                        + show(i.getExtras())) + (i.getPackage() == null ? "" : " to " + i.getPackage()));
            }
        }
        // getNextStartedActivity takes each started activity off Robolectric's queue, so each
        // prints once. It prints as its component if it has one, otherwise as its action.
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedActivity()) != null;) {
            System.out.println("activity: " + (i.getComponent() == null ? brief(i.getAction())
                    : i.getComponent().flattenToString()) + (i.getExtras() == null ? "" : " " + show(i.getExtras())));
        }
    }

    private static int count() {
        // Any new broadcast or device request raises this sum, which keeps settle waiting.
        return shadowOf(Host.app()).getBroadcastIntents().size() + DeviceServer.get().requests().size();
    }

    private static String full(String name) {
        // Only the two prefixes are expanded; any other name passes through unchanged. brief does
        // the reverse and turns a null action into "".
        return name.startsWith("S.") ? S + name.substring(2) : name.startsWith("A.") ? A + name.substring(2) : name;
    }

    private static String brief(String action) {
        return action == null ? "" : action.startsWith(S) ? "S." + action.substring(S.length())
                : action.startsWith(A) ? "A." + action.substring(A.length()) : action;
    }

    private static String show(Object o) {
        List<String> items = new ArrayList<String>();
        if (o instanceof Bundle) {
            // Keys are sorted so the output does not depend on Bundle order, and nested values are
            // shown recursively.
            for (String key : new TreeSet<String>(((Bundle) o).keySet())) {
                items.add(key + "=" + show(((Bundle) o).get(key)));
            }
            return "{" + String.join(", ", items) + "}";
        }
        // Reflection covers primitive arrays such as int[] as well as object arrays.
        if (o != null && o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) {
                items.add(show(Array.get(o, i)));
            }
            return "[" + String.join(", ", items) + "]";
        }
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        try {
            // Other objects print as JSON, or as their toString when Gson throws.
            return GSON.toJson(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }
}
