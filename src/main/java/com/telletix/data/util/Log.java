package com.telletix.data.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small logging facade over slf4j. The logger is named after the class that creates the instance.
 */
public final class Log
{
    private final Logger logger;

    /**
     * Initializes a new instance of {@link Log} with a logger named after the calling class.
     */
    public Log()
    {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        this.logger = LoggerFactory.getLogger(caller);
    }

    /**
     * Logs a debug message.
     *
     * @param message The message to log.
     */
    public void Debug(String message)
    {
        logger.debug(message);
    }

    /**
     * Logs a debug message built with {@link String#format(String, Object...)}.
     * The message is only formatted when debug logging is enabled.
     *
     * @param format The format string.
     * @param args The format arguments.
     */
    public void debugFormat(String format, Object... args)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(String.format(format, args));
        }
    }
}
