/*
 * Reads table metadata from JDBC in one of two ways. A query definition is prepared, never run,
 * and its ResultSetMetaData gives the columns. Any other definition is taken as a named table,
 * whose columns and primary key come from DatabaseMetaData. Both paths map each column's JDBC type
 * code, or a type name starting with GEOMETRY, to an AttributeType through createDefinition.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.GeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Reads table metadata from the database: a named table from DatabaseMetaData, with its primary
 * key and auto-increment columns read-only; a query from its ResultSetMetaData, read only and
 * without a key.
 */
public class JDBCMetadataBuilder implements IJDBCMetadataBuilder
{
    /** {@inheritDoc} */
    public IJDBCTableMetadata build(final Connection connection, final IJDBCTableDefinition tableDefinition)
    {
        // An SQLException on either path is wrapped in an unchecked RuntimeException.
        try
        {
            if (tableDefinition instanceof JDBCNamedQueryTableDefinition)
            {
                return buildForQuery(connection, ((JDBCNamedQueryTableDefinition) tableDefinition).getQuery());
            }
            // Any definition other than a named query is cast here, so a third
            // IJDBCTableDefinition type throws ClassCastException.
            return buildForTable(connection, ((JDBCNamedTableDefinition) tableDefinition).getEntityDescription());
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    private IJDBCTableMetadata buildForTable(final Connection connection, final DataSourceEntityDescription table)
            throws SQLException
    {
        final DatabaseMetaData metaData = connection.getMetaData();
        final List<IAttributeDefinition> attributes = new ArrayList<IAttributeDefinition>();
        // getColumns takes LIKE patterns, so schema and table names are escaped with the driver's
        // escape string before they are passed.
        final String escape = metaData.getSearchStringEscape();
        // The null catalog does not narrow the search by catalog, and the null column pattern
        // matches every column.
        try (ResultSet columns = metaData.getColumns(null, pattern(table.getSchema(), escape),
                pattern(table.getName(), escape), null))
        {
            while (columns.next())
            {
                // A NULLABLE of columnNullableUnknown counts as nullable; only an IS_AUTOINCREMENT
                // of exactly "YES" makes the column read-only.
                attributes.add(createDefinition(columns.getString("COLUMN_NAME"), columns.getInt("DATA_TYPE"),
                        columns.getString("TYPE_NAME"), columns.getInt("COLUMN_SIZE"),
                        columns.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                        "YES".equals(columns.getString("IS_AUTOINCREMENT"))));
            }
        }
        final AttributeDefinitionCollection definitions = new AttributeDefinitionCollection(attributes);
        // JDBC returns key rows ordered by COLUMN_NAME, so sorting by KEY_SEQ restores the key's
        // order; a key (b seq 1, a seq 2) comes back a, b but becomes [b, a].
        final TreeMap<Short, IAttributeDefinition> keyColumns = new TreeMap<Short, IAttributeDefinition>();
        // getPrimaryKeys takes plain names rather than patterns, so the raw schema and name are
        // used here.
        try (ResultSet keys = metaData.getPrimaryKeys(null, table.getSchema(), table.getName()))
        {
            while (keys.next())
            {
                keyColumns.put(keys.getShort("KEY_SEQ"), definitions.get(keys.getString("COLUMN_NAME")));
            }
        }
        // A table without key rows gets KeyType.NONE and an empty attribute list.
        final PrimaryKeyMetadata primaryKey = new PrimaryKeyMetadata(
                keyColumns.isEmpty() ? KeyType.NONE : KeyType.EXPLICIT, new ArrayList<IAttributeDefinition>(keyColumns.values()));
        return new JDBCTableMetadata(definitions, primaryKey, false);
    }

    /** A name as a metadata pattern: its wildcards {@code _} and {@code %} escaped, null kept. */
    static String pattern(final String name, final String escape)
    {
        // With escape "\" the name my_table becomes my\_table, so it no longer matches myXtable;
        // the escape string itself is not doubled.
        return name == null ? null : name.replace("_", escape + "_").replace("%", escape + "%");
    }

    private IJDBCTableMetadata buildForQuery(final Connection connection, final String query) throws SQLException
    {
        final List<IAttributeDefinition> attributes = new ArrayList<IAttributeDefinition>();
        // The statement is prepared but never executed; its metadata alone describes the columns.
        try (PreparedStatement statement = connection.prepareStatement(query))
        {
            final ResultSetMetaData metaData = statement.getMetaData();
            // JDBC column indexes start at 1.
            for (int i = 1; i <= metaData.getColumnCount(); i++)
            {
                // Column labels are used, so aliases in the query name the attributes; precision
                // stands in for size, and every column is read-only.
                attributes.add(createDefinition(metaData.getColumnLabel(i), metaData.getColumnType(i),
                        metaData.getColumnTypeName(i), metaData.getPrecision(i),
                        metaData.isNullable(i) != ResultSetMetaData.columnNoNulls, true));
            }
        }
        // The key metadata is null, so JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate rejects
        // metadata built from a query.
        return new JDBCTableMetadata(new AttributeDefinitionCollection(attributes), null, true);
    }

    private static IAttributeDefinition createDefinition(final String name, final int jdbcType, final String typeName,
            final int size, final boolean nullable, final boolean readOnly)
    {
        final AttributeType type = toAttributeType(jdbcType, typeName);
        if (type == AttributeType.FEATURE_GEOMETRY)
        {
            // A geometry column gets its own definition with SpatialInfo(null) and no width.
            return new GeometryAttributeDefinition(name, new SpatialInfo(null), nullable, readOnly);
        }
        // Only strings and binaries keep the size; for example VARCHAR(40) gets width 40, while an
        // INTEGER with COLUMN_SIZE 10 gets 0.
        final int width = (type == AttributeType.STRING || type == AttributeType.BINARY) ? size : 0;
        return new AttributeDefinition(name, type, width, nullable, false, readOnly);
    }

    /**
     * @return The type the cursor reads a column as, null for a type it doesn't read.
     */
    private static AttributeType toAttributeType(final int jdbcType, final String typeName)
    {
        // The type-name test runs before the type-code switch and ignores case, so any type name
        // starting with GEOMETRY is read as geometry whatever its JDBC type code.
        if (typeName != null && typeName.toUpperCase().startsWith("GEOMETRY"))
        {
            return AttributeType.FEATURE_GEOMETRY;
        }
        switch (jdbcType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                // Fixed, variable, national and large-object character types are all read as
                // STRING.
                return AttributeType.STRING;
            case Types.SMALLINT:
            case Types.TINYINT:
                // TINYINT widens to SHORT_INTEGER, since there is no narrower type.
                return AttributeType.SHORT_INTEGER;
            case Types.INTEGER:
                return AttributeType.INTEGER;
            case Types.BIGINT:
                return AttributeType.LONG_INTEGER;
            case Types.REAL:
                // JDBC REAL is single precision, while JDBC FLOAT is double precision and falls
                // through to DOUBLE below.
                return AttributeType.FLOAT;
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                // DECIMAL and NUMERIC are read as DOUBLE whatever their declared scale.
                return AttributeType.DOUBLE;
            case Types.BOOLEAN:
            case Types.BIT:
                // BIT is treated as a boolean together with BOOLEAN.
                return AttributeType.BOOLEAN;
            case Types.DATE:
                return AttributeType.DATE;
            case Types.TIME:
                return AttributeType.TIME;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                // Timestamps with and without a time zone both become DATE_TIME.
                return AttributeType.DATE_TIME;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return AttributeType.BINARY;
            default:
                // Any other type code, for example ARRAY, yields null, which createDefinition
                // passes on as the attribute type.
                return null;
        }
    }
}
