package host;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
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
 * The start command: boots the program under Robolectric as Android does, then plays the command
 * file named by -Dscript line by line, as other apps and the device's system apps would. Prints each
 * reply ("reply:"), each request the device receives ("device:") and each broadcast the program
 * sends ("broadcast:"). Syntax: README. "S." stands for jp.co.velralio.isdk.sdkservice. and "A." for
 * jp.co.velralio.advop. in actions and class names.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String S = "jp.co.velralio.isdk.sdkservice.";
    private static final String A = "jp.co.velralio.advop.";
    private static final Gson GSON = new Gson();

    private final Set<Intent> own = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private int seenBroadcasts;
    private int seenRequests;

    @Test
    public void run() throws IOException {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("name the command file: -Dscript=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(script));
        System.out.println("> boot");
        Host.boot();
        own.addAll(Host.broadcasts(Intent.ACTION_BOOT_COMPLETED));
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
                System.out.println("error: line " + n + ": " + e);
            }
            settle();
        }
    }

    private void play(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+", w[0].equals("device") ? 4 : 2);
        DeviceServer device = DeviceServer.get();
        switch (w[0]) {
            case "send":
                Intent intent = intent(rest);
                own.add(intent);
                Host.send(intent, null);
                break;
            case "ordered":
                intent = intent(rest);
                Bundle reply = Host.sendOrdered(intent, null);
                System.out.println("reply: " + brief(intent.getAction()) + " "
                        + (reply == null ? "(none)" : show(reply)));
                break;
            case "answer":
                intent = intent(rest);
                Host.answer(intent.getAction(), intent.getExtras() == null ? new Bundle() : intent.getExtras());
                break;
            case "device":
                device.answer(a[0], a[1], Integer.parseInt(a[2]), a.length > 3 ? a[3] : "");
                break;
            case "push":
            case "plugin":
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
                long end = System.currentTimeMillis() + Long.parseLong(a[0]);
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Host.waitFor(() -> false, 50);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** "ACTION KEY=VALUE ...": a value runs up to the next " KEY=". */
    private static Intent intent(String text) throws ClassNotFoundException {
        String[] parts = text.trim().split("\\s+(?=[A-Za-z_][\\w.]*=)");
        Intent intent = new Intent(full(parts[0]));
        for (int k = 1; k < parts.length; k++) {
            String key = parts[k].substring(0, parts[k].indexOf('='));
            String value = parts[k].substring(key.length() + 1);
            String type = value.indexOf(':') < 0 ? "" : value.substring(0, value.indexOf(':'));
            String v = value.substring(type.length() + 1);
            switch (type) {
                case "string": intent.putExtra(key, v); break;
                case "int": intent.putExtra(key, Integer.parseInt(v)); break;
                case "long": intent.putExtra(key, Long.parseLong(v)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(v)); break;
                case "strings": intent.putExtra(key, v.isEmpty() ? new String[0] : v.split(",")); break;
                case "ints": intent.putExtra(key, Arrays.stream(v.split(",")).filter(x -> !x.isBlank())
                        .mapToInt(x -> Integer.parseInt(x.trim())).toArray()); break;
                case "json":
                case "list":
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
            if (!own.contains(i)) {
                System.out.println("broadcast: " + brief(i.getAction()) + (i.getExtras() == null ? "" : " "
                        + show(i.getExtras())) + (i.getPackage() == null ? "" : " to " + i.getPackage()));
            }
        }
    }

    private static int count() {
        return shadowOf(Host.app()).getBroadcastIntents().size() + DeviceServer.get().requests().size();
    }

    private static String full(String name) {
        return name.startsWith("S.") ? S + name.substring(2) : name.startsWith("A.") ? A + name.substring(2) : name;
    }

    private static String brief(String action) {
        return action == null ? "" : action.startsWith(S) ? "S." + action.substring(S.length())
                : action.startsWith(A) ? "A." + action.substring(A.length()) : action;
    }

    private static String show(Object o) {
        List<String> items = new ArrayList<String>();
        if (o instanceof Bundle) {
            for (String key : new TreeSet<String>(((Bundle) o).keySet())) {
                items.add(key + "=" + show(((Bundle) o).get(key)));
            }
            return "{" + String.join(", ", items) + "}";
        }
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
            return GSON.toJson(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }
}
