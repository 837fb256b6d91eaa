package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.DefaultAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * The entry point: a database reached through a JDBC URL, whose tables it opens.
 */
public class JDBCDataSource implements IJDBCDataSource
{
    private final String m_url;
    private final Properties m_info;
    private final IAttributeValueHandlerFactory m_handlerFactory = new DefaultAttributeValueHandlerFactory();

    /**
     * Constructor.
     * @param url The JDBC URL.
     * @param info The connection properties, may be null.
     */
    public JDBCDataSource(final String url, final Properties info)
    {
        m_url = url;
        m_info = (info == null) ? new Properties() : info;
    }

    /** {@inheritDoc} */
    public Connection obtainConnection()
    {
        try
        {
            return DriverManager.getConnection(m_url, m_info);
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory()
    {
        return m_handlerFactory;
    }

    /**
     * Opens a table.
     * @param definition The table definition.
     * @param metadata The table metadata, or null to read it from the database.
     * @return The open table.
     */
    public JDBCTable openTable(final IJDBCTableDefinition definition, final IJDBCTableMetadata metadata)
    {
        IJDBCTableMetadata tableMetadata = metadata;
        if (tableMetadata == null)
        {
            final Connection connection = obtainConnection();
            try
            {
                tableMetadata = definition.getTableMetadataBuilder().build(connection, definition);
            }
            finally
            {
                DbUtils.closeQuietly(connection);
            }
        }
        return new JDBCTable(definition, tableMetadata, this);
    }
}
