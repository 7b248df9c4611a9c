/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging; "{}" marks are filled with the arguments in turn. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.info(fill(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                Throwable thrown = null;
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        thrown = (Throwable) arg;
                    }
                }
                logger.log(Level.SEVERE, fill(message, args), thrown);
            }
        };
    }

    private static String fill(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            if (!(arg instanceof Throwable)) {
                text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
        }
        return text;
    }
}
