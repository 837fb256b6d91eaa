/*
 * Stores typed values into one attribute of a Feature through a reusable pointer that set aims at
 * a feature and an index. Every other method reads or replaces the value at that position, so set
 * must come first. Each setter builds a new value object tagged with its own type and swaps it
 * into the feature.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.NullAttributeValue;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

/**
 * A reusable pointer at one attribute of a Feature; each setter stores a value of its type there.
 */
public final class FeatureAttributeValue
{
    /**
     * Stays null until set is called, so any getter or setter called before then throws a
     * NullPointerException.
     */
    private Feature m_feature;
    private int m_index;

    /**
     * Points at an attribute.
     * @param feature The feature, a {@link Feature}.
     * @param index The attribute index.
     */
    public void set(final IFeature feature, final int index)
    {
        // The cast throws a ClassCastException for any IFeature that is not a Feature, such as a
        // TransientFeature, because only Feature has setAttributeValue.
        m_feature = (Feature) feature;
        m_index = index;
    }

    /**
     * Stores the null value of the attribute's type.
     */
    public void setNull()
    {
        // The type comes from the attribute's definition, so a STRING column gets a null value of
        // type STRING.
        m_feature.setAttributeValue(m_index, new NullAttributeValue(
                m_feature.getMetadata().getAttributeDefinitions().get(m_index).getDataType()));
    }

    public boolean isNull()
    {
        // Tests the held object, so after setString(null) this also returns true.
        return m_feature.getAttributeValue(m_index).isNull();
    }

    public void setBinary(final byte[] value)
    {
        store(AttributeType.BINARY, value);
    }

    public void setBoolean(final boolean value)
    {
        store(AttributeType.BOOLEAN, value);
    }

    public void setDate(final MIDate value)
    {
        store(AttributeType.DATE, value);
    }

    public void setDateTime(final MIDateTime value)
    {
        store(AttributeType.DATE_TIME, value);
    }

    public void setDouble(final double value)
    {
        // The primitive is boxed; for example, setDouble(2.5) stores a Double tagged DOUBLE.
        store(AttributeType.DOUBLE, value);
    }

    public void setFloat(final float value)
    {
        store(AttributeType.FLOAT, value);
    }

    public void setLong(final long value)
    {
        store(AttributeType.LONG_INTEGER, value);
    }

    public void setInt(final int value)
    {
        store(AttributeType.INTEGER, value);
    }

    public void setShort(final short value)
    {
        store(AttributeType.SHORT_INTEGER, value);
    }

    public void setString(final String value)
    {
        store(AttributeType.STRING, value);
    }

    public void setTime(final MITime value)
    {
        store(AttributeType.TIME, value);
    }

    public void setStyle(final IStyle value)
    {
        store(AttributeType.STYLE, value);
    }

    public IStyle getStyle()
    {
        // Returns null for a null value and throws a ClassCastException when the attribute holds
        // anything other than a style.
        return (IStyle) m_feature.getAttributeValue(m_index).getValue();
    }

    public void setFeatureGeometry(final IFeatureGeometry value)
    {
        store(AttributeType.FEATURE_GEOMETRY, value);
    }

    private void store(final AttributeType type, final Object value)
    {
        // The tag is the setter's type, not the definition's, so setInt on a LONG_INTEGER
        // attribute stores an INTEGER value. Value objects handed out earlier are left unchanged.
        m_feature.setAttributeValue(m_index, new AllType(type, value));
    }
}
