package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Collections;

/**
 * A search of the rows matching a filter: a select list, an order, a limit and an offset.
 */
public final class FilterSearch implements ISearch
{
    private final SelectList m_selectList;
    private final IFilter m_filter;
    private final String m_orderBy;
    private final OrderByDirection m_orderByDirection;
    private final Integer m_limit;
    private final Integer m_offset;

    /**
     * Constructor.
     * @param selectList The attributes to select.
     * @param filter The filter, null for every row.
     * @param orderBy The attribute to order by, may end with " ASC" or " DESC"; null for no order.
     * @param orderByDirection The direction, may be null.
     * @param limit The maximum number of rows, may be null.
     * @param offset The number of rows to skip, may be null.
     */
    public FilterSearch(final SelectList selectList, final IFilter filter, final String orderBy,
            final OrderByDirection orderByDirection, final Integer limit, final Integer offset)
    {
        m_selectList = selectList;
        m_filter = filter;
        m_orderBy = orderBy;
        m_orderByDirection = orderByDirection;
        m_limit = limit;
        m_offset = offset;
    }

    /**
     * @return A search of every attribute of every row.
     */
    public static FilterSearch searchALL()
    {
        return new FilterSearch(new SelectList(Collections.singletonList(new QueryAttribute("*"))), null, null,
                null, null, null);
    }

    public SelectList getSelectList()
    {
        return m_selectList;
    }

    public IFilter getFilter()
    {
        return m_filter;
    }

    public String getOrderBy()
    {
        return m_orderBy;
    }

    public OrderByDirection getOrderByDirection()
    {
        return m_orderByDirection;
    }

    public Integer getLimit()
    {
        return m_limit;
    }

    public Integer getOffset()
    {
        return m_offset;
    }
}
