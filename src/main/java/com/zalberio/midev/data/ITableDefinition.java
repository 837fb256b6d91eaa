package com.zalberio.midev.data;

/**
 * Defines which table of a data source is opened.
 */
public interface ITableDefinition
{
}
