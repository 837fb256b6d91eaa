/*
 * Pairs a JTS geometry with its coordinate system, taking the type name and text form from the
 * geometry.
 */
package com.zalberio.midev.geometry;

import org.locationtech.jts.geom.Geometry;

/**
 * A JTS geometry and its coordinate system. Create through {@link GeometryUtilities}.
 */
public class FeatureGeometry implements IFeatureGeometry
{
    private final Geometry m_geometry;
    private final CoordSys m_coordSys;

    /**
     * Package-private, so other packages obtain instances from
     * GeometryUtilities.toFeatureGeometry.
     */
    FeatureGeometry(final Geometry geometry, final CoordSys coordSys)
    {
        m_geometry = geometry;
        m_coordSys = coordSys;
    }

    public String getType()
    {
        return m_geometry.getGeometryType();
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    /**
     * @return The JTS geometry.
     */
    public Geometry getGeometry()
    {
        return m_geometry;
    }

    @Override
    public String toString()
    {
        // Returns the geometry as JTS well-known text.
        return m_geometry.toText();
    }
}
