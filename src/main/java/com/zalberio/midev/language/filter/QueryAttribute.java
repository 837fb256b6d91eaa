package com.zalberio.midev.language.filter;

/**
 * An attribute of a select list: a name ("*" for every attribute) and an optional alias.
 */
public final class QueryAttribute
{
    private final String m_name;
    private final String m_alias;

    /**
     * An attribute without an alias.
     * @param name The attribute name.
     */
    public QueryAttribute(final String name)
    {
        this(name, null);
    }

    /**
     * Constructor.
     * @param name The attribute name.
     * @param alias The alias, may be null.
     */
    public QueryAttribute(final String name, final String alias)
    {
        m_name = name;
        m_alias = alias;
    }

    public String getName()
    {
        return m_name;
    }

    public String getAlias()
    {
        return m_alias;
    }
}
