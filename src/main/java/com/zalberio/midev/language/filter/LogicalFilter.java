package com.zalberio.midev.language.filter;

import java.util.List;

/**
 * Combines filters with AND or OR, or negates one with NOT.
 */
public final class LogicalFilter implements IFilter
{
    /**
     * The logical operators.
     */
    public enum Operator
    {
        AND, OR, NOT
    }

    private final Operator m_operator;
    private final List<IFilter> m_filters;

    /**
     * Constructor.
     * @param operator The operator.
     * @param filters The filters; NOT takes the first.
     */
    public LogicalFilter(final Operator operator, final List<IFilter> filters)
    {
        m_operator = operator;
        m_filters = filters;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    public List<IFilter> getFilters()
    {
        return m_filters;
    }
}
