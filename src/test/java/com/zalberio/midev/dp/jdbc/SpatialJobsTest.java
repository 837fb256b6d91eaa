/*
 * Checks geometry handling of the JDBC tables against an in-memory database with H2GIS functions
 * loaded. Points are written, read back, searched by envelope, spatial relation, distance and
 * nearness, and joined to polygons. The second case checks the INSERT, UPDATE and DELETE text of
 * JDBCQueryBuilder, and how a geometry bound to separate X and Y columns is reprojected or
 * refused. point() and geometry() build feature geometries with no coordinate system, from
 * coordinates or from WKT.
 */
package com.zalberio.midev.dp.jdbc;

import static com.zalberio.midev.dp.jdbc.TestDatabase.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.dp.jdbc.core.DefaultAttributeValueHandlerFactory;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.GeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.CoordSys;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.util.DoubleRect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2gis.functions.factory.H2GISFunctions;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKTReader;

/**
 * Jobs 12 and 13: geometries written, read and searched, and the query builder's SQL.
 */
class SpatialJobsTest
{
    private static final GeometryFactory FACTORY = new GeometryFactory();

    @Test
    void geometriesAreWrittenReadAndSearched() throws Exception
    {
        // R splits the area from x 0 to 9 at x = 5 into a west and an east polygon, each spanning
        // y 0 to 9. P later gets point 1 at (1,1), point 2 at (4,4) and point 3 at (8,2).
        final TestDatabase database = new TestDatabase().run("CREATE TABLE P(ID INTEGER PRIMARY KEY, G GEOMETRY)",
                "CREATE TABLE R(NAME VARCHAR(5), G GEOMETRY)",
                "INSERT INTO R VALUES('west', 'POLYGON((0 0, 5 0, 5 9, 0 9, 0 0))'), ('east', 'POLYGON((5 0, 9 0, 9 9, 5 9, 5 0))')");
        try (Connection connection = database.dataSource.obtainConnection())
        {
            // Loads the H2GIS spatial SQL functions into the database before any spatial search
            // runs. The connection is closed right after.
            H2GISFunctions.load(connection);
        }
        final JDBCTable points = database.open("P");
        points.addAll(TestDatabase.collection(TestDatabase.feature(points, 1, point(1, 1)),
                TestDatabase.feature(points, 2, point(4, 4)), TestDatabase.feature(points, 3, point(8, 2))));

        assertEquals(Arrays.asList("1.0 1.0", "4.0 4.0", "8.0 2.0"), TestDatabase.read(points.iterator(),
                feature -> ((IPoint) feature.getAttributeValue("G").getFeatureGeometry()).getX() + " "
                        + ((IPoint) feature.getAttributeValue("G").getFeatureGeometry()).getY()));
        final IFeatureGeometry square = geometry("POLYGON((0 0, 5 0, 5 5, 0 5, 0 0))");
        // The envelope from 0 to 5 in x and y, and the square of the same extent, both take points
        // 1 and 2. Point 3, at x = 8, lies outside.
        assertEquals(Arrays.asList(1, 2), TestDatabase.ids(points, new EnvelopeFilter("G", new DoubleRect(0, 0, 5, 5))));
        assertEquals(Arrays.asList(1, 2), TestDatabase.ids(points, new GeometryFilter("G", GeometryFilter.Operator.WITHIN, square)));
        // The vertical line x = 8 meets only point 3 at (8,2).
        assertEquals(Arrays.asList(3), TestDatabase.ids(points, new GeometryFilter("G", GeometryFilter.Operator.INTERSECTS,
                geometry("LINESTRING(8 0, 8 9)"))));
        // From (5,5), point 2 lies sqrt(2), about 1.41, away, which is inside 1.5. Points 1 and 3
        // are about 5.66 and 4.24 away.
        assertEquals(Arrays.asList(2), TestDatabase.ids(points, new DistanceFilter("G", point(5, 5), 1.5)));
        // From (6,3), points 2 and 3 both lie sqrt(5), about 2.24, away, which is within 2.3.
        // Point 1 is about 5.39 away.
        assertEquals(Arrays.asList(2, 3), TestDatabase.ids(points, new NearestFilter("G", point(6, 3), 2.3)));
        // Only the west polygon, spanning x 0 to 5, contains (1,1).
        final IFilter containsFirst = new GeometryFilter("G", GeometryFilter.Operator.CONTAINS, point(1, 1));
        assertEquals(Arrays.asList("west"), TestDatabase.values(database.open("R").search(new FilterSearch(select("NAME"),
                containsFirst, null, null, null, null)), "NAME"));

        // The join runs through FilterExecutor with the aliases p and r and pairs each point with
        // the polygon containing it. Ordering by p.ID gives points 1 and 2 in west and point 3 in
        // east.
        final Map<IJDBCTableDefinition, String> tables = new LinkedHashMap<IJDBCTableDefinition, String>();
        tables.put(points.getDefinition(), "p");
        tables.put(TestDatabase.definition("R"), "r");
        final List<String> joined = new ArrayList<String>();
        try (Connection connection = database.dataSource.obtainConnection();
                ResultSet rows = new FilterExecutor(new FilterToSQL()).execute(connection, tables, points.getMetadata(),
                        new FilterSearch(select("p.ID", "r.NAME"), new GeometryJoinFilter("r.G", GeometryFilter.Operator.CONTAINS,
                                "p.G"), "p.ID", null, null, null), null))
        {
            while (rows.next())
            {
                joined.add(rows.getInt(1) + rows.getString(2));
            }
        }
        assertEquals(Arrays.asList("1west", "2west", "3east"), joined);
    }

    @Test
    void queryBuilderWritesPlainAndXyStatements() throws Exception
    {
        final FilterToSQL filterToSQL = new FilterToSQL();
        final JDBCQueryBuilder builder = new JDBCQueryBuilder();
        final IAttributeDefinition id = new AttributeDefinition("ID", AttributeType.INTEGER, 0, false, false, false);
        final IAttributeDefinition geometry = new GeometryAttributeDefinition("G", new SpatialInfo(new CoordSys("EPSG:3857")), true, false);
        final AttributeDefinitionCollection attributes = new AttributeDefinitionCollection(Arrays.asList(id, geometry));
        final PrimaryKeyMetadata key = new PrimaryKeyMetadata(KeyType.EXPLICIT, Arrays.asList(id));

        // The plain forms write the geometry column G as one parameter. When X and Y column names
        // are given, those two columns replace G, which gives three parameters.
        assertEquals("INSERT INTO T(\"ID\",\"G\" ) VALUES (?,?)", builder.buildInsertQuery(attributes, "T", filterToSQL));
        assertEquals("INSERT INTO T(\"ID\",\"X\",\"Y\" ) VALUES (?,?,?)", builder.buildInsertQuery(attributes, "T", "X", "Y", filterToSQL));
        // UPDATE matches rows on the key column ID in its WHERE clause, and so does DELETE below.
        assertEquals("UPDATE T SET \"ID\"=?,\"G\"=? WHERE \"ID\"=?", builder.buildUpdateQuery(key, attributes, "T", filterToSQL));
        assertEquals("UPDATE T SET \"ID\"=?,\"X\"=?,\"Y\"=? WHERE \"ID\"=?",
                builder.buildUpdateQuery(key, attributes, "T", "X", "Y", filterToSQL));
        assertEquals("DELETE  FROM T WHERE \"ID\"=?", builder.buildDeleteQuery(key, "T", null, null, filterToSQL));

        final JDBCTableMetadata metadata = new JDBCTableMetadata(attributes, key, false);
        final IFeatureGeometry lonLat = GeometryUtilities.toFeatureGeometry(FACTORY.createPoint(new Coordinate(1, 0)),
                new CoordSys("EPSG:4326"));
        // The value of G is a point at longitude 1, latitude 0 in EPSG:4326, while the attribute's
        // coordinate system is EPSG:3857. The point is written to X and Y, and G itself is not
        // set.
        final SQLFragment<BoundParameter> update = builder.buildUpdateQuery(metadata, "T", "G", "X", "Y",
                Collections.singletonMap("G", new AllType(AttributeType.FEATURE_GEOMETRY, lonLat)), null, filterToSQL,
                new DefaultAttributeValueHandlerFactory());
        assertEquals("UPDATE T SET \"X\"=?,\"Y\"=?", update.getSQL());
        // In EPSG:3857, x is the earth radius 6378137 times the longitude in radians: 6378137 ×
        // 0.0174533 ≈ 111319.49. Latitude 0 maps to y = 0.
        assertEquals(111319.49, (Double) update.getParameters().get(0).getValue().getValue(), 0.01);
        assertEquals(0, (Double) update.getParameters().get(1).getValue().getValue(), 0.01);

        final Map<String, IAttributeValue> line = Collections.singletonMap("G", new AllType(AttributeType.FEATURE_GEOMETRY,
                geometry("LINESTRING(0 0, 1 1)")));
        // With a line string as the G value, the same call throws
        // JDBCDataProviderRuntimeException.
        assertThrows(JDBCDataProviderRuntimeException.class, () -> builder.buildUpdateQuery(metadata, "T", "G", "X", "Y",
                line, null, filterToSQL, null));
    }

    private static IFeatureGeometry point(final double x, final double y)
    {
        return GeometryUtilities.toFeatureGeometry(FACTORY.createPoint(new Coordinate(x, y)), null);
    }

    private static IFeatureGeometry geometry(final String wkt) throws Exception
    {
        // WKTReader parses the text into a JTS geometry and throws a ParseException on malformed
        // WKT, which the throws clause passes on.
        return GeometryUtilities.toFeatureGeometry(new WKTReader().read(wkt), null);
    }
}
