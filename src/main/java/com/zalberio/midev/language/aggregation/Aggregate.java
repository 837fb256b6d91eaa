package com.zalberio.midev.language.aggregation;

/**
 * One aggregate of an aggregating search: a function of an attribute, named by an alias.
 */
public final class Aggregate
{
    /**
     * The aggregate functions.
     */
    public enum Function
    {
        COUNT, SUM, AVG, MIN, MAX
    }

    private final Function m_function;
    private final String m_attribute;
    private final String m_alias;

    /**
     * Constructor.
     * @param function The function.
     * @param attribute The attribute, "*" for COUNT(*).
     * @param alias The name of the result column.
     */
    public Aggregate(final Function function, final String attribute, final String alias)
    {
        m_function = function;
        m_attribute = attribute;
        m_alias = alias;
    }

    public Function getFunction()
    {
        return m_function;
    }

    public String getAttribute()
    {
        return m_attribute;
    }

    public String getAlias()
    {
        return m_alias;
    }
}
