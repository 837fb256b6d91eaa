package com.zalberio.midev.data;

/**
 * Names a table of a data source: an optional schema and a name.
 */
public final class DataSourceEntityDescription
{
    private final String m_schema;
    private final String m_name;

    /**
     * Constructor.
     * @param schema The schema, may be null.
     * @param name The table name.
     */
    public DataSourceEntityDescription(final String schema, final String name)
    {
        m_schema = schema;
        m_name = name;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getName()
    {
        return m_name;
    }
}
