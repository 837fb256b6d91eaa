package com.zalberio.midev.language;

/**
 * A deletion of table rows.
 */
public interface IDelete
{
}
