package com.zalberio.midev.language.filter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The attributes a search selects, in order.
 */
public final class SelectList implements Iterable<QueryAttribute>
{
    private final List<QueryAttribute> m_attributes;

    /**
     * Constructor.
     * @param attributes The selected attributes.
     */
    public SelectList(final List<QueryAttribute> attributes)
    {
        m_attributes = Collections.unmodifiableList(attributes);
    }

    public boolean isEmpty()
    {
        return m_attributes.isEmpty();
    }

    public Iterator<QueryAttribute> iterator()
    {
        return m_attributes.iterator();
    }
}
