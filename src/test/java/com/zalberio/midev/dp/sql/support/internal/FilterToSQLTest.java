/*
 * Renders each kind of filter through one shared FilterToSQL and compares the SQL text together
 * with its bound values. render joins the SQL with a list of "TYPE:value" entries, turning WKB
 * byte arrays back into normalized WKT so that geometries can be written as text. Key filters need
 * table metadata to learn the key columns, which metadata builds from the given key definitions
 * alone.
 */
package com.zalberio.midev.dp.sql.support.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.Key;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.DoubleRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKBReader;

/**
 * Guards identifier quoting and the SQL text and bound values that each filter type becomes.
 */
class FilterToSQLTest
{
    private static final FilterToSQL SQL = new FilterToSQL();
    /**
     * ONE and TWO are INTEGER values, so every bound entry made from them reads INTEGER:1 or
     * INTEGER:2.
     */
    private static final IAttributeValue ONE = new AllType(AttributeType.INTEGER, 1);
    private static final IAttributeValue TWO = new AllType(AttributeType.INTEGER, 2);

    @Test
    void identifiersAreQuotedByPartOrWhole()
    {
        // An embedded double quote is doubled inside the quoted identifier.
        assertEquals("\"a\"\"b\"", SQL.quoteIdentifier("a\"b"));
        // Without the flag a dot splits the name into separately quoted parts; with true the whole
        // name, dot included, is one identifier.
        assertEquals("\"s\".\"t\"", SQL.quoteIdentifier("s.t"));
        assertEquals("\"s.t\"", SQL.quoteIdentifier("s.t", true));
        assertEquals("\"S\".\"T\"", SQL.getEntityReferenceFromDescription(new DataSourceEntityDescription("S", "T")));
        // With a null schema only the table name is written.
        assertEquals("\"T\"", SQL.getEntityReferenceFromDescription(new DataSourceEntityDescription(null, "T")));
        // The alias "a.b" is quoted whole, "*" is left bare and "t.c" is split at the dot.
        assertEquals("\"A\" AS \"a.b\", *, \"t\".\"c\"", SQL.toString(new SelectList(Arrays.asList(
                new QueryAttribute("A", "a.b"), new QueryAttribute("*"), new QueryAttribute("t.c"))), null));
    }

    @Test
    void attributeLogicalAndKeyFiltersBindTheirValuesInOrder() throws Exception
    {
        // Each compared value becomes a "?" placeholder and is bound in order.
        assertEquals("\"a\"\"b\" <> ? [INTEGER:1]", render(new AttributeFilter("a\"b", AttributeFilter.Operator.NOT_EQUAL, ONE)));
        // A join filter compares two columns, so it binds nothing.
        assertEquals("\"t1\".\"a\" >= \"t2\".\"b\" []",
                render(new AttributeJoinFilter("t1.a", AttributeFilter.Operator.GREATER_OR_EQUAL, "t2.b")));
        assertEquals("\"a\" BETWEEN ? AND ? [INTEGER:1, INTEGER:2]", render(new BetweenFilter("a", ONE, TWO)));
        final IFilter equal = new AttributeFilter("a", AttributeFilter.Operator.EQUAL, ONE);
        final IFilter like = new LikeFilter("b", "x%");
        // Each operand of AND, OR and NOT is wrapped in its own parentheses, and values are bound
        // in the order they appear in the text, left to right.
        assertEquals("((\"a\" = ?) AND (\"b\" LIKE ?)) OR (NOT (\"c\" IS NULL)) [INTEGER:1, STRING:x%]",
                render(new LogicalFilter(LogicalFilter.Operator.OR, Arrays.asList(
                        new LogicalFilter(LogicalFilter.Operator.AND, Arrays.asList(equal, like)),
                        new LogicalFilter(LogicalFilter.Operator.NOT, Arrays.asList(new IsNullFilter("c")))))));

        final IAttributeDefinition id = new AttributeDefinition("ID", AttributeType.INTEGER, 0, false, true, false);
        final IAttributeDefinition k = new AttributeDefinition("K", AttributeType.STRING, 5, false, false, false);
        final IAttributeValue x = new AllType(AttributeType.STRING, "x");
        // With a one-column key, the keys collapse into one IN list with a placeholder per key.
        assertEquals("\"ID\" IN (?,?) [INTEGER:1, INTEGER:2]", render(new KeyFilter(Arrays.<IKey>asList(
                new Key(Arrays.asList(ONE)), new Key(Arrays.asList(TWO)))), metadata(id)));
        // With a two-column key, each key becomes an AND of column equalities joined by OR, and
        // values are bound key by key: 1, x, then 2, x.
        assertEquals("((\"ID\" = ?) AND (\"K\" = ?)) OR ((\"ID\" = ?) AND (\"K\" = ?)) [INTEGER:1, STRING:x, INTEGER:2, STRING:x]",
                render(new KeyFilter(Arrays.<IKey>asList(new Key(Arrays.asList(ONE, x)), new Key(Arrays.asList(TWO, x)))),
                        metadata(id, k)));
        // Reusing a filter instance repeats both its SQL and its bound value.
        assertEquals("(\"a\" = ?) OR (\"b\" LIKE ?) OR (\"a\" = ?) [INTEGER:1, STRING:x%, INTEGER:1]",
                render(new LogicalFilter(LogicalFilter.Operator.OR, Arrays.asList(equal, like, equal))));
    }

    @Test
    void spatialFiltersBindGeometriesAsWKB() throws Exception
    {
        final IFeatureGeometry point = GeometryUtilities.toFeatureGeometry(new GeometryFactory().createPoint(new Coordinate(1, 2)), null);
        // The distance and nearest filters share this prefix; only the bound DOUBLE differs, so
        // each test appends its own value.
        final String near = "ST_Distance(\"g\", ST_GeomFromWKB(?)) <= ? [BINARY:POINT (1 2), DOUBLE:";
        // The rectangle (0, 0, 1, 2) is bound as a closed five-point polygon, written here in its
        // normalized form.
        assertEquals("ST_Intersects(\"g\", ST_GeomFromWKB(?)) [BINARY:POLYGON ((0 0, 0 2, 1 2, 1 0, 0 0))]",
                render(new EnvelopeFilter("g", new DoubleRect(0, 0, 1, 2))));
        assertEquals("ST_Intersects(\"g\", ST_GeomFromWKB(?)) [BINARY:POINT (1 2)]",
                render(new GeometryFilter("g", GeometryFilter.Operator.INTERSECTS, point)));
        assertEquals("ST_Contains(\"t\".\"g\", ST_GeomFromWKB(?)) [BINARY:POINT (1 2)]",
                render(new GeometryFilter("t.g", GeometryFilter.Operator.CONTAINS, point)));
        // A geometry join compares two columns and binds no geometry.
        assertEquals("ST_Within(\"t1\".\"g\", \"t2\".\"g\") []",
                render(new GeometryJoinFilter("t1.g", GeometryFilter.Operator.WITHIN, "t2.g")));
        assertEquals(near + "5.0]", render(new DistanceFilter("g", point, 5)));
        // NearestFilter renders exactly like a distance filter, its 7 bound as the DOUBLE 7.0.
        assertEquals(near + "7.0]", render(new NearestFilter("g", point, 7)));
    }

    private static String render(final IFilter filter) throws Exception
    {
        return render(filter, null);
    }

    private static String render(final IFilter filter, final ITableMetadata metadata) throws Exception
    {
        final SQLFragment<BoundParameter> sql = SQL.toSQL(filter, metadata);
        final List<String> values = new ArrayList<String>();
        for (final BoundParameter parameter : sql.getParameters())
        {
            final Object value = parameter.getValue().getValue();
            // Byte arrays are read as WKB and normalized, so the expected text does not depend on
            // the start point or direction of a ring.
            values.add(parameter.getValue().getDataType() + ":"
                    + (value instanceof byte[] ? new WKBReader().read((byte[]) value).norm().toText() : value));
        }
        return sql.getSQL() + " " + values;
    }

    private static ITableMetadata metadata(final IAttributeDefinition... key)
    {
        // Only the primary key is given; it is all that key filters read.
        return new JDBCTableMetadata(null, new PrimaryKeyMetadata(KeyType.EXPLICIT, Arrays.asList(key)), false);
    }
}
