package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;

/**
 * The null value of a type.
 */
public class NullAttributeValue extends AllType
{
    /**
     * Constructor.
     * @param dataType The data type.
     */
    public NullAttributeValue(final AttributeType dataType)
    {
        super(dataType, null);
    }
}
