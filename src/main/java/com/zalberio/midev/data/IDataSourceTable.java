/*
 * Declares the table contract that JDBC and other providers implement. FailFastCursor reads
 * isClosed to refuse cursor work on a closed table, and DataSourceTableSupport tells its listeners
 * when a table closes.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.ISearch;

import java.util.Map;

/**
 * An open table of a data source.
 */
public interface IDataSourceTable extends IFeatureCollection
{
    ITableDefinition getDefinition();

    IDataSource getDataSource();

    ITableMetadata getMetadata();

    boolean isTransient();

    ICursor search(ISearch search);

    ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties);

    /**
     * When a table delegates to DataSourceTableSupport.close, a second call returns at once, so
     * listeners hear tableClosed only once.
     */
    void close();

    boolean isClosed();

    boolean isReadOnly();

    /**
     * Listeners are held for the tableClosed call that close makes.
     */
    void add(IDataSourceTableListener listener);

    void remove(IDataSourceTableListener listener);

    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view);
}
