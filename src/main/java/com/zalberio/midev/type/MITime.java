package com.zalberio.midev.type;

import java.sql.Time;

/**
 * A time of day value.
 */
public final class MITime
{
    private final Time m_value;

    /**
     * Constructor.
     * @param value The JDBC value.
     */
    public MITime(final Time value)
    {
        m_value = value;
    }

    /**
     * @return The JDBC value.
     */
    public Time getTime()
    {
        return m_value;
    }
}
