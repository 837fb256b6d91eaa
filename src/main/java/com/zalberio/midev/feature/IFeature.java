package com.zalberio.midev.feature;

/**
 * A feature: attribute values described by metadata, and an optional key.
 */
public interface IFeature
{
    /**
     * @return The key, or null when the feature has none.
     */
    IKey getKey();

    IFeatureMetadata getMetadata();

    IAttributeValue getAttributeValue(int index);

    /**
     * @param name The attribute name, ignoring case.
     * @return The value, or null when there is no such attribute.
     */
    IAttributeValue getAttributeValue(String name);
}
