package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.NoSuchElementException;

/**
 * The features a search returns.
 */
public interface ICursor extends IFeatureIterator
{
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * @return Whether the cursor moves backwards; a forward-only cursor by default.
     */
    default boolean isScrollable()
    {
        return false;
    }

    default boolean hasPrevious()
    {
        return false;
    }

    default IFeature previous()
    {
        throw new NoSuchElementException();
    }

    default boolean isRewindable()
    {
        return false;
    }

    default void rewind()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return Whether a feature is valid only until the cursor moves on.
     */
    boolean isTransient();

    boolean isDisposed();
}
