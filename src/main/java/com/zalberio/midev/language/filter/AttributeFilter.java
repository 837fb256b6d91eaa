package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Compares an attribute with a value.
 */
public final class AttributeFilter extends SingleAttributeFilter
{
    /**
     * The comparisons, each with its SQL operator.
     */
    public enum Operator
    {
        EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">=");

        private final String m_sql;

        Operator(final String sql)
        {
            m_sql = sql;
        }

        /**
         * @return The SQL operator.
         */
        public String getSQL()
        {
            return m_sql;
        }
    }

    private final Operator m_operator;
    private final IAttributeValue m_value;

    /**
     * Constructor.
     * @param attribute The attribute name.
     * @param operator The comparison.
     * @param value The value.
     */
    public AttributeFilter(final String attribute, final Operator operator, final IAttributeValue value)
    {
        super(attribute);
        m_operator = operator;
        m_value = value;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    public IAttributeValue getValue()
    {
        return m_value;
    }
}
