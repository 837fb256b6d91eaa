package com.zalberio.midev.language.filter;

/**
 * Compares two attributes, each named "alias.column".
 */
public final class AttributeJoinFilter implements IFilter
{
    private final String m_left;
    private final AttributeFilter.Operator m_operator;
    private final String m_right;

    /**
     * Constructor.
     * @param left The left attribute.
     * @param operator The comparison.
     * @param right The right attribute.
     */
    public AttributeJoinFilter(final String left, final AttributeFilter.Operator operator, final String right)
    {
        m_left = left;
        m_operator = operator;
        m_right = right;
    }

    public String getLeft()
    {
        return m_left;
    }

    public AttributeFilter.Operator getOperator()
    {
        return m_operator;
    }

    public String getRight()
    {
        return m_right;
    }
}
