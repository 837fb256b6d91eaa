/*
 * Adds the spatial information of its geometries to an attribute definition.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Describes a geometry attribute.
 */
public interface IGeometryAttributeDefinition extends IAttributeDefinition
{
    SpatialInfo getSpatialInfo();
}
