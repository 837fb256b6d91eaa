package com.zalberio.midev.data;

/**
 * A source of data tables.
 */
public interface IDataSource
{
}
