package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;

/**
 * The feature a cursor hands out: it delegates to the cursor's feature and is valid until the
 * cursor moves on.
 */
public class TransientFeature implements IFeature
{
    private final IFeature m_feature;

    /**
     * Constructor.
     * @param feature The feature delegated to.
     */
    public TransientFeature(final IFeature feature)
    {
        m_feature = feature;
    }

    public IKey getKey()
    {
        return m_feature.getKey();
    }

    public IFeatureMetadata getMetadata()
    {
        return m_feature.getMetadata();
    }

    public IAttributeValue getAttributeValue(final int index)
    {
        return m_feature.getAttributeValue(index);
    }

    public IAttributeValue getAttributeValue(final String name)
    {
        return m_feature.getAttributeValue(name);
    }
}
