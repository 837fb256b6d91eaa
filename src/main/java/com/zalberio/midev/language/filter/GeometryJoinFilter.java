package com.zalberio.midev.language.filter;

/**
 * Relates two geometry attributes, each named "alias.column".
 */
public final class GeometryJoinFilter implements IFilter
{
    private final String m_left;
    private final GeometryFilter.Operator m_operator;
    private final String m_right;

    /**
     * Constructor.
     * @param left The left geometry attribute.
     * @param operator The spatial relation.
     * @param right The right geometry attribute.
     */
    public GeometryJoinFilter(final String left, final GeometryFilter.Operator operator, final String right)
    {
        m_left = left;
        m_operator = operator;
        m_right = right;
    }

    public String getLeft()
    {
        return m_left;
    }

    public GeometryFilter.Operator getOperator()
    {
        return m_operator;
    }

    public String getRight()
    {
        return m_right;
    }
}
