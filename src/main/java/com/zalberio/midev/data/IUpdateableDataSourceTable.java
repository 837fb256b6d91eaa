/*
 * Adds writes to a table: features added one by one or as a collection, inserts that return keys,
 * clearing, and update statements.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.language.IUpdate;

import java.util.List;

/**
 * A table that takes new and changed rows.
 */
public interface IUpdateableDataSourceTable extends IDataSourceTable
{
    /**
     * Overloads the listener add of IDataSourceTable; the argument's static type picks which
     * method runs.
     */
    void add(IFeature feature);

    void addAll(IFeatureCollection features);

    void clear();

    IKey insert(IFeature feature);

    List<IKey> insert(IFeatureCollection features);

    /**
     * The same insert as above, with an interval that the caller passes along.
     */
    List<IKey> insert(IFeatureCollection features, int commitInterval);

    int update(IUpdate update);
}
