package com.zalberio.midev.feature;

/**
 * Describes one attribute (column) of a feature.
 */
public interface IAttributeDefinition
{
    String getName();

    AttributeType getDataType();

    int getWidth();

    boolean isNullable();

    boolean isUnique();

    boolean isReadOnly();
}
