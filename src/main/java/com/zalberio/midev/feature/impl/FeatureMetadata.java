package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Feature metadata: attribute definitions and key metadata.
 */
public final class FeatureMetadata implements IFeatureMetadata
{
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    /**
     * Metadata without a key.
     * @param attributeDefinitions The attribute definitions.
     */
    public FeatureMetadata(final AttributeDefinitionCollection attributeDefinitions)
    {
        this(attributeDefinitions, null);
    }

    /**
     * Constructor.
     * @param attributeDefinitions The attribute definitions.
     * @param primaryKeyMetadata The key metadata, may be null.
     */
    public FeatureMetadata(final AttributeDefinitionCollection attributeDefinitions,
            final PrimaryKeyMetadata primaryKeyMetadata)
    {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitions;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_primaryKeyMetadata;
    }
}
