package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Matches rows where the attribute lies between two values, both included.
 */
public final class BetweenFilter extends SingleAttributeFilter
{
    private final IAttributeValue m_low;
    private final IAttributeValue m_high;

    /**
     * Constructor.
     * @param attribute The attribute name.
     * @param low The lowest value.
     * @param high The highest value.
     */
    public BetweenFilter(final String attribute, final IAttributeValue low, final IAttributeValue high)
    {
        super(attribute);
        m_low = low;
        m_high = high;
    }

    public IAttributeValue getLow()
    {
        return m_low;
    }

    public IAttributeValue getHigh()
    {
        return m_high;
    }
}
