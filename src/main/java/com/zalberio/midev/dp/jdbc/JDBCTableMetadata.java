package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The attributes, key metadata and read-only flag of a JDBC table.
 */
public final class JDBCTableMetadata implements IJDBCTableMetadata
{
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final boolean m_readOnly;

    /**
     * Constructor.
     * @param attributeDefinitions The attributes.
     * @param primaryKeyMetadata The key metadata, may be null.
     * @param readOnly Whether the table can't be written.
     */
    public JDBCTableMetadata(final AttributeDefinitionCollection attributeDefinitions,
            final PrimaryKeyMetadata primaryKeyMetadata, final boolean readOnly)
    {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
        m_readOnly = readOnly;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitions;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_primaryKeyMetadata;
    }

    public boolean isReadOnly()
    {
        return m_readOnly;
    }
}
