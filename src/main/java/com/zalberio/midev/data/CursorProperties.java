package com.zalberio.midev.data;

/**
 * Properties a caller may ask of a cursor; none is read, so none is declared.
 */
public enum CursorProperties
{
}
