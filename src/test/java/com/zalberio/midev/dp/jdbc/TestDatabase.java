package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * An in-memory H2 database of one test, and the helpers the tests share.
 */
final class TestDatabase
{
    final JDBCDataSource dataSource =
            new JDBCDataSource("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", null);

    /** Runs statements on a new connection. */
    TestDatabase run(final String... statements) throws SQLException
    {
        try (Connection connection = dataSource.obtainConnection(); Statement statement = connection.createStatement())
        {
            for (final String sql : statements)
            {
                statement.execute(sql);
            }
        }
        return this;
    }

    /** Opens a named table of the PUBLIC schema, its metadata read from the database. */
    JDBCTable open(final String table)
    {
        return dataSource.openTable(definition(table), null);
    }

    /** The first column of the first row of a query. */
    Object query(final String sql) throws SQLException
    {
        try (Connection connection = dataSource.obtainConnection(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql))
        {
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    /** A new feature of a table, one value per attribute, each of the attribute's type. */
    static IFeature feature(final JDBCTable table, final Object... values)
    {
        final AttributeDefinitionCollection definitions = table.getMetadata().getAttributeDefinitions();
        final Feature feature = new Feature(new FeatureMetadata(definitions));
        for (int i = 0; i < values.length; i++)
        {
            feature.setAttributeValue(i, new AllType(definitions.get(i).getDataType(), values[i]));
        }
        return feature;
    }

    static IFeatureCollection collection(final IFeature... features)
    {
        return () -> new IFeatureIterator()
        {
            private final Iterator<IFeature> m_iterator = Arrays.asList(features).iterator();

            public boolean hasNext()
            {
                return m_iterator.hasNext();
            }

            public IFeature next()
            {
                return m_iterator.next();
            }

            public void dispose()
            {
            }
        };
    }

    /** The first key value of each feature. */
    static List<Object> keys(final IFeatureIterator cursor)
    {
        return read(cursor, feature -> feature.getKey().getValues().get(0).getValue());
    }

    static JDBCNamedTableDefinition definition(final String table)
    {
        return new JDBCNamedTableDefinition(new DataSourceEntityDescription("PUBLIC", table), new FilterToSQL(),
                new JDBCQueryBuilder());
    }

    static SelectList select(final String... names)
    {
        final List<QueryAttribute> attributes = new ArrayList<QueryAttribute>();
        Arrays.stream(names).forEach(name -> attributes.add(new QueryAttribute(name)));
        return new SelectList(attributes);
    }

    /** Reads every feature of a cursor through a function, then disposes it. */
    static <T> List<T> read(final IFeatureIterator cursor, final Function<IFeature, T> function)
    {
        final List<T> result = new ArrayList<T>();
        try
        {
            cursor.forEachRemaining(feature -> result.add(function.apply(feature)));
        }
        finally
        {
            cursor.dispose();
        }
        return result;
    }

    /** The ID values of the rows a filter selects, in ID order. */
    static List<Object> ids(final JDBCTable table, final IFilter filter)
    {
        return values(table.search(new FilterSearch(select("ID"), filter, "ID", null, null, null)), "ID");
    }

    /** The values of a named attribute, one per feature. */
    static List<Object> values(final IFeatureIterator cursor, final String name)
    {
        return read(cursor, feature -> feature.getAttributeValue(name).getValue());
    }
}
