/*
 * Runs searches against small in-memory tables built through TestDatabase and checks the rows or
 * values that come back. P holds ids 1 to 4 with NAME ann, bob, bill and cid, and N 5, NULL, 15
 * and 25. count() asserts that a search with an empty select list yields an EmptyFeatureCursor.
 * groups() sorts aggregate features by G, so the expected strings do not depend on cursor order.
 */
package com.zalberio.midev.dp.jdbc;

import static com.zalberio.midev.dp.jdbc.TestDatabase.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Key;
import com.zalberio.midev.language.aggregation.Aggregate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.EmptyFeatureCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Jobs 2 to 5: filters, count-only searches, keyed searches and aggregating searches.
 */
class SearchJobsTest
{
    private static final String PEOPLE = "CREATE TABLE P(ID INTEGER PRIMARY KEY, NAME VARCHAR(10), N INTEGER)";
    private static final String ROWS = "INSERT INTO P VALUES(1, 'ann', 5), (2, 'bob', NULL), (3, 'bill', 15), (4, 'cid', 25)";

    @Test
    void eachFilterSelectsItsRows() throws Exception
    {
        final TestDatabase database = new TestDatabase().run(PEOPLE, ROWS, "CREATE TABLE TAG(PID INTEGER, TAG VARCHAR(5))",
                "INSERT INTO TAG VALUES(1, 'x'), (3, 'y')");
        final JDBCTable table = database.open("P");
        final IFilter bNames = new LikeFilter("NAME", "b%");

        // N >= 15 matches 15 and 25, which are ids 3 and 4. BETWEEN 5 and 15 keeps both ends,
        // giving ids 1 and 3. Bob's NULL N matches neither filter.
        assertEquals(Arrays.asList(3, 4), TestDatabase.ids(table, new AttributeFilter("N", AttributeFilter.Operator.GREATER_OR_EQUAL, integer(15))));
        assertEquals(Arrays.asList(1, 3), TestDatabase.ids(table, new BetweenFilter("N", integer(5), integer(15))));
        assertEquals(Arrays.asList(1, 4), TestDatabase.ids(table, new InListFilter("NAME",
                Arrays.asList(new AllType(AttributeType.STRING, "ann"), new AllType(AttributeType.STRING, "cid")))));
        assertEquals(Arrays.asList(2), TestDatabase.ids(table, new IsNullFilter("N")));
        assertEquals(Arrays.asList(2, 3), TestDatabase.ids(table, bNames));
        // The AND branch matches bob, a b-name with NULL N. NOT(N < 20) matches only cid's 25,
        // because bob's NULL comparison is not true either way. The union is ids 2 and 4.
        assertEquals(Arrays.asList(2, 4), TestDatabase.ids(table, new LogicalFilter(LogicalFilter.Operator.OR, Arrays.asList(
                new LogicalFilter(LogicalFilter.Operator.AND, Arrays.asList(bNames, new IsNullFilter("N"))),
                new LogicalFilter(LogicalFilter.Operator.NOT, Arrays.asList(
                        new AttributeFilter("N", AttributeFilter.Operator.LESS, integer(20))))))));
        // The keys are given as 3 then 1, and the ids come back as 1 then 3.
        assertEquals(Arrays.asList(1, 3), TestDatabase.ids(table, new KeyFilter(Arrays.asList(
                new Key(Arrays.asList(integer(3))), new Key(Arrays.asList(integer(1)))))));

        // FilterExecutor is called directly to join P and TAG under the aliases p and t. TAG has
        // rows only for ids 1 and 3, so bob and cid drop out.
        final Map<IJDBCTableDefinition, String> tables = new LinkedHashMap<IJDBCTableDefinition, String>();
        tables.put(table.getDefinition(), "p");
        tables.put(TestDatabase.definition("TAG"), "t");
        final List<String> joined = new ArrayList<String>();
        try (Connection connection = database.dataSource.obtainConnection();
                ResultSet rows = new FilterExecutor(table.getDefinition().getFilterToSQL()).execute(connection, tables,
                        table.getMetadata(), new FilterSearch(new SelectList(Arrays.asList(new QueryAttribute("p.NAME"),
                                new QueryAttribute("t.TAG", "LABEL"))), new AttributeJoinFilter("p.ID",
                                AttributeFilter.Operator.EQUAL, "t.PID"), "LABEL DESC", null, null, null), null))
        {
            while (rows.next())
            {
                joined.add(rows.getString(1) + rows.getString("LABEL"));
            }
        }
        // Ordering by the alias LABEL descending puts y before x, so bill comes first. NAME is
        // read by index and LABEL by its alias.
        assertEquals(Arrays.asList("billy", "annx"), joined);
    }

    @Test
    void countOnlySearchCountsRowsAfterOffsetWithinLimit() throws Exception
    {
        // C holds N from 1 to 100 through H2's SYSTEM_RANGE. Each count below is the number of
        // rows left after skipping the offset, capped by the limit.
        final JDBCTable table = new TestDatabase().run("CREATE TABLE C(N INTEGER)",
                "INSERT INTO C SELECT X FROM SYSTEM_RANGE(1, 100)").open("C");
        final IFilter firstThirty = new AttributeFilter("N", AttributeFilter.Operator.LESS_OR_EQUAL, integer(30));

        // With no filter, 100 rows minus an offset of 10 leave 90, capped at 50. With the filter N
        // <= 30, 30 rows minus 10 leave 20, which is under the cap.
        assertEquals(50, count(table, null, 50, 10));
        assertEquals(20, count(table, firstThirty, 50, 10));
        // With no limit, all 90 rows after offset 10 count. With no offset, the limit of 5 caps
        // the 30 matching rows. An offset of 40 skips all 30 matching rows, giving 0.
        assertEquals(90, count(table, null, null, 10));
        assertEquals(5, count(table, firstThirty, 5, null));
        assertEquals(0, count(table, firstThirty, 50, 40));
    }

    @Test
    void keyedSearchGivesKeysWithoutKeyAttributes() throws Exception
    {
        final JDBCTable table = new TestDatabase().run(PEOPLE, ROWS).open("P");

        // Only NAME is selected, so each feature carries one attribute while the ID key still
        // comes through getKey. Ordering by NAME gives ann, bill, bob, cid.
        final ICursor names = table.search(new FilterSearch(select("NAME"), null, "NAME", null, null, null));
        assertEquals(1, names.getAttributeDefinitions().size());
        assertEquals(Arrays.asList("ann:1", "bill:3", "bob:2", "cid:4"), TestDatabase.read(names,
                feature -> feature.getAttributeValue(0).getValue() + ":" + feature.getKey().getValues().get(0).getValue()));

        // An empty select list over the keyed table P still yields bob's feature, with key 2 and
        // no attributes.
        final ICursor nothing = table.search(new FilterSearch(select(), new IsNullFilter("N"), null, null, null, null));
        assertEquals(0, nothing.getAttributeDefinitions().size());
        assertEquals(Arrays.asList(2), TestDatabase.keys(nothing));
    }

    @Test
    void aggregatingSearchGivesOneFeaturePerGroup() throws Exception
    {
        final JDBCTable table = new TestDatabase().run("CREATE TABLE A(G VARCHAR(1), V INTEGER)",
                "INSERT INTO A VALUES('a', 1), ('a', 3), ('b', 2), ('b', 6), ('b', 7)").open("A");
        final List<Aggregate> aggregates = Arrays.asList(new Aggregate(Aggregate.Function.COUNT, "*", "n"),
                new Aggregate(Aggregate.Function.SUM, "V", "s"), new Aggregate(Aggregate.Function.AVG, "V", "avg"),
                new Aggregate(Aggregate.Function.MIN, "V", "lo"), new Aggregate(Aggregate.Function.MAX, "V", "hi"));

        // Group a holds 1 and 3, giving count 2, sum 4.0, avg 2.0, min 1 and max 3. Group b holds
        // 2, 6 and 7. Sum and average come back as doubles.
        assertEquals("{a=[2, 4.0, 2.0, 1, 3], b=[3, 15.0, 5.0, 2, 7]}",
                groups(table.search(new AggregatingSearch(select("G"), aggregates, null))).toString());
        // V > 3 removes every row of group a, since its largest value, 3, is not greater. It
        // leaves 6 and 7 in group b.
        assertEquals("{b=[2, 13.0, 6.5, 6, 7]}", groups(table.search(new AggregatingSearch(select("G"), aggregates,
                new AttributeFilter("V", AttributeFilter.Operator.GREATER, integer(3))))).toString());
    }

    private static IAttributeValue integer(final int value)
    {
        return new AllType(AttributeType.INTEGER, value);
    }

    private static int count(final JDBCTable table, final IFilter filter, final Integer limit, final Integer offset)
    {
        final ICursor cursor = table.search(new FilterSearch(select(), filter, null, null, limit, offset));
        assertTrue(cursor instanceof EmptyFeatureCursor);
        // The count is the number of features the cursor hands out.
        return TestDatabase.read(cursor, feature -> feature).size();
    }

    private static Map<Object, List<Object>> groups(final ICursor cursor)
    {
        final Map<Object, List<Object>> groups = new TreeMap<Object, List<Object>>();
        // Index 0 holds G, so indices 1 to 5 follow the order of the aggregates list: n, s, avg,
        // lo, hi.
        TestDatabase.read(cursor, (IFeature feature) -> groups.put(feature.getAttributeValue("G").getValue(),
                Arrays.asList(value(feature, 1), value(feature, 2), value(feature, 3), value(feature, 4), value(feature, 5))));
        return groups;
    }

    private static Object value(final IFeature feature, final int index)
    {
        return feature.getAttributeValue(index).getValue();
    }
}
