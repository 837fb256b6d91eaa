/*
 * Tests that each open a fresh in-memory H2 database through TestDatabase, create tables either by
 * SQL or with JDBCTableCreator, then check what JDBCDataSource reads back: column metadata and
 * keys, rows found through a query-backed table, the tables a schema node lists, and how a table
 * behaves once it is closed. The shared helpers feature, collection, select and values build test
 * features and select lists and read cursors.
 */
package com.zalberio.midev.dp.jdbc;

import static com.zalberio.midev.dp.jdbc.TestDatabase.collection;
import static com.zalberio.midev.dp.jdbc.TestDatabase.feature;
import static com.zalberio.midev.dp.jdbc.TestDatabase.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.GeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.update.FilterUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Jobs 9, 10, 11, 14 and 15: creating tables, reading their metadata, query tables, the schema
 * browser and a table's life.
 */
class TableJobsTest
{
    @Test
    void createTableMakesTheColumnsAndKey() throws Exception
    {
        final TestDatabase database = new TestDatabase();
        final List<IAttributeDefinition> attributes = new ArrayList<IAttributeDefinition>();
        for (final AttributeType type : Arrays.asList(AttributeType.INTEGER, AttributeType.STRING, AttributeType.SHORT_INTEGER,
                AttributeType.LONG_INTEGER, AttributeType.DOUBLE, AttributeType.BOOLEAN, AttributeType.DATE,
                AttributeType.TIME, AttributeType.DATE_TIME, AttributeType.BINARY))
        {
            // Each column is named "C_" plus the type's enum name, such as C_STRING, which the
            // width check at the end looks up; the fourth argument is true for every type except
            // INTEGER.
            attributes.add(new AttributeDefinition("C_" + type, type, 8, type != AttributeType.INTEGER, false, false));
        }
        final JDBCTableCreator creator = new JDBCTableCreator(new FilterToSQL(), new JDBCQueryBuilder());
        try (Connection connection = database.dataSource.obtainConnection())
        {
            // Only the first attribute, C_INTEGER, forms the explicit primary key of PUBLIC."New".
            creator.createTable(new AttributeDefinitionCollection(attributes),
                    new PrimaryKeyMetadata(KeyType.EXPLICIT, attributes.subList(0, 1)), "PUBLIC", "New", connection);
            // An empty attribute collection must be rejected with IllegalArgumentException even
            // before the null key and schema are looked at.
            assertThrows(IllegalArgumentException.class, () -> creator.createTable(
                    new AttributeDefinitionCollection(Collections.emptyList()), null, null, "Empty", connection));
            // The base creator has no spatial index support, so any call throws regardless of its
            // arguments.
            assertThrows(UnsupportedOperationException.class, () -> creator.createSpatialIndex(
                    new GeometryAttributeDefinition("G", new SpatialInfo(null), true, false), null, "New", null, connection));
        }

        // The table is opened after the creating connection is closed and with no metadata given,
        // so names, types and key all come from the database rather than from the definitions
        // above.
        final IJDBCTableMetadata metadata = database.open("New").getMetadata();
        // Columns must come back in creation order with the same names and data types.
        for (int i = 0; i < attributes.size(); i++)
        {
            assertEquals(attributes.get(i).getName(), metadata.getAttributeDefinitions().get(i).getName());
            assertEquals(attributes.get(i).getDataType(), metadata.getAttributeDefinitions().get(i).getDataType());
        }
        // The key must list the definition read back from the database, not the instance passed to
        // createTable.
        assertEquals(Arrays.asList(metadata.getAttributeDefinitions().get(0)), metadata.getPrimaryKeyMetadata().getAttributes());
        assertEquals(8, metadata.getAttributeDefinitions().get("C_STRING").getWidth());
    }

    @Test
    void openTableWithoutMetadataReadsItFromTheDatabase() throws Exception
    {
        // MX1 matches the name M_1 if that name were used as a JDBC metadata pattern, where "_"
        // stands for any one character; the expected text below holds only M_1's four columns, so
        // Q must not appear.
        final IJDBCTableMetadata metadata = new TestDatabase().run("CREATE TABLE M_1(ID INTEGER GENERATED ALWAYS AS IDENTITY"
                + " PRIMARY KEY, NAME VARCHAR(12) NOT NULL, AMOUNT DECIMAL(9, 2), G GEOMETRY)",
                "CREATE TABLE MX1(Q INTEGER)").open("M_1").getMetadata();
        final AttributeDefinitionCollection attributes = metadata.getAttributeDefinitions();

        // The expected text traces each SQL type: the identity ID is read-only, VARCHAR(12)
        // becomes STRING of width 12, DECIMAL(9, 2) becomes DOUBLE of width 0, and GEOMETRY
        // becomes FEATURE_GEOMETRY; only NAME and ID are not nullable.
        assertEquals("ID INTEGER 0 false true|NAME STRING 12 false false|AMOUNT DOUBLE 0 true false|G FEATURE_GEOMETRY 0 true false",
                String.join("|", attributes.toList().stream().map(a -> a.getName() + " " + a.getDataType() + " "
                        + a.getWidth() + " " + a.isNullable() + " " + a.isReadOnly()).toArray(String[]::new)));
        assertTrue(attributes.get("G") instanceof IGeometryAttributeDefinition);
        assertEquals(KeyType.EXPLICIT, metadata.getPrimaryKeyMetadata().getKeyType());
        // assertSame requires the key to hold the very instance found in the attribute collection,
        // not an equal copy.
        assertSame(attributes.get("ID"), metadata.getPrimaryKeyMetadata().getAttributes().get(0));
        // A read-only key column does not make the whole table read-only.
        assertFalse(metadata.isReadOnly());
    }

    @Test
    void queryTableIsSearchedAndReadOnly() throws Exception
    {
        final TestDatabase database = new TestDatabase().run("CREATE TABLE T(ID INTEGER PRIMARY KEY, NAME VARCHAR(5))",
                "INSERT INTO T VALUES(1, 'ab'), (2, 'ac'), (3, 'b')");
        // The table wraps a SELECT instead of naming a table, so its columns are the query's
        // outputs NAME and TEN.
        final JDBCTable table = database.dataSource.openTable(new JDBCNamedQueryTableDefinition(
                "SELECT NAME, ID * 10 AS TEN FROM T WHERE ID > 1", new FilterToSQL()), null);

        assertTrue(table.isReadOnly());
        // The query keeps IDs 2 and 3 ('ac' and 'b'); the LIKE filter on its output column NAME
        // keeps only 'ac', whose TEN is 2 * 10 = 20.
        assertEquals(Arrays.asList(20), TestDatabase.values(table.search(new FilterSearch(select("*"), new LikeFilter("NAME", "a%"),
                null, null, null, null)), "TEN"));
        // Every write path of a query table throws UnsupportedOperationException, whatever its
        // arguments.
        assertThrows(UnsupportedOperationException.class, () -> table.insert(feature(table, "x", 1)));
        assertThrows(UnsupportedOperationException.class, () -> table.update(new FilterUpdate(Collections.emptyMap(), null)));
        assertThrows(UnsupportedOperationException.class, () -> table.delete(new PrimaryKeyDelete(Collections.emptyList(), 1)));
    }

    @Test
    void schemaBrowserListsTablesOfASchema() throws Exception
    {
        // Schema E is created with no tables so the empty case can be checked.
        final TestDatabase database = new TestDatabase().run("CREATE SCHEMA S", "CREATE TABLE S.A(X INT)",
                "CREATE TABLE S.B(X INT)", "CREATE SCHEMA E");
        try (Connection connection = database.dataSource.obtainConnection())
        {
            final JDBCConnectionBrowserSchemaNode schema = new JDBCConnectionBrowserSchemaNode("S", connection, true);
            assertFalse(schema.isLeaf());
            // Children are listed in name order, each with a "schema/table" path, type "table" and
            // no children of its own.
            assertEquals(Arrays.asList("S/A table true", "S/B table true"), Arrays.asList(schema.getChildren().stream()
                    .map(node -> node.getPath() + " " + node.getType() + " " + node.isLeaf()).toArray()));
            final IConnectionBrowserNode empty = new JDBCConnectionBrowserSchemaNode("E", connection, true);
            // A schema with no tables reports itself as a leaf and gives an empty child list.
            assertTrue(empty.isLeaf() && empty.getChildren().isEmpty());
            // A schema that does not exist is rejected when the node is built, not later when
            // children are asked for.
            assertThrows(IllegalArgumentException.class, () -> new JDBCConnectionBrowserSchemaNode("NONE", connection, true));
        }
    }

    @Test
    void closedTableRefusesWorkAndItsCursorsFailFast() throws Exception
    {
        final TestDatabase database = new TestDatabase().run("CREATE TABLE L(ID INTEGER PRIMARY KEY)", "INSERT INTO L VALUES(1), (2)");
        final JDBCTable table = database.open("L");
        final List<IDataSourceTable> closed = new ArrayList<IDataSourceTable>();
        // The listener collects each table it is told has closed, so the check below can count the
        // notifications.
        table.add(closed::add);
        // A one-element array lets the anonymous factory hand the cursor's connection back to the
        // test.
        final Connection[] cursorConnection = new Connection[1];
        // The factory subclass only records the connection it is given and delegates to the
        // default cursor, so the test can later see when that connection closes.
        final ICursor cursor = table.search(FilterSearch.searchALL(), null, new JDBCTable.JDBCResultSetCursorFactory()
        {
            @Override
            public JDBCResultSetCursor getJDBCResultSetCursor(final Connection connection, final ResultSet resultSet,
                    final IJDBCDataSource dataSource, final IFeatureMetadata fields,
                    final Map<String, IAttributeValueHandler> handlers, final JDBCPrimaryKeyHandler primaryKeyHandler)
            {
                cursorConnection[0] = connection;
                return super.getJDBCResultSetCursor(connection, resultSet, dataSource, fields, handlers, primaryKeyHandler);
            }
        });
        // The first row read is ID 1, so the cursor is open and positioned before the table is
        // closed.
        assertEquals(1, cursor.next().getAttributeValue("ID").getValue());

        table.close();
        // A second close must be a no-op: the listener list shows the table only once.
        table.close();
        assertEquals(Arrays.asList(table), closed);
        // A cursor left open fails fast after its table closes, and search and addAll on the table
        // are refused.
        assertThrows(IllegalStateException.class, cursor::hasNext);
        assertThrows(IllegalStateException.class, () -> table.search(FilterSearch.searchALL()));
        assertThrows(IllegalStateException.class, () -> table.addAll(collection(feature(table, 3))));
        // The cursor's connection stays open until the cursor is disposed; closing the table does
        // not close it.
        assertFalse(cursorConnection[0].isClosed());
        cursor.dispose();
        assertTrue(cursorConnection[0].isClosed());
    }
}
