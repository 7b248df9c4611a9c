/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
