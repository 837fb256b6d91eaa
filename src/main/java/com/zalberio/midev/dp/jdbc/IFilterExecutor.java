/*
 * Declares how filter searches and counts run over a map from each table definition to its alias
 * in the FROM clause.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs filter searches and counts over a map of tables to their aliases.
 */
public interface IFilterExecutor
{
    /**
     * Returns an open result set for the search, and the caller closes it.
     */
    ResultSet execute(Connection connection, Map<IJDBCTableDefinition, String> tableDefinitions,
            ITableMetadata tablemetadata, FilterSearch search, Map<CursorProperties, Object> cursorProperties);

    /**
     * Works over the same table map as execute, but takes a bare filter in place of a whole
     * search.
     */
    int getCount(Connection connection, Map<IJDBCTableDefinition, String> tableDefinitions, IFilter filter,
            ITableMetadata tablemetadata);
}
