package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered, unmodifiable collection of attribute definitions.
 */
public final class AttributeDefinitionCollection implements Iterable<IAttributeDefinition>
{
    private final List<IAttributeDefinition> m_definitions;

    /**
     * Constructor.
     * @param definitions The definitions, in order.
     */
    public AttributeDefinitionCollection(final List<? extends IAttributeDefinition> definitions)
    {
        m_definitions = Collections.unmodifiableList(definitions);
    }

    public IAttributeDefinition get(final int index)
    {
        return m_definitions.get(index);
    }

    /**
     * @param name The attribute name, ignoring case.
     * @return The definition, or null when absent.
     */
    public IAttributeDefinition get(final String name)
    {
        for (final IAttributeDefinition definition : m_definitions)
        {
            if (definition.getName().equalsIgnoreCase(name))
            {
                return definition;
            }
        }
        return null;
    }

    public int size()
    {
        return m_definitions.size();
    }

    public List<IAttributeDefinition> toList()
    {
        return m_definitions;
    }

    public Iterator<IAttributeDefinition> iterator()
    {
        return m_definitions.iterator();
    }
}
