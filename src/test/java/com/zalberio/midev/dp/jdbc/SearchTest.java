/*
 * Builds tables in an in-memory database through TestDatabase, runs FilterSearch queries on them
 * and compares each feature's values with the expected Java types. values() reads the values by
 * index. The checks cover column type mapping, filtering, ordering by a column or an alias, and
 * the wildcard select.
 */
package com.zalberio.midev.dp.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 1: a search returns one typed feature per matching row, in order.
 */
class SearchTest
{
    @Test
    void searchReturnsTypedFeaturesInOrder() throws Exception
    {
        final JDBCTable table = new TestDatabase().run(
                "CREATE TABLE T(NAME VARCHAR(20), S SMALLINT, I INTEGER, L BIGINT, D DOUBLE, F REAL, B BOOLEAN,"
                        + " DT DATE, TM TIME, TS TIMESTAMP, BIN VARBINARY(4))",
                "INSERT INTO T VALUES('ann', 1, 10, 100, 1.5, 2.5, TRUE, DATE '2020-01-02', TIME '03:04:05',"
                        + " TIMESTAMP '2020-01-02 03:04:05', X'0102')",
                "INSERT INTO T VALUES('bob', 2, 20, 200, 2.5, 3.5, FALSE, NULL, NULL, NULL, NULL)",
                "INSERT INTO T VALUES('cid', 3, 30, 300, 3.5, 4.5, TRUE, NULL, NULL, NULL, NULL)")
                .open("T");

        // I < 30 drops cid, and NAME descending puts bob before ann.
        final ICursor cursor = table.search(new FilterSearch(TestDatabase.select("NAME", "S", "I", "L", "D", "F", "B",
                "DT", "TM", "TS", "BIN"), new AttributeFilter("I", AttributeFilter.Operator.LESS, new AllType(AttributeType.INTEGER, 30)),
                "NAME", OrderByDirection.DESC, null, null));
        final List<List<Object>> rows = TestDatabase.read(cursor, SearchTest::values);

        assertEquals(2, rows.size());
        // The expected values show the mapping: SMALLINT as Short, BIGINT as Long, REAL as Float,
        // DOUBLE as Double, BOOLEAN as Boolean, and NULL columns as null.
        assertEquals(Arrays.asList("bob", (short) 2, 20, 200L, 2.5, 3.5f, false, null, null, null, null), rows.get(0));
        final List<Object> ann = rows.get(1);
        // Only the first seven values are compared as a list. The date, time and timestamp come
        // wrapped in MIDate, MITime and MIDateTime and are checked through their getters.
        // VARBINARY comes back as a byte array.
        assertEquals(Arrays.asList("ann", (short) 1, 10, 100L, 1.5, 2.5f, true), ann.subList(0, 7));
        assertEquals(Date.valueOf("2020-01-02"), ((MIDate) ann.get(7)).getDate());
        assertEquals(Time.valueOf("03:04:05"), ((MITime) ann.get(8)).getTime());
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), ((MIDateTime) ann.get(9)).getTimestamp());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) ann.get(10));
    }

    @Test
    void wildcardSelectsEveryAttributeAndAliasNamesIt() throws Exception
    {
        final JDBCTable table = new TestDatabase().run("CREATE TABLE T(A INTEGER, B VARCHAR(5))",
                "INSERT INTO T VALUES(1, 'x')", "INSERT INTO T VALUES(2, 'y')").open("T");

        // The wildcard expands to both columns. The order string carries its own direction, A
        // DESC, so row 2 comes first.
        final ICursor all = table.search(new FilterSearch(TestDatabase.select("*"), null, "A DESC", null, null, null));
        assertEquals(2, all.getAttributeDefinitions().size());
        assertEquals(Arrays.asList(Arrays.asList(2, "y"), Arrays.asList(1, "x")), TestDatabase.read(all, SearchTest::values));

        // The attribute is named by its alias LETTER, which also serves as the sort key. It keeps
        // the STRING type of column B.
        final ICursor aliased = table.search(new FilterSearch(new SelectList(Arrays.asList(new QueryAttribute("B", "LETTER"))),
                null, "LETTER", OrderByDirection.ASC, null, null));
        assertEquals(AttributeType.STRING, aliased.getAttributeDefinitions().get("LETTER").getDataType());
        assertEquals(Arrays.asList("x", "y"), TestDatabase.values(aliased, "LETTER"));
    }

    private static List<Object> values(final IFeature feature)
    {
        // The array is sized by the feature's attribute count and filled by index, so the list
        // follows the order of the select list.
        final Object[] values = new Object[feature.getMetadata().getAttributeDefinitions().size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = feature.getAttributeValue(i).getValue();
        }
        return Arrays.asList(values);
    }
}
