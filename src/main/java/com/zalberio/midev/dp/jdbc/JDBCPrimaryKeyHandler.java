package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.Key;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureWithKey;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.DelegatingCursor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the features of a search their keys: it adds the key columns a select list lacks, reads
 * each row's key, and hides the added columns again from the cursor.
 */
public class JDBCPrimaryKeyHandler
{
    private final IJDBCTableMetadata m_metadata;
    private final List<IAttributeDefinition> m_keyAttributes;
    private final List<Integer> m_keyColumns = new ArrayList<Integer>();
    private int m_appended;

    /**
     * Constructor.
     * @param metadata The metadata of the table, with its primary key.
     */
    public JDBCPrimaryKeyHandler(final IJDBCTableMetadata metadata)
    {
        m_metadata = metadata;
        m_keyAttributes = metadata.getPrimaryKeyMetadata().getAttributes();
    }

    public IJDBCTableMetadata getMetadata()
    {
        return m_metadata;
    }

    /**
     * Appends each key column that the select list lacks, and remembers where each key column is.
     * @param selectList The select list.
     * @return The select list with every key column.
     */
    public SelectList prepareSelectList(final SelectList selectList)
    {
        final List<QueryAttribute> attributes = new ArrayList<QueryAttribute>();
        selectList.forEach(attributes::add);
        m_keyColumns.clear();
        m_appended = 0;
        for (final IAttributeDefinition keyAttribute : m_keyAttributes)
        {
            int column = 0;
            while (column < attributes.size() && !attributes.get(column).getName().equalsIgnoreCase(keyAttribute.getName()))
            {
                column++;
            }
            if (column == attributes.size())
            {
                attributes.add(new QueryAttribute(keyAttribute.getName()));
                m_appended++;
            }
            m_keyColumns.add(column + 1);
        }
        return new SelectList(attributes);
    }

    /**
     * @param resultSet The result set, on a row.
     * @return The key of the row.
     */
    public IKey createKey(final ResultSet resultSet)
    {
        final List<IAttributeValue> values = new ArrayList<IAttributeValue>();
        try
        {
            for (int i = 0; i < m_keyAttributes.size(); i++)
            {
                values.add(new AllType(m_keyAttributes.get(i).getDataType(), resultSet.getObject(m_keyColumns.get(i))));
            }
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(e);
        }
        return new Key(values);
    }

    /**
     * @param cursor The cursor of the prepared select list.
     * @return The cursor itself when no key column was appended, else a cursor whose definitions and
     * features hold only what was selected; the features keep their keys.
     */
    public ICursor adjustCursor(final ICursor cursor)
    {
        if (m_appended == 0)
        {
            return cursor;
        }
        final List<IAttributeDefinition> all = cursor.getAttributeDefinitions().toList();
        final PrimaryKeyMetadata primaryKeyMetadata = m_metadata.getPrimaryKeyMetadata();
        final IFeatureMetadata selected = new FeatureMetadata(
                new AttributeDefinitionCollection(all.subList(0, all.size() - m_appended)), primaryKeyMetadata);
        return new DelegatingCursor(cursor)
        {
            @Override
            public AttributeDefinitionCollection getAttributeDefinitions()
            {
                return selected.getAttributeDefinitions();
            }

            @Override
            public IFeature next()
            {
                final IFeature feature = super.next();
                final Feature visible = new Feature(selected);
                for (int i = 0; i < selected.getAttributeDefinitions().size(); i++)
                {
                    visible.setAttributeValue(i, feature.getAttributeValue(i));
                }
                return new FeatureWithKey(visible, feature.getKey(), primaryKeyMetadata);
            }
        };
    }

    /**
     * Throws unless the key has a type other than NONE and at least one attribute.
     * @param primaryKeyMetadata The key metadata, may be null.
     */
    public static void assertPrimaryKeyForBulkUpdate(final PrimaryKeyMetadata primaryKeyMetadata)
    {
        if (primaryKeyMetadata == null || primaryKeyMetadata.getKeyType() == KeyType.NONE
                || primaryKeyMetadata.getAttributes() == null || primaryKeyMetadata.getAttributes().isEmpty())
        {
            throw new JDBCDataProviderRuntimeException("A primary key is required");
        }
    }
}
