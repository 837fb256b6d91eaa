/*
 * Adds row removal to a table, through a single feature, a whole collection or a delete statement.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.language.IDelete;

/**
 * A table whose rows can be deleted.
 */
public interface IDeleteableDataSourceTable extends IDataSourceTable
{
    /**
     * Overloads the listener remove of IDataSourceTable; the argument's static type picks which
     * method runs.
     */
    void remove(IFeature feature);

    void removeAll(IFeatureCollection features);

    int delete(IDelete delete);
}
