/*
 * Builds single-line messages of the form "[msg] k:v,k:v" and writes them to the Android debug log
 * under the tag OpenId, but only while the static debugEnabled flag is true.
 */
package openid.util;

import android.util.Log;

public abstract class OpenIdLog {
    public static boolean debugEnabled = false;

    public static String formatPair(Object k, Object v) {
        // Null keys or values become empty strings, so formatPair(null, 5) gives ":5".
        return String.format("%s:%s", k == null ? "" : k, v == null ? "" : v);
    }

    // Arguments are read as key/value pairs; an unpaired last argument is appended as is.
    public static String formatMessage(String msg, Object... args) {
        if (msg == null && args == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // A null message with non-null args prints as "[-] ".
        msg = msg == null ? "-" : msg;
        sb.append(String.format("[%s] ", msg));

        final int KEY_VALUE = 2;
        if (args != null) {
            int len = args.length;
            int i = 0;
            for (; i + 1 < args.length; i += KEY_VALUE) {
                sb.append(formatPair(args[i], args[i + 1]));
                // A comma goes before every later pair or trailing argument, so args {"a",1,"x"}
                // give "[msg] a:1,x".
                if (i + 1 < len - 1) {
                    sb.append(",");
                }
            }

            if (i == args.length - 1) {
                sb.append(args[i]);
            }
        }

        return sb.toString();
    }

    public static void logDebug(String msg, Object... args) {
        if (debugEnabled) {
            Log.d("OpenId", formatMessage(msg, args));
        }
    }
}
