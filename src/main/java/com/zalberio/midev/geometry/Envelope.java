package com.zalberio.midev.geometry;

/**
 * A view extent; named by the legend metadata request only.
 */
public final class Envelope
{
}
