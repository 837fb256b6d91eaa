package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * An attribute value of any type.
 */
public class AllType implements IAttributeValue
{
    private final AttributeType m_dataType;
    private Object m_value;

    /**
     * A DOUBLE value.
     * @param value The value.
     */
    public AllType(final double value)
    {
        this(AttributeType.DOUBLE, value);
    }

    /**
     * Constructor.
     * @param dataType The data type.
     * @param value The value, null for a null value.
     */
    public AllType(final AttributeType dataType, final Object value)
    {
        m_dataType = dataType;
        m_value = value;
    }

    public AttributeType getDataType()
    {
        return m_dataType;
    }

    public boolean isNull()
    {
        return m_value == null;
    }

    public Object getValue()
    {
        return m_value;
    }

    public IFeatureGeometry getFeatureGeometry()
    {
        return (IFeatureGeometry) m_value;
    }

    public void setFeatureGeometry(final IFeatureGeometry geometry)
    {
        m_value = geometry;
    }

    @Override
    public String toString()
    {
        return m_dataType + ":" + m_value;
    }
}
