/*
 * Builds a ROADS table on an in-memory H2 database with the H2GIS functions loaded, adds its GEOM
 * column by plain SQL, then opens it through JDBCDataSource and inserts four roads. It then prints
 * a filtered and ordered search, a count, per-kind aggregates, an update count, a delete count and
 * an envelope search, and finally lists the tables of PUBLIC. Every cursor goes through read,
 * which counts the rows, optionally prints them and always disposes the cursor. The outer
 * connection stays open for the whole run and the table is closed before it.
 */
package com.zalberio.midev.dp.jdbc.example;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.dp.jdbc.JDBCConnectionBrowserSchemaNode;
import com.zalberio.midev.dp.jdbc.JDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCQueryBuilder;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTableCreator;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.language.aggregation.Aggregate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeFilter.Operator;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.update.FilterUpdate;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.h2gis.functions.factory.H2GISFunctions;
import org.locationtech.jts.io.WKTReader;

/**
 * An example of the JDBC data provider on an in-memory H2 database with H2GIS: a table of roads is
 * created, filled, searched, aggregated, updated and deleted from, then the schema's tables listed.
 */
public final class Example
{
    /**
     * Only the static main is used, so no instance is ever made.
     */
    private Example()
    {
    }

    public static void main(final String[] args) throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so connections
        // the table obtains later see the table created here.
        final JDBCDataSource dataSource = new JDBCDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", null);
        try (Connection connection = dataSource.obtainConnection(); Statement statement = connection.createStatement())
        {
            // Loading H2GIS registers the ST_ functions that the spatial filters render to;
            // without them the envelope search would fail.
            H2GISFunctions.load(connection);
            // The key lists the same definition instance as the table.
            final IAttributeDefinition id = new AttributeDefinition("ID", AttributeType.INTEGER, 0, false, false, false);
            // The key lists the same ID instance that the attribute collection holds.
            new JDBCTableCreator(new FilterToSQL(), new JDBCQueryBuilder()).createTable(
                    new AttributeDefinitionCollection(Arrays.asList(id,
                            new AttributeDefinition("NAME", AttributeType.STRING, 20, false, false, false),
                            new AttributeDefinition("KIND", AttributeType.STRING, 10, true, false, false),
                            new AttributeDefinition("LENGTH", AttributeType.DOUBLE, 0, true, false, false),
                            new AttributeDefinition("OPEN", AttributeType.BOOLEAN, 0, true, false, false))),
                    new PrimaryKeyMetadata(KeyType.EXPLICIT, Collections.singletonList(id)), "PUBLIC", "ROADS",
                    connection);
            // The base JDBCQueryBuilder has no geometry column type: the caller adds the column.
            statement.execute("ALTER TABLE \"PUBLIC\".\"ROADS\" ADD COLUMN \"GEOM\" GEOMETRY");

            // Opened after the ALTER with no metadata given, so the metadata is read from the
            // database and includes GEOM as the sixth attribute, index 5.
            final JDBCTable table = dataSource.openTable(new JDBCNamedTableDefinition(
                    new DataSourceEntityDescription("PUBLIC", "ROADS"), new FilterToSQL(), new JDBCQueryBuilder()), null);
            final WKTReader wkt = new WKTReader();
            // Values are positional in column order: ID, NAME, KIND, LENGTH, OPEN, then GEOM.
            table.insert(feature(table, 1, "High Street", "street", 1.5, true,
                    GeometryUtilities.toFeatureGeometry(wkt.read("LINESTRING (0 0, 4 0)"), null)));
            table.insert(feature(table, 2, "Mill Lane", "lane", 0.5, true,
                    GeometryUtilities.toFeatureGeometry(wkt.read("POINT (20 20)"), null)));
            // Roads 3 and 4 get only five values, so their GEOM stays null.
            table.insert(feature(table, 3, "Church Lane", "lane", 0.75, false));
            // The key returned by insert is kept so road 4 can be deleted by key further down.
            final IKey fourth = table.insert(feature(table, 4, "Station Road", "street", 2.25, true));

            System.out.println("LENGTH > 0.5 by NAME:");
            // LENGTH > 0.5 drops Mill Lane (0.5) and keeps Church Lane (0.75), High Street (1.5)
            // and Station Road (2.25), printed in that NAME order.
            read(table.search(new FilterSearch(select("*"), new AttributeFilter("LENGTH", Operator.GREATER,
                    new AllType(0.5)), "NAME", OrderByDirection.ASC, null, null)), true);
            // ROADS has a key, so an empty select list still reads the matching rows (as features
            // holding only a key) and the count is theirs; a keyless table gives an EmptyFeatureCursor.
            System.out.println("count of OPEN = TRUE: " + read(table.search(new FilterSearch(select(),
                    new AttributeFilter("OPEN", Operator.EQUAL, new AllType(AttributeType.BOOLEAN, true)),
                    null, null, null, null)), false));
            System.out.println("KIND, COUNT(*), SUM(LENGTH):");
            // Per KIND, street covers roads 1 and 4 with a total of 1.5 + 2.25 = 3.75, and lane
            // covers roads 2 and 3 with 0.5 + 0.75 = 1.25, under the aliases N and TOTAL.
            read(table.search(new AggregatingSearch(select("KIND"), Arrays.asList(
                    new Aggregate(Aggregate.Function.COUNT, "*", "N"),
                    new Aggregate(Aggregate.Function.SUM, "LENGTH", "TOTAL")), null)), true);

            // KIND = 'lane' selects roads 2 and 3; road 3 is already closed but still matches the
            // filter.
            System.out.println("rows updated (OPEN = FALSE where KIND = 'lane'): " + table.update(new FilterUpdate(
                    Collections.singletonMap("OPEN", new AllType(AttributeType.BOOLEAN, false)),
                    new AttributeFilter("KIND", Operator.EQUAL, new AllType(AttributeType.STRING, "lane")))));
            // Deletes road 4 by the key insert returned.
            System.out.println("rows deleted (key " + fourth.getValues().get(0).getValue() + "): "
                    + table.delete(new PrimaryKeyDelete(Collections.singletonList(fourth), 10)));
            System.out.println("GEOM intersecting the rectangle (1 -1, 3 1):");
            // The rectangle from (1, -1) to (3, 1) crosses High Street's line from (0 0) to (4 0)
            // but not Mill Lane's point at (20 20), and the roads without geometry have a null
            // GEOM.
            read(table.search(new FilterSearch(select("NAME", "GEOM"),
                    new EnvelopeFilter("GEOM", new DoubleRect(1, -1, 3, 1)), null, null, null, null)), true);

            System.out.println("tables of PUBLIC: " + new JDBCConnectionBrowserSchemaNode("PUBLIC", connection, true)
                    .getChildren().stream().map(IConnectionBrowserNode::getPath).collect(Collectors.toList()));
            // The table is closed while the outer connection is still open; the try then closes
            // that connection.
            table.close();
        }
    }

    /** A new feature of the table with its first values; the others stay null. */
    private static IFeature feature(final JDBCTable table, final Object... values)
    {
        // Values are set by position, so the i-th value is typed by the i-th attribute's data
        // type.
        final AttributeDefinitionCollection definitions = table.getMetadata().getAttributeDefinitions();
        final Feature feature = new Feature(new FeatureMetadata(definitions));
        for (int i = 0; i < values.length; i++)
        {
            feature.setAttributeValue(i, new AllType(definitions.get(i).getDataType(), values[i]));
        }
        return feature;
    }

    private static SelectList select(final String... names)
    {
        // With no names the select list is empty, which the count above relies on.
        return new SelectList(Arrays.stream(names).map(QueryAttribute::new).collect(Collectors.toList()));
    }

    /** Counts the features of a cursor, printing each one's values and key if asked, then disposes it. */
    private static int read(final ICursor cursor, final boolean print)
    {
        int count = 0;
        try
        {
            // count rises only after a feature has been read, so it ends equal to the number of
            // features.
            for (; cursor.hasNext(); count++)
            {
                final IFeature feature = cursor.next();
                // The array is sized by the feature's own metadata, which can hold fewer
                // attributes than the table when a select list narrows it.
                final Object[] values = new Object[feature.getMetadata().getAttributeDefinitions().size()];
                for (int i = 0; i < values.length; i++)
                {
                    values[i] = feature.getAttributeValue(i).getValue();
                }
                if (print)
                {
                    // The key part is printed only when the feature has one.
                    System.out.println("  " + Arrays.asList(values) + (feature.getKey() == null ? "" : " key "
                            + feature.getKey().getValues().stream().map(IAttributeValue::getValue).toList()));
                }
            }
        }
        finally
        {
            // Disposing in finally releases the cursor even if reading or printing throws.
            cursor.dispose();
        }
        return count;
    }
}
