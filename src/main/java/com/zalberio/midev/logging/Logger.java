package com.zalberio.midev.logging;

/**
 * A logger wrapping a java.util.logging logger.
 */
public final class Logger
{
    private final java.util.logging.Logger m_baseLogger;

    Logger(final java.util.logging.Logger baseLogger)
    {
        m_baseLogger = baseLogger;
    }

    /**
     * @return The wrapped logger.
     */
    public java.util.logging.Logger getBaseLogger()
    {
        return m_baseLogger;
    }
}
