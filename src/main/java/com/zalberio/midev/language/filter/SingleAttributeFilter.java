package com.zalberio.midev.language.filter;

/**
 * A filter on one attribute, named by its column name (or "alias.column" in joins).
 */
public abstract class SingleAttributeFilter implements IFilter
{
    private final String m_attribute;

    /**
     * Constructor.
     * @param attribute The attribute name.
     */
    protected SingleAttributeFilter(final String attribute)
    {
        m_attribute = attribute;
    }

    public String getAttribute()
    {
        return m_attribute;
    }
}
