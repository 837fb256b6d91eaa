package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.SelectList;

import java.util.List;

/**
 * A search that groups the rows matching a filter and computes aggregates per group.
 */
public final class AggregatingSearch implements ISearch
{
    private final SelectList m_groupBy;
    private final List<Aggregate> m_aggregates;
    private final IFilter m_filter;

    /**
     * Constructor.
     * @param groupBy The attributes to group by, may be empty.
     * @param aggregates The aggregates.
     * @param filter The filter, may be null.
     */
    public AggregatingSearch(final SelectList groupBy, final List<Aggregate> aggregates, final IFilter filter)
    {
        m_groupBy = groupBy;
        m_aggregates = aggregates;
        m_filter = filter;
    }

    public SelectList getGroupBy()
    {
        return m_groupBy;
    }

    public List<Aggregate> getAggregates()
    {
        return m_aggregates;
    }

    public IFilter getFilter()
    {
        return m_filter;
    }
}
