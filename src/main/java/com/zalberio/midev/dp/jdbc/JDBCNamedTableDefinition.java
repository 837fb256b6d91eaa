package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;

/**
 * Defines a table of the database by its schema and name.
 */
public class JDBCNamedTableDefinition extends AbstractJDBCTableDefinition
{
    private final DataSourceEntityDescription m_entityDescription;

    /**
     * Constructor.
     * @param entityDescription The schema and name of the table.
     * @param filterToSQL The dialect's FilterToSQL.
     * @param queryBuilder The dialect's query builder.
     */
    public JDBCNamedTableDefinition(final DataSourceEntityDescription entityDescription, final FilterToSQL filterToSQL,
            final IJDBCQueryBuilder queryBuilder)
    {
        super(filterToSQL, queryBuilder);
        m_entityDescription = entityDescription;
    }

    public DataSourceEntityDescription getEntityDescription()
    {
        return m_entityDescription;
    }
}
