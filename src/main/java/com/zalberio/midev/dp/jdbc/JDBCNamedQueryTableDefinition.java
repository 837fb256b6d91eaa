package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;

/**
 * Defines a read-only table as the rows of a query, searched as (query) QUERY_TABLE.
 */
public class JDBCNamedQueryTableDefinition extends AbstractJDBCTableDefinition
{
    private final String m_query;

    /**
     * Constructor.
     * @param query The query.
     * @param filterToSQL The dialect's FilterToSQL.
     */
    public JDBCNamedQueryTableDefinition(final String query, final FilterToSQL filterToSQL)
    {
        super(filterToSQL, null);
        m_query = query;
    }

    public String getQuery()
    {
        return m_query;
    }
}
