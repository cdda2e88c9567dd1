/* Stand-in for the platform's debug trace text: the object as JSON. */
package kd.fi.bd.util;

import kd.bos.ai.util.JsonUtil;

public class DebugTraceHelper {

    public static String toString(Object value) {
        return JsonUtil.encodeToString(value);
    }
}
