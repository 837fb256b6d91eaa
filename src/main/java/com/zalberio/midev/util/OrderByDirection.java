package com.zalberio.midev.util;

/**
 * Sort direction; toString() is the SQL keyword.
 */
public enum OrderByDirection
{
    ASC, DESC
}
