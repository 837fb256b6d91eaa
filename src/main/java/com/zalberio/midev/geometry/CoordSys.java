package com.zalberio.midev.geometry;

/**
 * A coordinate system named by its code, e.g. "EPSG:4326"; equal by code.
 */
public final class CoordSys
{
    private final String m_code;

    /**
     * Constructor.
     * @param code The code, as proj4j names it.
     */
    public CoordSys(final String code)
    {
        m_code = code;
    }

    public String getCode()
    {
        return m_code;
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof CoordSys && m_code.equals(((CoordSys) other).m_code);
    }

    @Override
    public int hashCode()
    {
        return m_code.hashCode();
    }
}
