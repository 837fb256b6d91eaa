package com.zalberio.midev.language.filter;

import com.zalberio.midev.util.DoubleRect;

/**
 * Matches rows whose geometry intersects a rectangle.
 */
public final class EnvelopeFilter extends SingleAttributeFilter
{
    private final DoubleRect m_envelope;

    /**
     * Constructor.
     * @param attribute The geometry attribute name.
     * @param envelope The rectangle.
     */
    public EnvelopeFilter(final String attribute, final DoubleRect envelope)
    {
        super(attribute);
        m_envelope = envelope;
    }

    public DoubleRect getEnvelope()
    {
        return m_envelope;
    }
}
