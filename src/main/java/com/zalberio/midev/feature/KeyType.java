package com.zalberio.midev.feature;

/**
 * The kinds of primary key a table may have.
 */
public enum KeyType
{
    NONE, IMPLICIT, EXPLICIT
}
