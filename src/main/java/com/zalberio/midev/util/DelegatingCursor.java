package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor that hands every call to another; subclasses change what they need.
 */
public class DelegatingCursor implements ICursor
{
    private final ICursor m_cursor;

    /**
     * Constructor.
     * @param cursor The cursor delegated to.
     */
    public DelegatingCursor(final ICursor cursor)
    {
        m_cursor = cursor;
    }

    /**
     * @return The cursor delegated to; every call but dispose() goes through here.
     */
    protected ICursor delegate()
    {
        return m_cursor;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return delegate().getAttributeDefinitions();
    }

    public boolean hasNext()
    {
        return delegate().hasNext();
    }

    public IFeature next()
    {
        return delegate().next();
    }

    public boolean isScrollable()
    {
        return delegate().isScrollable();
    }

    public boolean hasPrevious()
    {
        return delegate().hasPrevious();
    }

    public IFeature previous()
    {
        return delegate().previous();
    }

    public boolean isRewindable()
    {
        return delegate().isRewindable();
    }

    public void rewind()
    {
        delegate().rewind();
    }

    public boolean isTransient()
    {
        return delegate().isTransient();
    }

    public boolean isDisposed()
    {
        return delegate().isDisposed();
    }

    public void dispose()
    {
        m_cursor.dispose();
    }
}
