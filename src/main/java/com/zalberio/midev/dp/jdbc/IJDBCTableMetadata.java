package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;

/**
 * The metadata of a JDBC table.
 */
public interface IJDBCTableMetadata extends ITableMetadata
{
}
