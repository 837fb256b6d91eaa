package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Matches rows whose geometry lies within a distance of a geometry.
 */
public final class DistanceFilter extends SingleAttributeFilter
{
    private final IFeatureGeometry m_geometry;
    private final double m_distance;

    /**
     * Constructor.
     * @param attribute The geometry attribute name.
     * @param geometry The geometry.
     * @param distance The distance.
     */
    public DistanceFilter(final String attribute, final IFeatureGeometry geometry, final double distance)
    {
        super(attribute);
        m_geometry = geometry;
        m_distance = distance;
    }

    public IFeatureGeometry getGeometry()
    {
        return m_geometry;
    }

    public double getDistance()
    {
        return m_distance;
    }
}
