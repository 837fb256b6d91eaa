package com.zalberio.midev.feature;

import java.util.Iterator;

/**
 * An iterator of features that holds resources until disposed.
 */
public interface IFeatureIterator extends Iterator<IFeature>
{
    /**
     * Releases the resources of the iterator.
     */
    void dispose();
}
