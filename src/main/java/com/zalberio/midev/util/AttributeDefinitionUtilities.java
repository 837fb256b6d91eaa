package com.zalberio.midev.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.GeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.language.aggregation.Aggregate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the attribute definitions of a search's result columns, in the order its SQL selects them.
 */
public final class AttributeDefinitionUtilities
{
    private AttributeDefinitionUtilities()
    {
    }

    /**
     * @param all The table's attributes.
     * @param search The search.
     * @param primaryKeyMetadata The key metadata, whose attributes are looked up after the table's.
     * @return The definitions of the select list, in its order; an aliased one under its alias.
     */
    public static AttributeDefinitionCollection filterAttributes(final AttributeDefinitionCollection all,
            final FilterSearch search, final PrimaryKeyMetadata primaryKeyMetadata)
    {
        final AttributeDefinitionCollection keyAttributes =
                new AttributeDefinitionCollection(PrimaryKeyUtilities.getPrimaryKeyAttributes(primaryKeyMetadata));
        return new AttributeDefinitionCollection(selected(all, search.getSelectList(), keyAttributes));
    }

    /**
     * @param all The table's attributes.
     * @param search The aggregating search.
     * @return Each group-by attribute's definition, then one per aggregate named by its alias:
     * COUNT a LONG_INTEGER, SUM and AVG a DOUBLE, MIN and MAX the attribute's own type.
     */
    public static AttributeDefinitionCollection filterAttributes(final AttributeDefinitionCollection all,
            final AggregatingSearch search)
    {
        final List<IAttributeDefinition> result = selected(all, search.getGroupBy(), null);
        for (final Aggregate aggregate : search.getAggregates())
        {
            final AttributeType type;
            switch (aggregate.getFunction())
            {
                case COUNT:
                    type = AttributeType.LONG_INTEGER;
                    break;
                case SUM:
                case AVG:
                    type = AttributeType.DOUBLE;
                    break;
                default:
                    type = find(all, null, aggregate.getAttribute()).getDataType();
                    break;
            }
            result.add(new AttributeDefinition(aggregate.getAlias(), type, 0, true, false, true));
        }
        return new AttributeDefinitionCollection(result);
    }

    private static List<IAttributeDefinition> selected(final AttributeDefinitionCollection all,
            final SelectList selectList, final AttributeDefinitionCollection keyAttributes)
    {
        final List<IAttributeDefinition> result = new ArrayList<IAttributeDefinition>();
        for (final QueryAttribute attribute : selectList)
        {
            final IAttributeDefinition definition = find(all, keyAttributes, attribute.getName());
            final String alias = attribute.getAlias();
            if (alias == null)
            {
                result.add(definition);
            }
            else if (definition instanceof IGeometryAttributeDefinition)
            {
                result.add(new GeometryAttributeDefinition(alias, ((IGeometryAttributeDefinition) definition).getSpatialInfo(),
                        definition.isNullable(), definition.isReadOnly()));
            }
            else
            {
                result.add(new AttributeDefinition(alias, definition.getDataType(), definition.getWidth(),
                        definition.isNullable(), definition.isUnique(), definition.isReadOnly()));
            }
        }
        return result;
    }

    private static IAttributeDefinition find(final AttributeDefinitionCollection all,
            final AttributeDefinitionCollection keyAttributes, final String name)
    {
        IAttributeDefinition definition = all.get(name);
        if (definition == null && keyAttributes != null)
        {
            definition = keyAttributes.get(name);
        }
        if (definition == null)
        {
            throw new IllegalArgumentException("Unknown attribute: " + name);
        }
        return definition;
    }
}
