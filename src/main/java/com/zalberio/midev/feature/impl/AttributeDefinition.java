package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * An attribute definition. Equality is identity.
 */
public class AttributeDefinition implements IAttributeDefinition
{
    private final String m_name;
    private final AttributeType m_dataType;
    private final int m_width;
    private final boolean m_nullable;
    private final boolean m_unique;
    private final boolean m_readOnly;

    /**
     * Constructor.
     * @param name The attribute name.
     * @param dataType The data type.
     * @param width The width, 0 when the type has none.
     * @param nullable Whether the attribute may be null.
     * @param unique Whether values are unique.
     * @param readOnly Whether the attribute can't be written (an auto-increment column).
     */
    public AttributeDefinition(final String name, final AttributeType dataType, final int width,
            final boolean nullable, final boolean unique, final boolean readOnly)
    {
        m_name = name;
        m_dataType = dataType;
        m_width = width;
        m_nullable = nullable;
        m_unique = unique;
        m_readOnly = readOnly;
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeType getDataType()
    {
        return m_dataType;
    }

    public int getWidth()
    {
        return m_width;
    }

    public boolean isNullable()
    {
        return m_nullable;
    }

    public boolean isUnique()
    {
        return m_unique;
    }

    public boolean isReadOnly()
    {
        return m_readOnly;
    }
}
