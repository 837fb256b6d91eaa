package com.zalberio.midev.dp.jdbc;

import java.sql.Connection;

/**
 * Reads the metadata of a table from the database.
 */
public interface IJDBCMetadataBuilder
{
    IJDBCTableMetadata build(Connection connection, IJDBCTableDefinition tableDefinition);
}
