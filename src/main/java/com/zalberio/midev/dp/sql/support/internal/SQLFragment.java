package com.zalberio.midev.dp.sql.support.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable SQL text with '?' placeholders and its parameters, in order.
 * @param <T> The parameter type.
 */
public final class SQLFragment<T>
{
    private final String m_sql;
    private final List<T> m_parameters;

    private SQLFragment(final String sql, final List<T> parameters)
    {
        m_sql = sql;
        m_parameters = Collections.unmodifiableList(parameters);
    }

    public String getSQL()
    {
        return m_sql;
    }

    public List<T> getParameters()
    {
        return m_parameters;
    }

    @Override
    public String toString()
    {
        return m_sql;
    }

    /**
     * Builds a fragment piece by piece; each append returns the builder.
     * @param <T> The parameter type.
     */
    public static final class Builder<T>
    {
        private final StringBuilder m_sql = new StringBuilder();
        private final List<T> m_parameters = new ArrayList<T>();

        public Builder<T> append(final String sql)
        {
            m_sql.append(sql);
            return this;
        }

        public Builder<T> append(final char c)
        {
            m_sql.append(c);
            return this;
        }

        /**
         * Writes a placeholder and keeps its parameter.
         * @param parameter The parameter.
         * @return This builder.
         */
        public Builder<T> append(final T parameter)
        {
            m_sql.append('?');
            m_parameters.add(parameter);
            return this;
        }

        /**
         * Writes a fragment's text and keeps its parameters.
         * @param fragment The fragment.
         * @return This builder.
         */
        public Builder<T> append(final SQLFragment<? extends T> fragment)
        {
            m_sql.append(fragment.getSQL());
            m_parameters.addAll(fragment.getParameters());
            return this;
        }

        public SQLFragment<T> toSQLFragment()
        {
            return new SQLFragment<T>(m_sql.toString(), new ArrayList<T>(m_parameters));
        }
    }
}
