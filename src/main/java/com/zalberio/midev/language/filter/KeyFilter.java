package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IKey;
import java.util.List;

/**
 * Matches the rows of the given primary keys.
 */
public final class KeyFilter implements IFilter
{
    private final List<IKey> m_keys;

    /**
     * Constructor.
     * @param keys The keys.
     */
    public KeyFilter(final List<IKey> keys)
    {
        m_keys = keys;
    }

    public List<IKey> getKeys()
    {
        return m_keys;
    }
}
