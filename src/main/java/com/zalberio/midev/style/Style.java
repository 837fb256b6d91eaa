package com.zalberio.midev.style;

/**
 * A style held as the text that a STYLE column stores.
 */
public final class Style implements IStyle
{
    private final String m_text;

    /**
     * Constructor.
     * @param text The style text.
     */
    public Style(final String text)
    {
        m_text = text;
    }

    /**
     * @return The style text.
     */
    @Override
    public String toString()
    {
        return m_text;
    }
}
