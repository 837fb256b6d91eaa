package com.zalberio.midev.geometry;

/**
 * The spatial information of a geometry attribute.
 */
public final class SpatialInfo
{
    private final CoordSys m_coordSys;

    /**
     * Constructor.
     * @param coordSys The coordinate system, may be null.
     */
    public SpatialInfo(final CoordSys coordSys)
    {
        m_coordSys = coordSys;
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }
}
