/* Stand-in for the platform's debug trace switch: the system property aifs.debugtrace. */
package kd.fi.bd.util;

public class DebugTrace {

    public static boolean enable() {
        return Boolean.getBoolean("aifs.debugtrace");
    }
}
