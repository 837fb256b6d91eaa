package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A mutable feature without a key. Values start as the null value of each attribute's type.
 */
public class Feature implements IFeature
{
    private final IFeatureMetadata m_metadata;
    private final IAttributeValue[] m_values;

    /**
     * Constructor.
     * @param metadata The metadata of the feature.
     */
    public Feature(final IFeatureMetadata metadata)
    {
        m_metadata = metadata;
        final AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        m_values = new IAttributeValue[definitions.size()];
        for (int i = 0; i < m_values.length; i++)
        {
            m_values[i] = new NullAttributeValue(definitions.get(i).getDataType());
        }
    }

    public IKey getKey()
    {
        return null;
    }

    public IFeatureMetadata getMetadata()
    {
        return m_metadata;
    }

    public IAttributeValue getAttributeValue(final int index)
    {
        return m_values[index];
    }

    public IAttributeValue getAttributeValue(final String name)
    {
        final IAttributeDefinition definition = m_metadata.getAttributeDefinitions().get(name);
        return (definition == null) ? null : m_values[m_metadata.getAttributeDefinitions().toList().indexOf(definition)];
    }

    /**
     * Sets the value of an attribute.
     * @param index The attribute index.
     * @param value The new value.
     */
    public void setAttributeValue(final int index, final IAttributeValue value)
    {
        m_values[index] = value;
    }
}
