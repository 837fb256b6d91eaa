package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.language.aggregation.AggregatingSearch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs aggregating searches over a map of tables to their aliases.
 */
public interface IAggregationExecutor
{
    ResultSet execute(Connection connection, Map<IJDBCTableDefinition, String> tableDefinitions,
            IJDBCTableMetadata tableMetadata, AggregatingSearch search, Map<CursorProperties, Object> cursorProperties);
}
