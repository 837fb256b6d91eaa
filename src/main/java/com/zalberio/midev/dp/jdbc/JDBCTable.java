/*
 * Exposes one JDBC table as a data source table that can be searched, updated and deleted from.
 * search accepts only filter and aggregating searches. A filter search has its wildcards expanded
 * and, when the table has a primary key, key columns added; it then runs through the definition's
 * filter executor on a newly obtained connection that is handed to the result-set cursor, whose
 * dispose closes it. Aggregating searches use the aggregation executor and carry no keys. Writes
 * go through a JDBCTableEditor that is created lazily on first use and only for named table
 * definitions, while closed state and listeners live in a DataSourceTableSupport.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.AttributeDefinitionUtilities;
import com.zalberio.midev.util.EmptyFeatureCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jdbc table implementation.
 *
 */
public final class JDBCTable implements
        IJDBCTable,
        IUpdateableDataSourceTable,
        IDeleteableDataSourceTable
{
    private static final Logger LOG = LoggerFactory.getLogger(JDBCTable.class);
    /**
     * volatile together with the double-checked lock in initTableEditor, so a thread that sees a
     * non-null editor also sees it fully constructed.
     */
    private volatile JDBCTableEditor m_jdbcTableEditor;
    private final DataSourceTableSupport m_tableSupport;

    /**
     * Instantiates a new JDBC table.
     *
     * @param tableDefinition the table definition.
     * @param tableMetadata the table metadata (optional)
     * @param dataSource the data source.
     */
    JDBCTable(final IJDBCTableDefinition tableDefinition, final IJDBCTableMetadata tableMetadata, final IJDBCDataSource dataSource)
    {
        // All state, including closed state and listeners, is kept by the support object; the
        // getters below cast back to the JDBC types passed in here.
        m_tableSupport = new DataSourceTableSupport(dataSource, tableDefinition, tableMetadata, LOG.getBaseLogger());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IJDBCTableDefinition getDefinition()
    {
        // The cast holds because the constructor only stores an IJDBCTableDefinition.
        return (IJDBCTableDefinition) m_tableSupport.getTableDefinition();
    }

    /**
     * {@inheritDoc}
     */
    public IJDBCDataSource getDataSource()
    {
        return (IJDBCDataSource) m_tableSupport.getDataSource();
    }

    /**
     * {@inheritDoc}
     */
    public IJDBCTableMetadata getMetadata()
    {
        return (IJDBCTableMetadata) m_tableSupport.getTableMetadata();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTransient()
    {
        // A closed table throws here; an open one always reports itself as not transient.
        m_tableSupport.assertNotClosed();
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public ICursor search(final ISearch search)
    {
        // Uses no cursor properties and the default cursor factory.
        return search(search, null);
    }

    /**
     * {@inheritDoc}
     */
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties)
    {
        // Each call builds a new default factory, which returns a plain JDBCResultSetCursor.
        return search(search, cursorProperties, new JDBCResultSetCursorFactory());
    }

    /**
     *
     * A way to configure the JDBCResultSetCursor to be used.
     *
     * @param search
     * @param cursorProperties
     * @param jdbcResultSetCursorFactory
     * @return
     */
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties,
            final JDBCResultSetCursorFactory jdbcResultSetCursorFactory)
    {
        // A closed table fails here, before any connection is obtained.
        m_tableSupport.assertNotClosed();
        final IJDBCTableDefinition tableDef = getDefinition();
        ICursor iCursor;
        if (search instanceof FilterSearch)
        {
            FilterSearch filterSearch = (FilterSearch) search;

            final SelectList selectList = filterSearch.getSelectList();
            // With no columns selected and no primary key there is nothing to read per row, so
            // only the row count is computed. When a key exists, the full query still runs so that
            // key columns are fetched.
            if (selectList.isEmpty() && !isPkMetaDataDefined())
            {
                // no FID - the select list is empty so just return a cursor of the correct size
                final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
                tableDefMap.put(tableDef, null);
                return getEmptyFeatureCursor(tableDefMap, tableDef.getFilterExecutor(), filterSearch);
            }
            iCursor = getJdbcResultSetCursor(filterSearch, cursorProperties, jdbcResultSetCursorFactory, tableDef);
        }
        else if (search instanceof AggregatingSearch)
        {
            AggregatingSearch aggregatingSearch = (AggregatingSearch) search;
            iCursor = getJdbcResultSetCursor(aggregatingSearch, cursorProperties, jdbcResultSetCursorFactory, tableDef);
        }
        else
        {
            // Searches other than filter and aggregating ones are rejected.
            throw new UnsupportedOperationException();
        }
        // Both query paths are wrapped in a FailFastCursor bound to this table; the count-only
        // cursor returned above is not wrapped.
        return new FailFastCursor(this, iCursor);
    }

	private boolean isPkMetaDataDefined()
	{
		IJDBCTableMetadata tableMetadata = getMetadata();
		
		PrimaryKeyMetadata pkMetadata = tableMetadata.getPrimaryKeyMetadata();

		// A key type of NONE counts the same as having no key metadata at all.
		return (pkMetadata != null && pkMetadata.getKeyType() != KeyType.NONE);
	}

    private ICursor getJdbcResultSetCursor(final FilterSearch filterSearch,
            final Map<CursorProperties, Object> cursorProperties,
            final JDBCResultSetCursorFactory jdbcResultSetCursorFactory,
            final IJDBCTableDefinition tableDef)
    {
        final IFilterExecutor executor = tableDef.getFilterExecutor();

        SelectList selectList = filterSearch.getSelectList();
        final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
        tableDefMap.put(tableDef, null);

        // Wildcards are replaced by the table's full attribute list before key columns are added
        // and the search is rebuilt.
        if (SelectListUtilities.hasWildcards(selectList))
        {
            selectList = SelectListUtilities.expandWildcardAttributes(
                    selectList,
                    m_tableSupport.getTableMetadata().getAttributeDefinitions());
        }

        JDBCPrimaryKeyHandler primaryKeyHandler = null;
        IJDBCTableMetadata tableMetadata = getMetadata();
        final PrimaryKeyMetadata pkMetadata = tableMetadata.getPrimaryKeyMetadata();

        if (isPkMetaDataDefined())
        {
            primaryKeyHandler = new JDBCPrimaryKeyHandler(tableMetadata);
            // Key columns are added to the select list so that createKey can read them from each
            // row of the result.
            selectList = primaryKeyHandler.prepareSelectList(selectList);
        }
        // Rebuilt with the adjusted select list but with the caller's filter, ordering, direction,
        // limit and offset unchanged.
        final FilterSearch currentSearch = new FilterSearch(
                selectList, filterSearch.getFilter(),
                filterSearch.getOrderBy(), filterSearch.getOrderByDirection(),
                filterSearch.getLimit(), filterSearch.getOffset());

        // get the connection
        Connection connection = getDataSource().obtainConnection();

        try
        {
            // this is the query to be executed.
            final ResultSet rs = executor.execute(connection, tableDefMap, getMetadata(), currentSearch, cursorProperties);
            // The field metadata is derived from currentSearch, not from the caller's search, so
            // it covers the expanded and key attributes that the query actually selects.
            final IFeatureMetadata fields = new FeatureMetadata(
                    AttributeDefinitionUtilities.filterAttributes(getMetadata().getAttributeDefinitions(), currentSearch, pkMetadata),
                    pkMetadata);

            final Map<String, IAttributeValueHandler> handlers = JDBCUtilities.buildHandlers(
                getDataSource().getAttributeValueHandlerFactory(), fields.getAttributeDefinitions());

            // return a cursor
            ICursor iCursor = jdbcResultSetCursorFactory.getJDBCResultSetCursor(connection, rs,
                            getDataSource(), fields, handlers, primaryKeyHandler);
            if (primaryKeyHandler != null)
            {
                // The cursor that adjustCursor returns replaces the plain one.
                iCursor = primaryKeyHandler.adjustCursor(iCursor);
            }
            return iCursor;
        }
        catch (final Exception e)
        {
            // On any failure no cursor has taken over the connection, so it is closed here before
            // rethrowing. On success it stays open for the cursor.
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection);
            throw new RuntimeException(e);
        }
    }

    private ICursor getJdbcResultSetCursor(final AggregatingSearch aggregatingSearch,
            final Map<CursorProperties, Object> cursorProperties,
            final JDBCResultSetCursorFactory jdbcResultSetCursorFactory,
            final IJDBCTableDefinition tableDef)
    {
        final IAggregationExecutor executor = tableDef.getAggregationExecutor();
        final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
        tableDefMap.put(tableDef, null);
        IJDBCDataSource dataSource = getDataSource();

        // get the connection
        Connection connection = dataSource.obtainConnection();

        try
        {
            // this is the query to be executed.
            final ResultSet rs = executor.execute(connection, tableDefMap, getMetadata(), aggregatingSearch, cursorProperties);
            final IFeatureMetadata fields = new FeatureMetadata(
                    AttributeDefinitionUtilities.filterAttributes(getMetadata().getAttributeDefinitions(), aggregatingSearch));

            final Map<String, IAttributeValueHandler> handlers = JDBCUtilities.buildHandlers(
                    getDataSource().getAttributeValueHandlerFactory(), fields.getAttributeDefinitions());

            // return a cursor
            return jdbcResultSetCursorFactory.getJDBCResultSetCursor(connection, rs,
                    getDataSource(), fields, handlers, null);
        }
        catch (final Exception e)
        {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection);
            throw new RuntimeException(e);
        }
    }

    private ICursor getEmptyFeatureCursor(
            final Map<IJDBCTableDefinition, String> tableDefMap,
            final IFilterExecutor executor, final FilterSearch filterSearch)
    {
        // Unlike the query paths, this connection is closed in finally, because the returned
        // cursor holds only a row count.
        final Connection connection = getDataSource().obtainConnection();
        try
        {
            // can't just create an empty cursor
            // shame on you for selecting no columns but we should at least execute the filter in order to set the correct number of rows for the returned cursor
            int count = executor.getCount(connection, tableDefMap, filterSearch.getFilter(), getMetadata());

            Integer offset = filterSearch.getOffset();
            offset = (offset == null) ? 0 : offset;

            Integer limit = filterSearch.getLimit();
            // A missing limit becomes the full count, so the clamp below removes only the offset.
            limit = (limit == null) ? count : limit;

            // The offset rows are skipped, then at most limit rows remain. For example, with 100
            // matching rows and offset 10, no limit gives 90 and a limit of 50 gives 50; with 30
            // rows, offset 10 and limit 50 it gives 20.
            count = Math.max(0, Math.min(count - offset, limit));
            return new EmptyFeatureCursor(count);
        }
        finally
        {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Closing is delegated; later searches and writes then fail their closed checks.
        m_tableSupport.close(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClosed()
    {
        return m_tableSupport.isClosed();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly()
    {
        // The flag comes from the metadata alone; the write methods below do not consult it.
        return getMetadata().isReadOnly();
    }

    /**
     * {@inheritDoc}
     */
    public IFeatureIterator iterator()
    {
        // Iterates the whole table through the filter-search path with the default factory.
        return search(FilterSearch.searchALL(), null);
    }

    /**
     * {@inheritDoc}
     */
    public void add(final IFeature iFeature)
    {
        // delegate to insert
        insert(iFeature);
    }

    /**
     * {@inheritDoc}
     */
    public void addAll(final IFeatureCollection iFeatureCollection)
    {
        // delegate to insert
        insert(iFeatureCollection);
    }

    /**
     * {@inheritDoc}
     */
    public void remove(final IFeature iFeature)
    {
        // Deletes by this feature's key alone, through the same editor path as delete.
        delete(new PrimaryKeyDelete(Collections.singletonList(iFeature.getKey()), 50));
    }

    /**
     * {@inheritDoc}
     */
    public void removeAll(final IFeatureCollection iFeatureCollection)
    {
        // All keys are collected before anything is deleted, so a feature without a key aborts the
        // whole removal. The iterator is disposed in finally even when that exception propagates.
        final IFeatureIterator it = iFeatureCollection.iterator();
        final List<IKey> primaryKeys = new ArrayList<IKey>();
        try
        {
            while (it.hasNext())
            {
                final IFeature feature = it.next();
                final IKey key = feature.getKey();
                if (key == null)
                {
                    throw new JDBCDataProviderRuntimeException("Missing Primary Key in a Feature");
                }
                primaryKeys.add(key);
            }
        }
        finally
        {
            it.dispose();
        }
        // An empty collection returns without calling delete, so no table editor is created.
        if (primaryKeys.isEmpty())
        {
            return;
        }
        delete(new PrimaryKeyDelete(primaryKeys, 50));
    }

    /**
     * {@inheritDoc}
     */
    public void clear()
    {
        // The closed check runs first, so a closed table reports that rather than the unsupported
        // operation.
        m_tableSupport.assertNotClosed();
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void add(final IDataSourceTableListener listener)
    {
        m_tableSupport.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void remove(final IDataSourceTableListener listener)
    {
        m_tableSupport.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public LegendMetadata getLegendMetadata(final String descriptionColumn, final Envelope view)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * {@inheritDoc}
     */
    public IKey insert(final IFeature feature)
    {
        m_tableSupport.assertNotClosed();
        // Creates the editor on first use or throws for non-named definitions; every write method
        // goes through the same step.
        initTableEditor();
        return m_jdbcTableEditor.insert(feature, 50);
    }

    /**
     * {@inheritDoc}
     */
    public List<IKey> insert(final IFeatureCollection featureCollection)
    {
        // Uses a commit interval of 50 when the caller gives none.
        return insert(featureCollection, 50);
    }

    /**
     * {@inheritDoc}
     */
    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval)
    {
        m_tableSupport.assertNotClosed();
        initTableEditor();
        return m_jdbcTableEditor.insert(featureCollection, commitInterval);
    }

    /**
     * {@inheritDoc}
     */
    public int update(final IUpdate update)
    {
        m_tableSupport.assertNotClosed();
        initTableEditor();
        return m_jdbcTableEditor.update(update);
    }

    /**
     * {@inheritDoc}
     */
    public int delete(final IDelete delete)
    {
        m_tableSupport.assertNotClosed();
        initTableEditor();
        return m_jdbcTableEditor.delete(delete);
    }

    /**
     * Constructs JDBCResultSetCursors.
     *
     */
    public static class JDBCResultSetCursorFactory
    {
        /**
         * Creates a JDBCResultSetCursor.
         *
         * @param connection
         * @param resultSet
         * @param dataSource
         * @param fields
         * @param handlers
         * @param primaryKeyHandler
         * @return new JDBCResultSetCursor
         */
        public JDBCResultSetCursor getJDBCResultSetCursor(
                final Connection connection, final ResultSet resultSet, final IJDBCDataSource dataSource,
                final IFeatureMetadata fields, final Map<String, IAttributeValueHandler> handlers,
                final JDBCPrimaryKeyHandler primaryKeyHandler)
        {
            // return a cursor
            return new JDBCResultSetCursor(connection, resultSet, dataSource,
                    fields, handlers, primaryKeyHandler);
        }
    }

    /**
     * The definition type is checked on every call, before the editor is looked at, so writes fail
     * for any definition other than JDBCNamedTableDefinition. The outer null check skips the lock
     * once the editor exists; the inner one stops two threads that both saw null from building two
     * editors.
     */
    private void initTableEditor()
    {
        IJDBCTableDefinition tableDef = getDefinition();
        if (!(tableDef instanceof JDBCNamedTableDefinition))
        {
            throw new UnsupportedOperationException();
        }
        if (m_jdbcTableEditor == null)
        {
            synchronized (this)
            {
                if (m_jdbcTableEditor == null)
                {
                	DataSourceEntityDescription entityDescription = ((JDBCNamedTableDefinition) tableDef).getEntityDescription();
                	// The editor is given this table and the named definition's entity
                	// description.
                	m_jdbcTableEditor = new JDBCTableEditor(this, entityDescription);
                }
            }
        }
    }
}
