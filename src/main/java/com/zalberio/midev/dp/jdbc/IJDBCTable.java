package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSourceTable;

/**
 * An open table of a JDBC data source.
 */
public interface IJDBCTable extends IDataSourceTable
{
    @Override
    IJDBCTableDefinition getDefinition();

    @Override
    IJDBCDataSource getDataSource();

    @Override
    IJDBCTableMetadata getMetadata();
}
