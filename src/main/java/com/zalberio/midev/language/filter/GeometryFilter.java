package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Relates a geometry attribute to a geometry.
 */
public final class GeometryFilter extends SingleAttributeFilter
{
    /**
     * The spatial relations.
     */
    public enum Operator
    {
        INTERSECTS, CONTAINS, WITHIN
    }

    private final Operator m_operator;
    private final IFeatureGeometry m_geometry;

    /**
     * Constructor.
     * @param attribute The geometry attribute name.
     * @param operator The spatial relation.
     * @param geometry The geometry.
     */
    public GeometryFilter(final String attribute, final Operator operator, final IFeatureGeometry geometry)
    {
        super(attribute);
        m_operator = operator;
        m_geometry = geometry;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    public IFeatureGeometry getGeometry()
    {
        return m_geometry;
    }
}
