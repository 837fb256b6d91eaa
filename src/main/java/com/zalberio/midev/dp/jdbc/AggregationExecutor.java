/*
 * Turns an AggregatingSearch into one parameterised SELECT and runs it on the caller's connection.
 * The group-by attributes open the select list and the aggregates follow it. An internal
 * FilterExecutor renders the FROM clause, and FilterToSQL renders the filter and quotes names. The
 * WHERE and GROUP BY clauses appear only when there is a filter or a group-by list.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.aggregation.Aggregate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.QueryAttribute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Builds and runs aggregating searches:
 * SELECT group-by, FN("a") AS "alias" ... FROM tables [WHERE filter] [GROUP BY group-by].
 */
public class AggregationExecutor implements IAggregationExecutor, IAggregationQueryBuilder
{
    private final FilterToSQL m_filterToSql;
    private final FilterExecutor m_filterExecutor;

    /**
     * Constructor.
     * @param filterToSQL The dialect's FilterToSQL.
     */
    public AggregationExecutor(final FilterToSQL filterToSQL)
    {
        m_filterToSql = filterToSQL;
        // A private FilterExecutor over the same dialect builds the FROM clause, so aggregating
        // and filter searches name their tables the same way.
        m_filterExecutor = new FilterExecutor(filterToSQL);
    }

    /** {@inheritDoc} */
    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> tableDefinitions,
            final IJDBCTableMetadata tableMetadata, final AggregatingSearch search,
            final Map<CursorProperties, Object> cursorProperties)
    {
        // The result set is open when it is returned, and the caller closes it.
        return JDBCUtilities.executeSelect(connection,
                buildQuery(search, tableDefinitions, tableMetadata, cursorProperties), false);
    }

    /** {@inheritDoc} */
    public SQLFragment<BoundParameter> buildQuery(final AggregatingSearch search,
            final Map<IJDBCTableDefinition, String> tableDefinitions, final IJDBCTableMetadata tableMetadata,
            final Map<CursorProperties, Object> cursorProperties)
    {
        final SQLFragment.Builder<BoundParameter> query = new SQLFragment.Builder<BoundParameter>();
        // The group-by attributes are rendered by FilterToSQL.toString with the table metadata,
        // while the GROUP BY clause below quotes their names only.
        query.append("SELECT ").append(m_filterToSql.toString(search.getGroupBy(), tableMetadata));
        // When there is no group-by the first aggregate follows "SELECT " without a comma; for
        // example COUNT on "*" with alias n gives SELECT COUNT(*) AS followed by the quoted n.
        String separator = search.getGroupBy().isEmpty() ? "" : ", ";
        for (final Aggregate aggregate : search.getAggregates())
        {
            // A literal "*" stays unquoted so that COUNT(*) stays valid; quoting it would name a
            // column called *.
            final String attribute = "*".equals(aggregate.getAttribute()) ? "*"
                    : m_filterToSql.quoteIdentifier(aggregate.getAttribute());
            // The enum constant's name is written as the SQL function name.
            query.append(separator).append(aggregate.getFunction().name()).append('(').append(attribute)
                    .append(") AS ").append(m_filterToSql.quoteIdentifier(aggregate.getAlias(), true));
            separator = ", ";
        }
        query.append(" FROM ").append(m_filterExecutor.buildFromClause(tableDefinitions));
        // A null filter leaves out the WHERE clause, so every row of the FROM clause is
        // aggregated.
        if (search.getFilter() != null)
        {
            query.append(" WHERE ").append(m_filterToSql.toSQL(search.getFilter(), tableMetadata));
        }
        // With an empty group-by list the loop writes nothing, so no GROUP BY clause is added;
        // with a and b it adds GROUP BY followed by a and b, each quoted and separated by a comma.
        separator = " GROUP BY ";
        for (final QueryAttribute attribute : search.getGroupBy())
        {
            query.append(separator).append(m_filterToSql.quoteIdentifier(attribute.getName()));
            separator = ", ";
        }
        return query.toSQLFragment();
    }
}
