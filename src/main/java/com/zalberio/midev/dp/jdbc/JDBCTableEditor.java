/*
 * Writes rows of one table through JDBC. insert binds every writable attribute of each feature
 * into the query builder's INSERT, commits at intervals and builds each row's key from
 * database-generated values and feature values. update runs a FilterUpdate as one parameterised
 * statement, and delete sends a PrimaryKeyDelete as JDBC batches of key-bound DELETEs. Each call
 * obtains its own connection and closes it in a finally block, so no connection or transaction
 * spans calls. The quoted table reference is computed once, and maps from attribute name to
 * handler decide how each value is converted for the driver.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Key;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.update.FilterUpdate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Writes the rows of a named table, on one connection per call, with the SQL of the table
 * definition's query builder.
 */
final class JDBCTableEditor
{
    private final JDBCTable m_table;
    /**
     * The quoted table reference, computed once and placed into every statement this class builds.
     */
    private final String m_tableName;

    /**
     * Constructor.
     * @param table The table written.
     * @param entityDescription The schema and name of the table.
     */
    JDBCTableEditor(final JDBCTable table, final DataSourceEntityDescription entityDescription)
    {
        m_table = table;
        // The FilterToSQL quotes each part whole, so schema gis and name roads give "gis"."roads",
        // and a description without a schema gives just "roads".
        m_tableName = table.getDefinition().getFilterToSQL().getEntityReferenceFromDescription(entityDescription);
    }

    /**
     * Inserts one feature.
     * @return Its key, null when the table has none.
     */
    IKey insert(final IFeature feature, final int commitInterval)
    {
        // The wrapping collection's iterators all share this one iterator, so the feature is read
        // once.
        final Iterator<IFeature> features = Collections.singletonList(feature).iterator();
        // For one feature the bulk insert returns exactly one entry, its key or null, which get(0)
        // takes; failures arrive as the bulk insert's RuntimeException.
        return insert(() -> new IFeatureIterator()
        {
            public boolean hasNext()
            {
                return features.hasNext();
            }

            public IFeature next()
            {
                return features.next();
            }

            // Nothing to release; the bulk insert calls this in its finally block.
            public void dispose()
            {
            }
        }, commitInterval).get(0);
    }

    /**
     * Inserts features, committing every commitInterval rows and at the end, rolling back on failure.
     * @return Their keys in order; null keys when the table has none.
     */
    List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval)
    {
        final IJDBCTableDefinition definition = m_table.getDefinition();
        final PrimaryKeyMetadata primaryKey = m_table.getMetadata().getPrimaryKeyMetadata();
        final List<IAttributeDefinition> keyColumns = PrimaryKeyUtilities.getPrimaryKeyAttributes(primaryKey);
        // A key is built only when key metadata exists, its type is not NONE and it names at least
        // one column; otherwise every returned entry is null.
        final boolean keyed = primaryKey != null && primaryKey.getKeyType() != KeyType.NONE && !keyColumns.isEmpty();
        // Read-only key columns are the ones the database fills in; their names, in keyColumns
        // order, ask the driver to return them after each insert, and createKey relies on that
        // order.
        final String[] generatedColumns = JdbcDataAccessUtilities.getReadOnlyAttributes(keyColumns).stream()
                .map(IAttributeDefinition::getName).toArray(String[]::new);
        // Read-only attributes are left out of the INSERT; column i is bound at placeholder i+1,
        // so the built query must list its placeholders in this order.
        final List<IAttributeDefinition> columns = new ArrayList<IAttributeDefinition>();
        for (final IAttributeDefinition attribute : m_table.getMetadata().getAttributeDefinitions())
        {
            if (!attribute.isReadOnly())
            {
                columns.add(attribute);
            }
        }
        final AttributeDefinitionCollection columnCollection = new AttributeDefinitionCollection(columns);
        final String sql = definition.getQueryBuilder().buildInsertQuery(columnCollection, m_tableName,
                definition.getFilterToSQL());
        // Columns without a handler get null from this map and are bound as their plain value.
        final Map<String, IAttributeValueHandler> handlers = handlers(columnCollection);

        final List<IKey> keys = new ArrayList<IKey>();
        final Connection connection = m_table.getDataSource().obtainConnection();
        final IFeatureIterator features = featureCollection.iterator();
        try
        {
            // With auto-commit off, rows are committed only at the interval and at the end, so a
            // failure rolls back just the rows since the last commit; earlier intervals stay
            // written.
            connection.setAutoCommit(false);
            // The generated column names are requested only when there are some; the plain form
            // returns no generated keys to read.
            try (PreparedStatement statement = (generatedColumns.length == 0) ? connection.prepareStatement(sql)
                    : connection.prepareStatement(sql, generatedColumns))
            {
                while (features.hasNext())
                {
                    final IFeature feature = features.next();
                    for (int i = 0; i < columns.size(); i++)
                    {
                        final String name = columns.get(i).getName();
                        JDBCUtilities.bind(statement, i + 1, new BoundParameter(feature.getAttributeValue(name),
                                handlers.get(name)));
                    }
                    statement.executeUpdate();
                    // Keys are read right after each row, while the statement still holds that
                    // row's generated values.
                    keys.add(keyed ? createKey(feature, keyColumns, statement, generatedColumns.length > 0) : null);
                    // commitInterval must be positive: with 250 and 600 features this commits
                    // after rows 250 and 500, and the final commit takes the rest; zero makes the
                    // modulo throw ArithmeticException, handled below as a failure.
                    if (keys.size() % commitInterval == 0)
                    {
                        connection.commit();
                    }
                }
            }
            // Commits the rows after the last interval; an empty collection commits nothing and
            // returns an empty list.
            connection.commit();
            return keys;
        }
        catch (final SQLException | RuntimeException e)
        {
            // RuntimeExceptions are wrapped again along with SQLException, so callers always see a
            // RuntimeException whose cause is the original.
            DbUtils.rollbackQuietly(connection);
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs on success and failure alike; the statement's own try block has closed it
            // before the connection closes.
            features.dispose();
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Runs a FilterUpdate.
     * @return The number of rows updated.
     */
    int update(final IUpdate update)
    {
        // Only filter-based updates are supported; any other IUpdate fails before a connection is
        // opened.
        if (!(update instanceof FilterUpdate))
        {
            throw new UnsupportedOperationException();
        }
        final FilterUpdate filterUpdate = (FilterUpdate) update;
        final IJDBCTableDefinition definition = m_table.getDefinition();
        // The table metadata and the data source's handler factory go to the builder along with
        // the values and filter, and the returned fragment carries its own bound parameters.
        final SQLFragment<BoundParameter> sql = definition.getQueryBuilder().buildUpdateQuery(m_table.getMetadata(),
                m_tableName, null, null, null, filterUpdate.getValues(), filterUpdate.getFilter(),
                definition.getFilterToSQL(), m_table.getDataSource().getAttributeValueHandlerFactory());
        final Connection connection = m_table.getDataSource().obtainConnection();
        try
        {
            // No auto-commit setting or commit is made here, so the connection's own commit mode
            // decides when the change is kept.
            return JDBCUtilities.executeUpdate(connection, sql);
        }
        finally
        {
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Runs a PrimaryKeyDelete, one execution per key in batches of its batch size.
     * @return The number of rows deleted.
     */
    int delete(final IDelete delete)
    {
        // Only key-list deletes are supported; other IDelete types fail before a connection is
        // opened.
        if (!(delete instanceof PrimaryKeyDelete))
        {
            throw new UnsupportedOperationException();
        }
        final PrimaryKeyDelete keyDelete = (PrimaryKeyDelete) delete;
        final IJDBCTableDefinition definition = m_table.getDefinition();
        final PrimaryKeyMetadata primaryKey = m_table.getMetadata().getPrimaryKeyMetadata();
        // The key metadata is checked before its attributes are read and the DELETE is built.
        JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate(primaryKey);
        final List<IAttributeDefinition> keyColumns = primaryKey.getAttributes();
        final String sql = definition.getQueryBuilder().buildDeleteQuery(primaryKey, m_tableName, null, null,
                definition.getFilterToSQL());
        // Handlers are built for the key columns only, since only key values are bound.
        final Map<String, IAttributeValueHandler> handlers = handlers(new AttributeDefinitionCollection(keyColumns));
        final Connection connection = m_table.getDataSource().obtainConnection();
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            int deleted = 0;
            int pending = 0;
            int sent = 0;
            for (final IKey key : keyDelete.getKeys())
            {
                // Key value i is bound at placeholder i+1 as key column i, so each key must list
                // its values in the key metadata's column order.
                for (int i = 0; i < keyColumns.size(); i++)
                {
                    JDBCUtilities.bind(statement, i + 1, new BoundParameter(key.getValues().get(i),
                            handlers.get(keyColumns.get(i).getName())));
                }
                statement.addBatch();
                sent++;
                // A batch is sent when it reaches the batch size or after the last key: 5 keys
                // with batch size 2 execute after keys 2, 4 and 5. A batch size of zero or less
                // never matches, so all keys go in one batch at the end; no keys means no
                // execution and a result of 0.
                if (++pending == keyDelete.getBatchSize() || sent == keyDelete.getKeys().size())
                {
                    for (final int count : statement.executeBatch())
                    {
                        deleted += count;
                    }
                    pending = 0;
                }
            }
            return deleted;
        }
        catch (final SQLException e)
        {
            // Only SQLException is wrapped; runtime exceptions from binding or handlers pass
            // unchanged.
            throw new RuntimeException(e);
        }
        finally
        {
            DbUtils.closeQuietly(connection);
        }
    }

    private Map<String, IAttributeValueHandler> handlers(final AttributeDefinitionCollection attributes)
    {
        return JDBCUtilities.buildHandlers(m_table.getDataSource().getAttributeValueHandlerFactory(), attributes);
    }

    /**
     * Builds a key in key-column order: read-only columns take the next column of the
     * generated-key row, and the others take the feature's own value. For a key of id (read-only)
     * and region (writable), id comes from generated column 1 and region from the feature.
     */
    private static IKey createKey(final IFeature feature, final List<IAttributeDefinition> keyColumns,
            final PreparedStatement statement, final boolean hasGeneratedKeys) throws SQLException
    {
        final List<IAttributeValue> values = new ArrayList<IAttributeValue>();
        // try-with-resources accepts a null resource and skips closing it; it is null only when no
        // key column is read-only, so getObject is never reached on it.
        try (ResultSet generatedKeys = hasGeneratedKeys ? statement.getGeneratedKeys() : null)
        {
            int generated = 0;
            if (generatedKeys != null)
            {
                // Moves to the generated row of the insert just executed.
                generatedKeys.next();
            }
            for (final IAttributeDefinition keyColumn : keyColumns)
            {
                // generated counts only read-only columns, which keeps it in step with the order
                // of the names passed to prepareStatement.
                values.add(keyColumn.isReadOnly()
                        ? new AllType(keyColumn.getDataType(), generatedKeys.getObject(++generated))
                        : feature.getAttributeValue(keyColumn.getName()));
            }
        }
        return new Key(values);
    }
}
