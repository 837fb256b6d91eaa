package com.zalberio.midev.feature;

import java.util.List;

/**
 * The kind of a primary key and the attributes it consists of, in key order.
 */
public final class PrimaryKeyMetadata
{
    private final KeyType m_keyType;
    private final List<IAttributeDefinition> m_attributes;

    /**
     * Constructor.
     * @param keyType The kind of key.
     * @param attributes The key attributes.
     */
    public PrimaryKeyMetadata(final KeyType keyType, final List<IAttributeDefinition> attributes)
    {
        m_keyType = keyType;
        m_attributes = attributes;
    }

    public KeyType getKeyType()
    {
        return m_keyType;
    }

    public List<IAttributeDefinition> getAttributes()
    {
        return m_attributes;
    }
}
