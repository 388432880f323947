/*
 * Thin wrapper over java.util.logging that logs at INFO through logp, using the logger's name as
 * the source class and an empty method name. Instances come from of, which names the logger after
 * the given class; the three throwable variants log the message and throwable identically.
 */
package com.dallevex.voice.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppLogger {
    private final Logger logger;
    private final String loggerName;

    AppLogger(Logger logger) {
        this.logger = logger;
        // Cached once so every call passes the same source-class name without asking the logger
        // again.
        this.loggerName = logger.getName();
    }

    public static AppLogger of(Class<?> clazz) {
        return new AppLogger(Logger.getLogger(clazz.getName()));
    }

    public void info(String message) {
        this.logger.logp(Level.INFO, this.loggerName, "", message);
    }

    public void infoWithException(String message, Throwable throwable) {
        this.logger.logp(Level.INFO, this.loggerName, "", message, throwable);
    }

    public void infoWithCause(String message, Throwable throwable) {
        this.logger.logp(Level.INFO, this.loggerName, "", message, throwable);
    }

    public void infoWithError(String message, Throwable throwable) {
        this.logger.logp(Level.INFO, this.loggerName, "", message, throwable);
    }
}
