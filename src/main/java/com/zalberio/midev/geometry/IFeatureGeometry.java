package com.zalberio.midev.geometry;

/**
 * A geometry in a coordinate system.
 */
public interface IFeatureGeometry
{
    /**
     * @return The geometry type's name, e.g. "Point".
     */
    String getType();

    CoordSys getCoordSys();
}
