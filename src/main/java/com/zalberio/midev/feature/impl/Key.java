package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * A primary key holding its column values.
 */
public final class Key implements IKey
{
    private final List<IAttributeValue> m_values;

    /**
     * Constructor.
     * @param values The key columns' values in key order.
     */
    public Key(final List<IAttributeValue> values)
    {
        m_values = values;
    }

    public List<IAttributeValue> getValues()
    {
        return m_values;
    }

    @Override
    public String toString()
    {
        return m_values.toString();
    }
}
