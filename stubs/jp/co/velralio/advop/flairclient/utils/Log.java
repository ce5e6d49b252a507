// Stand-in for the device maker's FlairClient library, written from CatsClient's calls only.
package jp.co.velralio.advop.flairclient.utils;

/**
 * Debug lines go to System.out, error lines to System.err.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        System.out.println("D/" + tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}
