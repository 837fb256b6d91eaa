package com.zalberio.midev.language.filter;

/**
 * Matches rows where the attribute is null.
 */
public final class IsNullFilter extends SingleAttributeFilter
{
    /**
     * Constructor.
     * @param attribute The attribute name.
     */
    public IsNullFilter(final String attribute)
    {
        super(attribute);
    }
}
