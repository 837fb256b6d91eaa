package com.zalberio.midev.util;

/**
 * An immutable rectangle of double coordinates.
 */
public final class DoubleRect
{
    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;

    /**
     * Constructor.
     * @param minX The minimum x.
     * @param minY The minimum y.
     * @param maxX The maximum x.
     * @param maxY The maximum y.
     */
    public DoubleRect(final double minX, final double minY, final double maxX, final double maxY)
    {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public double getMinX()
    {
        return m_minX;
    }

    public double getMinY()
    {
        return m_minY;
    }

    public double getMaxX()
    {
        return m_maxX;
    }

    public double getMaxY()
    {
        return m_maxY;
    }
}
