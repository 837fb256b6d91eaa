package com.zalberio.midev.language.delete;

import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.language.IDelete;

import java.util.List;

/**
 * Deletes the rows of the given primary keys, in batches.
 */
public final class PrimaryKeyDelete implements IDelete
{
    private final List<IKey> m_keys;
    private final int m_batchSize;

    /**
     * Constructor.
     * @param keys The keys of the rows to delete.
     * @param batchSize The number of keys sent to the database at a time.
     */
    public PrimaryKeyDelete(final List<IKey> keys, final int batchSize)
    {
        m_keys = keys;
        m_batchSize = batchSize;
    }

    public List<IKey> getKeys()
    {
        return m_keys;
    }

    public int getBatchSize()
    {
        return m_batchSize;
    }
}
