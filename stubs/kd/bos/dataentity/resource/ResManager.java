/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    /** Returns the text with each {i} replaced by the i-th argument. */
    public static String loadKDString(String text, String resourceId, String system, Object... args) {
        String result = text;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
