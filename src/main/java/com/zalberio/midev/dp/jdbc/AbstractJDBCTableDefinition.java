package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;

import java.util.Collections;
import java.util.List;

/**
 * The members the JDBC table definitions share: the dialect's FilterToSQL, the executors over
 * it, the query builder and the metadata builder.
 */
public abstract class AbstractJDBCTableDefinition implements IJDBCTableDefinition
{
    private static final IJDBCMetadataBuilder METADATA_BUILDER = new JDBCMetadataBuilder();

    private final FilterToSQL m_filterToSQL;
    private final IJDBCQueryBuilder m_queryBuilder;
    private final IFilterExecutor m_filterExecutor;
    private final IAggregationExecutor m_aggregationExecutor;

    /**
     * Constructor.
     * @param filterToSQL The dialect's FilterToSQL.
     * @param queryBuilder The dialect's query builder, may be null for a read-only table.
     */
    protected AbstractJDBCTableDefinition(final FilterToSQL filterToSQL, final IJDBCQueryBuilder queryBuilder)
    {
        m_filterToSQL = filterToSQL;
        m_queryBuilder = queryBuilder;
        m_filterExecutor = new FilterExecutor(filterToSQL);
        m_aggregationExecutor = new AggregationExecutor(filterToSQL);
    }

    public IJDBCMetadataBuilder getTableMetadataBuilder()
    {
        return METADATA_BUILDER;
    }

    /**
     * @return No hints: nothing reads one.
     */
    public List<ColumnHint> getColumnHints()
    {
        return Collections.emptyList();
    }

    public FilterToSQL getFilterToSQL()
    {
        return m_filterToSQL;
    }

    public IFilterExecutor getFilterExecutor()
    {
        return m_filterExecutor;
    }

    public IAggregationExecutor getAggregationExecutor()
    {
        return m_aggregationExecutor;
    }

    public IJDBCQueryBuilder getQueryBuilder()
    {
        return m_queryBuilder;
    }
}
