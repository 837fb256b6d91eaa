package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.TransientFeature;

/**
 * A feature with a key; its metadata carries the key metadata.
 */
public final class FeatureWithKey extends TransientFeature
{
    private final IKey m_key;
    private final IFeatureMetadata m_metadata;

    /**
     * Constructor.
     * @param feature The feature delegated to for its values.
     * @param key The key.
     * @param primaryKeyMetadata The key metadata.
     */
    public FeatureWithKey(final IFeature feature, final IKey key, final PrimaryKeyMetadata primaryKeyMetadata)
    {
        super(feature);
        m_key = key;
        m_metadata = new FeatureMetadata(feature.getMetadata().getAttributeDefinitions(), primaryKeyMetadata);
    }

    @Override
    public IKey getKey()
    {
        return m_key;
    }

    @Override
    public IFeatureMetadata getMetadata()
    {
        return m_metadata;
    }
}
