package com.zalberio.midev.dp.sql.support.internal;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.FeatureAttributeValue;

/**
 * Converts the values of one attribute type between the driver's form and the feature's.
 */
public interface IAttributeValueHandler
{
    /**
     * Stores a value the driver returned into a feature attribute.
     * @param jdbcValue The driver's value, not null.
     * @param value The attribute to store into.
     * @param definition The attribute's definition.
     */
    void fromExternalRepresentation(Object jdbcValue, FeatureAttributeValue value, IAttributeDefinition definition);

    /**
     * @param value A value that is not null.
     * @return The object to bind.
     */
    Object toExternalRepresentation(IAttributeValue value);
}
