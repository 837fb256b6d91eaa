/*
 * Checks the SQL text that FilterExecutor writes for ORDER BY and FROM, and the CREATE TABLE text
 * and argument checks of JDBCQueryBuilder. It also checks how JDBCPrimaryKeyHandler adds key
 * columns to a select list and then hides them from the cursor. The fields a, id and k and the key
 * pk over id and k feed the handler. The other cases build keys through key() and CREATE
 * statements through create().
 */
package com.zalberio.midev.dp.jdbc;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.EmptyFeatureCursor;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Guards the ORDER BY, FROM and CREATE TABLE rules, and how the key handler adds, reads and hides key columns.
 */
class QueryRulesTest
{
    private static final FilterToSQL SQL = new FilterToSQL();
    private final AttributeDefinition a = new AttributeDefinition("A", AttributeType.INTEGER, 0, false, false, false);
    private final AttributeDefinition id = new AttributeDefinition("ID", AttributeType.LONG_INTEGER, 0, false, true, true);
    private final AttributeDefinition k = new AttributeDefinition("K", AttributeType.STRING, 10, true, true, false);
    private final AttributeDefinitionCollection all = new AttributeDefinitionCollection(Arrays.asList(a, id, k));
    private final PrimaryKeyMetadata pk = key(KeyType.EXPLICIT, id, k);
    private final JDBCPrimaryKeyHandler handler = new JDBCPrimaryKeyHandler(new JDBCTableMetadata(all, pk, false));

    @Test
    void orderByQuotesAliasWholeAndPrefersWrittenDirection()
    {
        final FilterExecutor executor = new FilterExecutor(SQL);
        final SelectList select = new SelectList(Arrays.asList(new QueryAttribute("CITY", "c.x")));
        // The select list has alias c.x, so an order string naming it is quoted whole as one
        // identifier. The direction written in the string is kept as written and wins over the ASC
        // argument.
        assertEquals("\"c.x\" desc", executor.constructOrderBy(select, "c.x desc", OrderByDirection.ASC));
        // C.X does not match the lower-case alias, so it is split at the dot and each part is
        // quoted. A null direction appends nothing.
        assertEquals("\"C\".\"X\"", executor.constructOrderBy(select, "C.X", null));
        assertEquals("\"a\".\"b\" ASC", executor.constructOrderBy(select, "a.b", OrderByDirection.ASC));
        // A written direction wins either way: DESC over ASC here, and Asc over DESC next. Each
        // keeps its own letter case.
        assertEquals("\"name\" DESC", executor.constructOrderBy(select, "name DESC", OrderByDirection.ASC));
        assertEquals("\"city\" Asc", executor.constructOrderBy(select, "city Asc", OrderByDirection.DESC));
        // A lone desc is quoted as a column name, not read as a direction. A null order string
        // yields null.
        assertEquals("\"desc\"", executor.constructOrderBy(select, "desc", null));
        assertNull(executor.constructOrderBy(select, null, OrderByDirection.DESC));

        // The LinkedHashMap keeps insertion order, and the FROM text follows it. An alias
        // containing a dot is quoted whole, and a null alias is left out. The named query is
        // wrapped in parentheses and called QUERY_TABLE, and its alias q is not used.
        final Map<IJDBCTableDefinition, String> tables = new LinkedHashMap<IJDBCTableDefinition, String>();
        tables.put(TestDatabase.definition("T"), "t.1");
        tables.put(TestDatabase.definition("U"), null);
        tables.put(new JDBCNamedQueryTableDefinition("SELECT 1", SQL), "q");
        assertEquals("\"PUBLIC\".\"T\" \"t.1\",\"PUBLIC\".\"U\",(SELECT 1) QUERY_TABLE", executor.buildFromClause(tables));
    }

    @Test
    void createQueryWritesConstraintsAndRejectsInvalidKeys()
    {
        final JDBCQueryBuilder builder = new JDBCQueryBuilder();
        // Schema S and table T give the constraint name PK_S_T. In the expected text, a is written
        // as NOT NULL and k, of width 10, as NVARCHAR(10) UNIQUE.
        assertEquals("CREATE TABLE \"S\".\"T\"(\"A\" INTEGER NOT NULL,\"K\" NVARCHAR(10) UNIQUE,"
                + " CONSTRAINT \"PK_S_T\" PRIMARY KEY (\"A\",\"K\"))", create(builder, key(KeyType.EXPLICIT, a, k), a, k));
        // The key holds a separate definition object built with the same arguments as a, and it is
        // still rejected as unknown.
        assertEquals("Unknown Primary Key attribute(s) found.", assertThrows(IllegalArgumentException.class,
                () -> create(builder, key(KeyType.EXPLICIT, new AttributeDefinition("A", AttributeType.INTEGER, 0, false, false, false)),
                        a)).getMessage());
        assertEquals("Primary Key attribute(s) is not read only.", assertThrows(IllegalArgumentException.class,
                () -> create(builder, key(KeyType.IMPLICIT, a), a)).getMessage());
        // A STRING attribute of width 0 is rejected, with its name in the message.
        assertEquals("Width is required for attribute: C", assertThrows(IllegalArgumentException.class,
                () -> create(builder, null, new AttributeDefinition("C", AttributeType.STRING, 0, true, false, false))).getMessage());
        // With key id, the base builder throws UnsupportedOperationException. The subclass below
        // overrides appendAutoIncrementKey to append IDENTITY.
        assertThrows(UnsupportedOperationException.class, () -> create(builder, key(KeyType.EXPLICIT, id), a, id));

        final JDBCQueryBuilder identity = new JDBCQueryBuilder()
        {
            @Override
            protected void appendAutoIncrementKey(final StringBuilder queryBuilder)
            {
                queryBuilder.append("IDENTITY");
            }
        };
        // The implicit key column ID is written after A even though the collection holds only a. A
        // null schema leaves the names unprefixed: T and PK_T.
        assertEquals("CREATE TABLE \"T\"(\"A\" INTEGER NOT NULL,\"ID\" BIGINT IDENTITY, CONSTRAINT \"PK_T\" PRIMARY KEY (\"ID\"))",
                identity.buildCreateQuery(new AttributeDefinitionCollection(Arrays.asList(a)), key(KeyType.IMPLICIT, id), null, "T",
                        SQL));
    }

    @Test
    void keyHandlerAppendsOnlyMissingKeyColumnsThenHidesThem() throws Exception
    {
        final ICursor empty = new EmptyFeatureCursor(0);
        // K, a and Id already cover the key columns ID and K regardless of letter case, so the
        // list comes back unchanged. adjustCursor hands back an EmptyFeatureCursor as the same
        // object.
        assertEquals("\"K\", \"a\", \"Id\"", SQL.toString(handler.prepareSelectList(TestDatabase.select("K", "a", "Id")), null));
        assertSame(empty, handler.adjustCursor(empty));

        // K is missing here, so it is appended at the end. id counts as present even under its
        // alias X.
        assertEquals("\"A\", \"id\" AS \"X\", \"K\"", SQL.toString(handler.prepareSelectList(
                new SelectList(Arrays.asList(new QueryAttribute("A"), new QueryAttribute("id", "X")))), null));
        final JDBCDataSource source = new TestDatabase().dataSource;
        final Connection connection = source.obtainConnection();
        // The result set has columns for a, id and k, but the adjusted cursor reports only a and
        // id. Each feature's key still reads 7 from ID and k from the hidden K column.
        final ICursor cursor = handler.adjustCursor(new JDBCResultSetCursor(connection, connection.createStatement().executeQuery(
                "SELECT 1, CAST(7 AS BIGINT), 'k'"), source, new FeatureMetadata(all, pk), Collections.emptyMap(), handler));
        assertEquals(Arrays.asList(a, id), cursor.getAttributeDefinitions().toList());
        assertEquals(Arrays.asList(Arrays.asList(2, 1, 7L, 7L, "k")), TestDatabase.read(cursor, f -> Arrays.asList(
                f.getMetadata().getAttributeDefinitions().size(), f.getAttributeValue(0).getValue(), f.getAttributeValue(1).getValue(),
                f.getKey().getValues().get(0).getValue(), f.getKey().getValues().get(1).getValue())));

        // A null key, a NONE key, an explicit key with no attributes and an implicit key with a
        // null list each fail the bulk update check. pk passes it.
        for (final PrimaryKeyMetadata bad : Arrays.asList(null, key(KeyType.NONE, id), key(KeyType.EXPLICIT),
                new PrimaryKeyMetadata(KeyType.IMPLICIT, null)))
        {
            assertThrows(JDBCDataProviderRuntimeException.class, () -> JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate(bad));
        }
        assertDoesNotThrow(() -> JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate(pk));
    }

    private static String create(final JDBCQueryBuilder builder, final PrimaryKeyMetadata key, final IAttributeDefinition... attributes)
    {
        return builder.buildCreateQuery(new AttributeDefinitionCollection(Arrays.asList(attributes)), key, "S", "T", SQL);
    }

    /**
     * With no attributes, the varargs array is empty and the key gets an empty list.
     */
    private static PrimaryKeyMetadata key(final KeyType type, final IAttributeDefinition... attributes)
    {
        return new PrimaryKeyMetadata(type, Arrays.asList(attributes));
    }
}
