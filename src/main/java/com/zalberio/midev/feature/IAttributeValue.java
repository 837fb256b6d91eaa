package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * A typed attribute value.
 */
public interface IAttributeValue
{
    AttributeType getDataType();

    boolean isNull();

    /**
     * @return The held object, null for a null value.
     */
    Object getValue();

    IFeatureGeometry getFeatureGeometry();

    void setFeatureGeometry(IFeatureGeometry geometry);
}
