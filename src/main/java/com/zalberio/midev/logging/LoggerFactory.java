package com.zalberio.midev.logging;

/**
 * Creates loggers named after a class.
 */
public final class LoggerFactory
{
    private LoggerFactory()
    {
    }

    /**
     * @param type The class the logger is for.
     * @return The logger.
     */
    public static Logger getLogger(final Class<?> type)
    {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }
}
