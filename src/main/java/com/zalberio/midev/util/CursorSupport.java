package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;

/**
 * Keeps the disposed state of a cursor.
 */
public final class CursorSupport
{
    private final ICursor m_cursor;
    private boolean m_disposed;

    /**
     * Constructor.
     * @param cursor The cursor whose state is kept.
     */
    public CursorSupport(final ICursor cursor)
    {
        m_cursor = cursor;
    }

    public boolean isDisposed()
    {
        return m_disposed;
    }

    public void setDisposed(final boolean disposed)
    {
        m_disposed = disposed;
    }

    /**
     * Throws IllegalStateException once the cursor is disposed.
     */
    public void assertNotDisposed()
    {
        if (m_disposed)
        {
            throw new IllegalStateException("Cursor is disposed: " + m_cursor.getClass().getSimpleName());
        }
    }
}
