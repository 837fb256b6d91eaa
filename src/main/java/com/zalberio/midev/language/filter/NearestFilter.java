package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Matches rows whose geometry lies within a maximum distance of a geometry, nearest first where a dialect orders them.
 */
public final class NearestFilter extends SingleAttributeFilter
{
    private final IFeatureGeometry m_geometry;
    private final double m_maxDistance;

    /**
     * Constructor.
     * @param attribute The geometry attribute name.
     * @param geometry The geometry.
     * @param maxDistance The maximum distance.
     */
    public NearestFilter(final String attribute, final IFeatureGeometry geometry, final double maxDistance)
    {
        super(attribute);
        m_geometry = geometry;
        m_maxDistance = maxDistance;
    }

    public IFeatureGeometry getGeometry()
    {
        return m_geometry;
    }

    public double getMaxDistance()
    {
        return m_maxDistance;
    }
}
