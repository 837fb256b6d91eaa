package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.util.DoubleRect;

import java.util.Map;

/**
 * Produces dialect SQL for writing to, and creating, tables. The String-returning methods give
 * finished statement text, either with values embedded or with parameter placeholders, as each
 * one's own description states. The two filter-based methods, one update and one delete, instead
 * return an SQLFragment whose BoundParameter values travel separately from the text, so they are
 * bound at execution. Every method receives the FilterToSQL to use, which lets quoting and filter
 * conversion follow the caller's dialect rather than a fixed one. The overloads that take x and y
 * column names write a geometry to those two coordinate columns of an xy table; null names mean
 * no xy table. The filter-based update also takes the geometry column's name and an
 * IAttributeValueHandlerFactory for the values it binds. The spatial index method takes bounds for
 * the indexed extent as a DoubleRect.
 */
public interface IJDBCQueryBuilder
{
    // ================================================================================================================
    // Public Methods
    // ================================================================================================================

    /**
     * Generates an SQL query to insert a row into the database.
     * @param attributeDefinitions The collection of attributes to insert.
     * @param tableName The name of the table to insert into.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL insert statement, including values.
     */
    String buildInsertQuery(AttributeDefinitionCollection attributeDefinitions, String tableName, FilterToSQL filterToSQL);

    /**
     * Generates an SQL insert query using parameter placeholders.
     * @param attributeDefinitions The collection of attributes to insert.
     * @param tableName The name of the table to insert into.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL insert statement with parameter placeholders.
     */
    String buildInsertQuery(AttributeDefinitionCollection attributeDefinitions, String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL);

    /**
     * Generates an SQL query to update the specified row in the database.
     * @param primaryKeyMetadata Primary key metadata describing the key to update.
     * @param attributeDefinitions The collection of attributes to update.
     * @param tableName The name of the table to update.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL update statement, including values.
     */
    String buildUpdateQuery(PrimaryKeyMetadata primaryKeyMetadata, AttributeDefinitionCollection attributeDefinitions, String tableName, FilterToSQL filterToSQL);

    /**
     * Generates an SQL query to update the specified row in the database.
     * @param primaryKeyMetadata Primary key metadata describing the key to update.
     * @param attributeDefinitions The collection of attributes to update.
     * @param tableName The name of the table to update.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL update statement, including values.
     */
    String buildUpdateQuery(PrimaryKeyMetadata primaryKeyMetadata, AttributeDefinitionCollection attributeDefinitions, String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL);

    /**
     * Generates an SQL query to update the specified rows in the database.
     * @param tableMetadata Metadata for the attribute collection.
     * @param tableName The name of the table to update.
     * @param geometryColumnName The geometry column, written to the x and y columns of an xy table.
     * @param xColumn The x-coordinate column of an xy table, or null.
     * @param yColumn The y-coordinate column of an xy table, or null.
     * @param updateMap Map of values to be updated in the database. The map keys
     * must be column names and the values their respective new values
     * @param filter Additional filter specifying which rows
     * should be updated.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL update statement, including values.
     */
    SQLFragment<BoundParameter> buildUpdateQuery(ITableMetadata tableMetadata, String tableName, String geometryColumnName, String xColumn, String yColumn, Map<String, IAttributeValue> updateMap, IFilter filter, FilterToSQL filterToSQL, IAttributeValueHandlerFactory attributeValueHandlerFactory);

    /**
     * Generates an SQL query to delete a row from the database by a specified primary key column.
     * @param primaryKeyMetadata Primary key metadata describing the key to delete.
     * @param tableName The name of the table to delete from.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL delete statement with the values.
     */
    String buildDeleteQuery(PrimaryKeyMetadata primaryKeyMetadata, String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL);

    /**
     * Generates an SQL query to delete all rows that matches the filter from the database.
     * @param tableMetaData Table metadata
     * @param tableName The name of the table to delete from.
     * @param filterToSQL The FilterToSQL instance.
     * @param filter The filter which specifies which rows to delete
     * @return The generated SQL delete statement with the values.
     */
    SQLFragment<BoundParameter> buildDeleteQuery(ITableMetadata tableMetaData,  String tableName, IFilter filter, FilterToSQL filterToSQL);


    /**
     * Generates an SQL query for creating a table.
     * @param attributeDefinitions The collection of attributes to use to define the table.
     * @param tableName The name to give to the created table.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL create statement.
     */
    String buildCreateQuery(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata, String schemaName, String tableName, FilterToSQL filterToSQL);

    /**
     * Generates an SQL query to create a spatial index on a geometry column.
     * @param geometryAttributeDefinition The definition of the geometry column to index.
     * @param tableName The name of the table containing the geometry column.
     * @param bounds The bounds reported to the database for the index.
     * @param filterToSQL The FilterToSQL instance.
     * @return The generated SQL create index statement.
     */
    String buildSpatialIndexQuery(IGeometryAttributeDefinition geometryAttributeDefinition, String schemaName, String tableName, DoubleRect bounds, FilterToSQL filterToSQL);
}
