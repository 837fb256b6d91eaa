package com.zalberio.midev.language.filter;

/**
 * Matches rows where the attribute is like a pattern.
 */
public final class LikeFilter extends SingleAttributeFilter
{
    private final String m_pattern;

    /**
     * Constructor.
     * @param attribute The attribute name.
     * @param pattern The LIKE pattern.
     */
    public LikeFilter(final String attribute, final String pattern)
    {
        super(attribute);
        m_pattern = pattern;
    }

    public String getPattern()
    {
        return m_pattern;
    }
}
