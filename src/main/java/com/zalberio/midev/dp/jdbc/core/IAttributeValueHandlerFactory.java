package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * Chooses the value handler of an attribute.
 */
public interface IAttributeValueHandlerFactory
{
    /**
     * @param definition The attribute definition.
     * @return The handler, or null when the value is read and bound as it is.
     */
    IAttributeValueHandler createHandler(IAttributeDefinition definition);
}
