package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureAttributeValue;

import java.sql.ResultSet;

/**
 * A value handler that reads its column from the result set itself.
 */
public interface IJDBCCustomTypeHandler extends IAttributeValueHandler
{
    /**
     * Reads a column of the current row into a feature attribute.
     * @param resultSet The result set.
     * @param column The column index, from 1.
     * @param value The attribute to store into.
     * @param definition The attribute's definition.
     */
    void load(ResultSet resultSet, int column, FeatureAttributeValue value, IAttributeDefinition definition);
}
