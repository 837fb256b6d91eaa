package com.zalberio.midev.data;

/**
 * Legend information of a table; named by the legend metadata request only.
 */
public final class LegendMetadata
{
}
