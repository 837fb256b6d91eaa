package com.zalberio.midev.language;

/**
 * An update of table rows.
 */
public interface IUpdate
{
}
