/*
 * Hands out one shared feature with no attributes a fixed number of times, counting down
 * m_remaining on each next() until it reaches zero. The disposed flag lives in a CursorSupport
 * built over this cursor. getAttributeDefinitions and next throw IllegalStateException after
 * dispose(), while hasNext only reads the count.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Collections;
import java.util.NoSuchElementException;

/**
 * A cursor of a given number of features without attributes.
 */
public final class EmptyFeatureCursor implements ICursor
{
    private static final AttributeDefinitionCollection NO_ATTRIBUTES =
            new AttributeDefinitionCollection(Collections.emptyList());

    private final CursorSupport m_cursorSupport = new CursorSupport(this);
    /**
     * Every next() call returns this same instance, and its metadata uses the shared empty
     * definitions.
     */
    private final IFeature m_feature = new Feature(new FeatureMetadata(NO_ATTRIBUTES));
    private int m_remaining;

    /**
     * Constructor.
     * @param count The number of features to return.
     */
    public EmptyFeatureCursor(final int count)
    {
        // Zero or a negative count makes hasNext false at once. A count of 2 allows two next()
        // calls, and the third throws NoSuchElementException.
        m_remaining = count;
    }

    /** {@inheritDoc} */
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return NO_ATTRIBUTES;
    }

    /** {@inheritDoc} */
    public boolean hasNext()
    {
        return m_remaining > 0;
    }

    /** {@inheritDoc} */
    public IFeature next()
    {
        m_cursorSupport.assertNotDisposed();
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        m_remaining--;
        return m_feature;
    }

    /** {@inheritDoc} */
    public boolean isTransient()
    {
        return false;
    }

    /** {@inheritDoc} */
    public void dispose()
    {
        m_cursorSupport.setDisposed(true);
    }

    /** {@inheritDoc} */
    public boolean isDisposed()
    {
        return m_cursorSupport.isDisposed();
    }
}
