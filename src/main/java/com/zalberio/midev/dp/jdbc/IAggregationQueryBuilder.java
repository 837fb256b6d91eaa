/*
 * Declares how an AggregatingSearch becomes a single SQLFragment, built from the FROM tables with
 * their associated strings, the JDBC table metadata and the cursor properties. The result is
 * returned as a fragment, so callers handle its execution.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingSearch;

import java.util.Map;

public interface IAggregationQueryBuilder
{
    // ================================================================================================================
    // Public Methods
    // ================================================================================================================
    /**
     * Generates a SQL query for the aggregating search, returns a fragment.
     */
    public SQLFragment buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions,  IJDBCTableMetadata tableMetadata,  Map<CursorProperties, Object> cursorProperties);
}
