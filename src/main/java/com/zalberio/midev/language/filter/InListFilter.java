package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.List;

/**
 * Matches rows where the attribute equals one of the values.
 */
public final class InListFilter extends SingleAttributeFilter
{
    private final List<IAttributeValue> m_values;

    /**
     * Constructor.
     * @param attribute The attribute name.
     * @param values The values.
     */
    public InListFilter(final String attribute, final List<IAttributeValue> values)
    {
        super(attribute);
        m_values = values;
    }

    public List<IAttributeValue> getValues()
    {
        return m_values;
    }
}
