package com.zalberio.midev.data;

import com.zalberio.midev.util.DelegatingCursor;

/**
 * A cursor that delegates, and fails with IllegalStateException once its table is closed.
 * Disposing still works then, so that the cursor's resources are freed.
 */
public final class FailFastCursor extends DelegatingCursor
{
    private final IDataSourceTable m_table;

    /**
     * Constructor.
     * @param table The table the cursor reads.
     * @param cursor The cursor delegated to.
     */
    public FailFastCursor(final IDataSourceTable table, final ICursor cursor)
    {
        super(cursor);
        m_table = table;
    }

    @Override
    protected ICursor delegate()
    {
        if (m_table.isClosed())
        {
            throw new IllegalStateException("Table is closed");
        }
        return super.delegate();
    }
}
