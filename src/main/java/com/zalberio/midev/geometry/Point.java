/*
 * Exposes the X and Y of a JTS point, passed with its coordinate system to the base class, by
 * casting the stored geometry back.
 */
package com.zalberio.midev.geometry;

/**
 * A point geometry.
 */
public final class Point extends FeatureGeometry implements IPoint
{
    /**
     * Package-private, so points are created only within this package.
     */
    Point(final org.locationtech.jts.geom.Point point, final CoordSys coordSys)
    {
        super(point, coordSys);
    }

    public double getX()
    {
        return ((org.locationtech.jts.geom.Point) getGeometry()).getX();
    }

    public double getY()
    {
        return ((org.locationtech.jts.geom.Point) getGeometry()).getY();
    }
}
