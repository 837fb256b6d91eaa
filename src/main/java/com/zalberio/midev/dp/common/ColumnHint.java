package com.zalberio.midev.dp.common;

/**
 * A hint on how a column is read; no hint is read, so the definitions give none.
 */
public final class ColumnHint
{
}
