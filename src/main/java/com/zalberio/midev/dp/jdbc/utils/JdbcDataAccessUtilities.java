package com.zalberio.midev.dp.jdbc.utils;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the attributes of JDBC tables.
 */
public final class JdbcDataAccessUtilities
{
    private JdbcDataAccessUtilities()
    {
    }

    /**
     * @param attributes The attributes.
     * @return Those that are read-only, in order.
     */
    public static List<IAttributeDefinition> getReadOnlyAttributes(final List<IAttributeDefinition> attributes)
    {
        final List<IAttributeDefinition> readOnly = new ArrayList<IAttributeDefinition>();
        for (final IAttributeDefinition attribute : attributes)
        {
            if (attribute.isReadOnly())
            {
                readOnly.add(attribute);
            }
        }
        return readOnly;
    }
}
