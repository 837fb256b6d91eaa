package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The features a search returns.
 */
public interface ICursor extends IFeatureIterator
{
    AttributeDefinitionCollection getAttributeDefinitions();

    boolean isScrollable();

    boolean hasPrevious();

    IFeature previous();

    boolean isRewindable();

    void rewind();

    /**
     * @return Whether a feature is valid only until the cursor moves on.
     */
    boolean isTransient();

    boolean isDisposed();
}
