package com.zalberio.midev.feature;

import java.util.List;

/**
 * The primary key of a feature.
 */
public interface IKey
{
    /**
     * @return The key columns' values in key order.
     */
    List<IAttributeValue> getValues();
}
