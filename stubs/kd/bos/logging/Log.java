// Stand-in for the host platform (kd.bos).
package kd.bos.logging;

import java.text.MessageFormat;

/** Writes to the console. */
public interface Log {

    default void info(String message, Object... args) {
        System.out.println("INFO " + (args.length == 0 ? message : MessageFormat.format(message, args)));
    }

    default void error(String message) {
        System.err.println("ERROR " + message);
    }
}
