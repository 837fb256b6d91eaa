package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.DoubleRect;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Creates table and spatial index.
 *
 */
public final class JDBCTableCreator
{
    private final FilterToSQL m_filterToSQL;
    private final IJDBCQueryBuilder m_queryBuilder;

    /**
     * Constructor
     *
     * @param filterToSQL FilterToSQL
     * @param queryBuilder IJDBCQueryBuilder
     */
    public JDBCTableCreator(final FilterToSQL filterToSQL, final IJDBCQueryBuilder queryBuilder)
    {
        m_filterToSQL = filterToSQL;
        m_queryBuilder = queryBuilder;
    }

    /**
     * Create table.
     *
     * @param attributeDefinitions (Table Definition)
     * @param primaryKeyMetadata Primary Key Metadata
     * @param schema The schema
     * @param tableName Name for new table
     * @param connection connection to create table
     */
    public void createTable(final AttributeDefinitionCollection attributeDefinitions
            , final PrimaryKeyMetadata primaryKeyMetadata
            , final String schema
            , final String tableName
            , final Connection connection)
    {
        final List<IAttributeDefinition> attributes = attributeDefinitions.toList();

        // Empty input is rejected before any SQL is built. CollectionUtils.isEmpty also treats a
        // null list as empty.
        if (CollectionUtils.isEmpty(attributes))
        {
            throw new IllegalArgumentException("No attribute specified to create table.");
        }

        // All SQL text comes from the query builder, so dialect differences live there and not in
        // this class.
        final String query = m_queryBuilder.buildCreateQuery(attributeDefinitions, primaryKeyMetadata, schema, tableName,
                m_filterToSQL);

        // The statement runs on the caller's connection, which is not closed here. The caller owns
        // it.
        JDBCUtilities.executeUpdate(connection, query);
    }

    /**
     * Create spatial index.
     *
     * @param geometryAttributeDefinition Geometry attribute definition
     * @param schema The schema
     * @param tableName Name of table to create spatial index
     * @param envelope the envelope
     * @param connection connection to create spatial index
     */
    public void createSpatialIndex(final IGeometryAttributeDefinition geometryAttributeDefinition
            , final String schema, final String tableName, final DoubleRect envelope
            , final Connection connection)
    {
        // The envelope goes only to the query builder, which decides how it shapes the index
        // statement.
        final String query =
            m_queryBuilder.buildSpatialIndexQuery(geometryAttributeDefinition, schema, tableName, envelope, m_filterToSQL);

        JDBCUtilities.executeUpdate(connection, query);
    }
}
