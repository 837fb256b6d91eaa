package com.zalberio.midev.dp.jdbc;

/**
 * A failure of the JDBC data provider.
 */
public class JDBCDataProviderRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message The message.
     */
    public JDBCDataProviderRuntimeException(final String message)
    {
        super(message);
    }
}
