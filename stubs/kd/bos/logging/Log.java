/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message, Object... args);
}
