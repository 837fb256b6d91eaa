package com.zalberio.midev.type;

import java.sql.Date;

/**
 * A date value.
 */
public final class MIDate
{
    private final Date m_value;

    /**
     * Constructor.
     * @param value The JDBC value.
     */
    public MIDate(final Date value)
    {
        m_value = value;
    }

    /**
     * @return The JDBC value.
     */
    public Date getDate()
    {
        return m_value;
    }
}
