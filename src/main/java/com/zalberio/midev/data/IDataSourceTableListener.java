package com.zalberio.midev.data;

/**
 * Hears of changes in a table's life.
 */
public interface IDataSourceTableListener
{
    /**
     * Called once, when the table is closed.
     * @param table The closed table.
     */
    void tableClosed(IDataSourceTable table);
}
