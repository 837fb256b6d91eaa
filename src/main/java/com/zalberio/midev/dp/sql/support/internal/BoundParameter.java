package com.zalberio.midev.dp.sql.support.internal;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * A value bound to a placeholder, with the handler that converts it for the driver, if any.
 */
public final class BoundParameter
{
    private final IAttributeValue m_value;
    private final IAttributeValueHandler m_handler;

    /**
     * A value bound as it is.
     * @param value The value.
     */
    public BoundParameter(final IAttributeValue value)
    {
        this(value, null);
    }

    /**
     * Constructor.
     * @param value The value.
     * @param handler The handler, may be null.
     */
    public BoundParameter(final IAttributeValue value, final IAttributeValueHandler handler)
    {
        m_value = value;
        m_handler = handler;
    }

    public IAttributeValue getValue()
    {
        return m_value;
    }

    public IAttributeValueHandler getHandler()
    {
        return m_handler;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }
}
