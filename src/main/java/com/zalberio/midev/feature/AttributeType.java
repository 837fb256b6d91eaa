package com.zalberio.midev.feature;

/**
 * The data types of feature attributes.
 */
public enum AttributeType
{
    BINARY, BOOLEAN, CHAR, DATE, DATE_TIME, DATE_TIME_ZONE, DBASE_DECIMAL, DOUBLE, FEATURE_GEOMETRY, FLOAT, INTEGER,
    LONG_INTEGER, SHORT_INTEGER, STRING, STYLE, TIME
}
