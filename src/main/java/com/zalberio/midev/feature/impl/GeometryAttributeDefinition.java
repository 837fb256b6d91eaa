package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A geometry attribute definition, of type FEATURE_GEOMETRY.
 */
public class GeometryAttributeDefinition extends AttributeDefinition implements IGeometryAttributeDefinition
{
    private final SpatialInfo m_spatialInfo;

    /**
     * Constructor.
     * @param name The attribute name.
     * @param spatialInfo The spatial information of the geometries.
     * @param nullable Whether the attribute may be null.
     * @param readOnly Whether the attribute can't be written.
     */
    public GeometryAttributeDefinition(final String name, final SpatialInfo spatialInfo, final boolean nullable,
            final boolean readOnly)
    {
        super(name, AttributeType.FEATURE_GEOMETRY, 0, nullable, false, readOnly);
        m_spatialInfo = spatialInfo;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }
}
