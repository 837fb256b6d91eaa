/*
 * Gives a table definition the JDBC collaborators that work on it: a metadata builder, column
 * hints, and a FilterToSQL, filter executor, aggregation executor and query builder. Each
 * definition therefore carries its own SQL generation and execution objects.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;

import java.util.List;

public interface IJDBCTableDefinition
        extends ITableDefinition
{
    // ================================================================================================================
    // Public methods
    // ================================================================================================================
    IJDBCMetadataBuilder getTableMetadataBuilder();

    List<ColumnHint> getColumnHints();

    FilterToSQL getFilterToSQL();


    IFilterExecutor getFilterExecutor();

    IAggregationExecutor getAggregationExecutor();

    IJDBCQueryBuilder getQueryBuilder();

}
