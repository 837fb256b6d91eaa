package com.zalberio.midev.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The state a table shares with its kind: its source, definition, metadata, listeners and
 * whether it is closed.
 */
public final class DataSourceTableSupport
{
    private final IDataSource m_dataSource;
    private final ITableDefinition m_tableDefinition;
    private final ITableMetadata m_tableMetadata;
    private final Logger m_logger;
    private final List<IDataSourceTableListener> m_listeners = new CopyOnWriteArrayList<IDataSourceTableListener>();
    private volatile boolean m_closed;

    /**
     * Constructor.
     * @param dataSource The data source.
     * @param tableDefinition The table definition.
     * @param tableMetadata The table metadata.
     * @param logger The logger of the table.
     */
    public DataSourceTableSupport(final IDataSource dataSource, final ITableDefinition tableDefinition,
            final ITableMetadata tableMetadata, final Logger logger)
    {
        m_dataSource = dataSource;
        m_tableDefinition = tableDefinition;
        m_tableMetadata = tableMetadata;
        m_logger = logger;
    }

    public IDataSource getDataSource()
    {
        return m_dataSource;
    }

    public ITableDefinition getTableDefinition()
    {
        return m_tableDefinition;
    }

    public ITableMetadata getTableMetadata()
    {
        return m_tableMetadata;
    }

    public void add(final IDataSourceTableListener listener)
    {
        m_listeners.add(listener);
    }

    public void remove(final IDataSourceTableListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Throws IllegalStateException once the table is closed.
     */
    public void assertNotClosed()
    {
        if (m_closed)
        {
            throw new IllegalStateException("Table is closed");
        }
    }

    public boolean isClosed()
    {
        return m_closed;
    }

    /**
     * Marks the table closed and tells each listener; later calls do nothing.
     * @param table The table that closes.
     */
    public synchronized void close(final IDataSourceTable table)
    {
        if (m_closed)
        {
            return;
        }
        m_closed = true;
        m_logger.fine("Table closed");
        for (final IDataSourceTableListener listener : m_listeners)
        {
            listener.tableClosed(table);
        }
    }
}
