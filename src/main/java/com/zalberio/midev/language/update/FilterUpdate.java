package com.zalberio.midev.language.update;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.filter.IFilter;

import java.util.Map;

/**
 * Sets attribute values on the rows matching a filter.
 */
public final class FilterUpdate implements IUpdate
{
    private final Map<String, IAttributeValue> m_values;
    private final IFilter m_filter;

    /**
     * Constructor.
     * @param values The new values by column name.
     * @param filter The filter, null for every row.
     */
    public FilterUpdate(final Map<String, IAttributeValue> values, final IFilter filter)
    {
        m_values = values;
        m_filter = filter;
    }

    public Map<String, IAttributeValue> getValues()
    {
        return m_values;
    }

    public IFilter getFilter()
    {
        return m_filter;
    }
}
