// Stand-in for Mojang's logging utilities: only what this mod and the harness call.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loggers named after the class that asks for them. */
public final class LogUtils {

    private LogUtils() {
    }

    public static Logger getLogger() {
        return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
