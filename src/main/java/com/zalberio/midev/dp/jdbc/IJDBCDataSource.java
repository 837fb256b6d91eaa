package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;

import java.sql.Connection;

/**
 * A data source reached through JDBC.
 */
public interface IJDBCDataSource extends IDataSource
{
    /**
     * @return A new connection, which the caller closes.
     */
    Connection obtainConnection();

    IAttributeValueHandlerFactory getAttributeValueHandlerFactory();
}
