package com.zalberio.midev.type;

import java.sql.Timestamp;

/**
 * A date and time value.
 */
public final class MIDateTime
{
    private final Timestamp m_value;

    /**
     * Constructor.
     * @param value The JDBC value.
     */
    public MIDateTime(final Timestamp value)
    {
        m_value = value;
    }

    /**
     * @return The JDBC value.
     */
    public Timestamp getTimestamp()
    {
        return m_value;
    }
}
