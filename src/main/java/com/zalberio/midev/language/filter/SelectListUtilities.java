package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for select lists.
 */
public final class SelectListUtilities
{
    private static final String WILDCARD = "*";

    private SelectListUtilities()
    {
    }

    /**
     * @param selectList The select list.
     * @return Whether it holds a "*".
     */
    public static boolean hasWildcards(final SelectList selectList)
    {
        for (final QueryAttribute attribute : selectList)
        {
            if (WILDCARD.equals(attribute.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param selectList The select list.
     * @param definitions Every attribute of the table, in order.
     * @return The select list with each "*" replaced by every attribute.
     */
    public static SelectList expandWildcardAttributes(final SelectList selectList,
            final AttributeDefinitionCollection definitions)
    {
        final List<QueryAttribute> expanded = new ArrayList<QueryAttribute>();
        for (final QueryAttribute attribute : selectList)
        {
            if (WILDCARD.equals(attribute.getName()))
            {
                for (final IAttributeDefinition definition : definitions)
                {
                    expanded.add(new QueryAttribute(definition.getName()));
                }
            }
            else
            {
                expanded.add(attribute);
            }
        }
        return new SelectList(expanded);
    }
}
