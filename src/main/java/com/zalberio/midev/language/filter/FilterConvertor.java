package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts key filters into filters over the key columns.
 */
public final class FilterConvertor
{
    private FilterConvertor()
    {
    }

    /**
     * @param filter The key filter.
     * @param tableMetadata The metadata of the table, with its primary key.
     * @return For a one-column key an in-list of the keys' values; else an OR of one AND of
     * equalities per key.
     */
    public static IFilter convert(final KeyFilter filter, final ITableMetadata tableMetadata)
    {
        final List<IAttributeDefinition> columns = tableMetadata.getPrimaryKeyMetadata().getAttributes();
        if (columns.size() == 1)
        {
            final List<IAttributeValue> values = new ArrayList<IAttributeValue>();
            for (final IKey key : filter.getKeys())
            {
                values.add(key.getValues().get(0));
            }
            return new InListFilter(columns.get(0).getName(), values);
        }
        final List<IFilter> keyFilters = new ArrayList<IFilter>();
        for (final IKey key : filter.getKeys())
        {
            final List<IFilter> equalities = new ArrayList<IFilter>();
            for (int i = 0; i < columns.size(); i++)
            {
                equalities.add(new AttributeFilter(columns.get(i).getName(), AttributeFilter.Operator.EQUAL,
                        key.getValues().get(i)));
            }
            keyFilters.add(new LogicalFilter(LogicalFilter.Operator.AND, equalities));
        }
        return new LogicalFilter(LogicalFilter.Operator.OR, keyFilters);
    }
}
