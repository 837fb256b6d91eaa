package com.zalberio.midev.util;

import java.util.Map;

/**
 * Checks method arguments, throwing IllegalArgumentException that names the argument.
 */
public final class ArgumentValidator
{
    private ArgumentValidator()
    {
    }

    /**
     * Throws when the value is null.
     * @param name The argument name.
     * @param value The argument value.
     */
    public static void assertNotNullReference(final String name, final Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * Throws when the map is null or empty.
     * @param name The argument name.
     * @param map The argument value.
     */
    public static void assertNotEmpty(final String name, final Map<?, ?> map)
    {
        if (map == null || map.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }
}
