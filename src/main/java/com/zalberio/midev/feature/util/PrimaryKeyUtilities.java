package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for primary key metadata.
 */
public final class PrimaryKeyUtilities
{
    private PrimaryKeyUtilities()
    {
    }

    /**
     * @param primaryKeyMetadata The key metadata, may be null.
     * @return Its attributes, an empty list for null metadata.
     */
    public static List<IAttributeDefinition> getPrimaryKeyAttributes(final PrimaryKeyMetadata primaryKeyMetadata)
    {
        return (primaryKeyMetadata == null) ? Collections.emptyList() : primaryKeyMetadata.getAttributes();
    }
}
