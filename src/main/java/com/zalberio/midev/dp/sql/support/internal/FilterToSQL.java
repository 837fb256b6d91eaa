/*
 * Generates SQL text for select lists, table references and filter trees, collecting every literal
 * value as a BoundParameter in placeholder order instead of inlining it. The general toSQL picks a
 * typed overload by the filter's class. Logical filters call it back for each operand, and key
 * filters call it for the filter their keys convert to, so nested trees become parenthesised SQL.
 * Column names pass through quoteIdentifier, and spatial filters build SQL/MM calls around a WKB
 * parameter through shared private helpers. The public methods are not final, so a subclass can
 * replace any piece.
 */
package com.zalberio.midev.dp.sql.support.internal;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterConvertor;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.DoubleRect;

import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKBWriter;

/**
 * Turns select lists, table references and filters into standard SQL, every value bound as a
 * parameter. Spatial filters use the SQL/MM functions, geometries bound as WKB. Dialects subclass
 * it.
 */
public class FilterToSQL
{
    // ================================================================================================================
    // Identifiers
    // ================================================================================================================
    /**
     * Quotes a column name; the parts of "a.b" are quoted one by one.
     * @param identifier The name.
     * @return The quoted name.
     */
    public String quoteIdentifier(final String identifier)
    {
        // Without the alias flag each dot starts a new part, so t.name becomes "t"."name".
        return quoteIdentifier(identifier, false);
    }

    /**
     * Quotes a name in double quotes, doubling the quotes inside.
     * @param identifier The name.
     * @param isAlias True to quote the name whole, false to quote the parts of "a.b" one by one.
     * @return The quoted name.
     */
    public String quoteIdentifier(final String identifier, final boolean isAlias)
    {
        if (isAlias)
        {
            // Inner quotes are doubled, so my"col becomes "my""col".
            return '"' + identifier.replace("\"", "\"\"") + '"';
        }
        final StringBuilder quoted = new StringBuilder();
        // The limit -1 keeps empty parts, so a trailing dot yields a final empty quoted part
        // instead of being dropped.
        for (final String part : identifier.split("\\.", -1))
        {
            // A quoted part is never empty, so the dot goes before every part after the first.
            quoted.append(quoted.length() == 0 ? "" : ".").append(quoteIdentifier(part, true));
        }
        return quoted.toString();
    }

    /**
     * @param selectList The select list.
     * @param tableMetadata The metadata of the table.
     * @return The column list: quoted names, each alias after AS, "*" as is.
     */
    public String toString(final SelectList selectList, final ITableMetadata tableMetadata)
    {
        final StringBuilder columns = new StringBuilder();
        for (final QueryAttribute attribute : selectList)
        {
            columns.append(columns.length() == 0 ? "" : ", ");
            // A bare star stays unquoted, since quoting it would name a column literally called *.
            columns.append("*".equals(attribute.getName()) ? "*" : quoteIdentifier(attribute.getName()));
            if (attribute.getAlias() != null)
            {
                // Aliases are quoted whole: name t.name with alias Label gives "t"."name" AS
                // "Label".
                columns.append(" AS ").append(quoteIdentifier(attribute.getAlias(), true));
            }
        }
        return columns.toString();
    }

    /**
     * @param description The table description.
     * @return The quoted schema.name, or name without a schema.
     */
    public String getEntityReferenceFromDescription(final DataSourceEntityDescription description)
    {
        // Schema and name are each quoted whole, so a dot inside a table name stays part of that
        // name.
        final String name = quoteIdentifier(description.getName(), true);
        final String schema = description.getSchema();
        return (schema == null || schema.isEmpty()) ? name : quoteIdentifier(schema, true) + '.' + name;
    }

    // ================================================================================================================
    // Filters
    // ================================================================================================================
    /**
     * Converts any filter, choosing the conversion by its class.
     * @param filter The filter.
     * @param tableMetadata The metadata of the table.
     * @return The SQL condition.
     */
    public SQLFragment<BoundParameter> toSQL(final IFilter filter, final ITableMetadata tableMetadata)
    {
        // A null filter matches no branch and fails at the getClass call below with
        // NullPointerException.
        if (filter instanceof AttributeFilter)
            return toSQL((AttributeFilter) filter, tableMetadata);
        else if (filter instanceof AttributeJoinFilter)
            return toSQL((AttributeJoinFilter) filter);
        else if (filter instanceof BetweenFilter)
            return toSQL((BetweenFilter) filter, tableMetadata);
        else if (filter instanceof DistanceFilter)
            return toSQL((DistanceFilter) filter, tableMetadata);
        else if (filter instanceof EnvelopeFilter)
            return toSQL((EnvelopeFilter) filter, tableMetadata);
        else if (filter instanceof GeometryFilter)
            return toSQL((GeometryFilter) filter, tableMetadata);
        else if (filter instanceof GeometryJoinFilter)
            return toSQL((GeometryJoinFilter) filter, tableMetadata);
        else if (filter instanceof InListFilter)
            return toSQL((InListFilter) filter, tableMetadata);
        else if (filter instanceof IsNullFilter)
            return toSQL((IsNullFilter) filter, tableMetadata);
        else if (filter instanceof KeyFilter)
            return toSQL((KeyFilter) filter, tableMetadata);
        else if (filter instanceof LikeFilter)
            return toSQL((LikeFilter) filter, tableMetadata);
        else if (filter instanceof LogicalFilter)
            return toSQL((LogicalFilter) filter, tableMetadata);
        else if (filter instanceof NearestFilter)
            return toSQL((NearestFilter) filter, tableMetadata);
        // Filter types with no branch here fail with their class name as the message.
        throw new UnsupportedOperationException(filter.getClass().getName());
    }

    /** "a" op ? */
    public SQLFragment<BoundParameter> toSQL(final AttributeFilter filter, final ITableMetadata tableMetadata)
    {
        // The value is bound without a handler; attribute pop with an operator whose SQL is >
        // gives "pop" > ? with one parameter.
        return column(filter.getAttribute(), " " + filter.getOperator().getSQL() + " ").append(bind(filter.getValue()))
                .toSQLFragment();
    }

    /** "t1"."a" op "t2"."b" */
    public SQLFragment<BoundParameter> toSQL(final AttributeJoinFilter filter)
    {
        // Both sides are column references, so the fragment has no parameters.
        return column(filter.getLeft(), " " + filter.getOperator().getSQL() + " ")
                .append(quoteIdentifier(filter.getRight())).toSQLFragment();
    }

    /** "a" BETWEEN ? AND ? */
    public SQLFragment<BoundParameter> toSQL(final BetweenFilter filter, final ITableMetadata tableMetadata)
    {
        // The low value is bound first, then the high one, matching the placeholder order.
        return column(filter.getAttribute(), " BETWEEN ").append(bind(filter.getLow())).append(" AND ")
                .append(bind(filter.getHigh())).toSQLFragment();
    }

    /** "a" IN (?,?) */
    public SQLFragment<BoundParameter> toSQL(final InListFilter filter, final ITableMetadata tableMetadata)
    {
        final SQLFragment.Builder<BoundParameter> sql = column(filter.getAttribute(), " IN (");
        final List<IAttributeValue> values = filter.getValues();
        for (int i = 0; i < values.size(); i++)
        {
            // Commas go before each value after the first, so three values give "a" IN (?,?,?),
            // bound in list order.
            sql.append(i == 0 ? "" : ",").append(bind(values.get(i)));
        }
        return sql.append(')').toSQLFragment();
    }

    /** "a" IS NULL */
    public SQLFragment<BoundParameter> toSQL(final IsNullFilter filter, final ITableMetadata tableMetadata)
    {
        return column(filter.getAttribute(), " IS NULL").toSQLFragment();
    }

    /** "a" LIKE ? */
    public SQLFragment<BoundParameter> toSQL(final LikeFilter filter, final ITableMetadata tableMetadata)
    {
        // The pattern is bound unchanged as a string parameter, so wildcards and escapes are
        // whatever the caller wrote.
        return column(filter.getAttribute(), " LIKE ").append(bind(new AllType(AttributeType.STRING, filter.getPattern())))
                .toSQLFragment();
    }

    /** (f1) AND (f2), (f1) OR (f2), NOT (f) */
    public SQLFragment<BoundParameter> toSQL(final LogicalFilter filter, final ITableMetadata tableMetadata)
    {
        final SQLFragment.Builder<BoundParameter> sql = new SQLFragment.Builder<BoundParameter>();
        if (filter.getOperator() == LogicalFilter.Operator.NOT)
        {
            // NOT uses only the first operand in the list.
            return sql.append("NOT (").append(toSQL(filter.getFilters().get(0), tableMetadata)).append(')')
                    .toSQLFragment();
        }
        final List<IFilter> operands = filter.getFilters();
        for (int i = 0; i < operands.size(); i++)
        {
            // Each operand is wrapped in parentheses so its own operators can't bind with the
            // outer one: two operands give (f1) op (f2), op being the operator's string form.
            sql.append(i == 0 ? "(" : ") " + filter.getOperator() + " (").append(toSQL(operands.get(i), tableMetadata));
        }
        return sql.append(')').toSQLFragment();
    }

    /** The filter over the key columns that {@link FilterConvertor} makes of the keys. */
    public SQLFragment<BoundParameter> toSQL(final KeyFilter filter, final ITableMetadata tableMetadata)
    {
        // The keys become an ordinary filter over the key columns, which goes back through the
        // general toSQL.
        return toSQL(FilterConvertor.convert(filter, tableMetadata), tableMetadata);
    }

    /** ST_Intersects("g", ST_GeomFromWKB(?)) with the rectangle as a polygon */
    public SQLFragment<BoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata)
    {
        final DoubleRect rect = filter.getEnvelope();
        // A JTS Envelope takes x1, x2, y1, y2, hence the min/max order; toGeometry gives a
        // polygon, or a point or line when the rectangle has no width or height.
        final byte[] polygon = new WKBWriter().write(new GeometryFactory().toGeometry(
                new Envelope(rect.getMinX(), rect.getMaxX(), rect.getMinY(), rect.getMaxY())));
        // spatial leaves the function's parenthesis open; the appended ) closes it.
        return spatial("ST_Intersects", filter.getAttribute(), polygon).append(')').toSQLFragment();
    }

    /** ST_Intersects|ST_Contains|ST_Within("g", ST_GeomFromWKB(?)) */
    public SQLFragment<BoundParameter> toSQL(final GeometryFilter filter, final ITableMetadata tableMetadata)
    {
        // Same shape as the envelope case, with the filter's own geometry written as WKB.
        return spatial(function(filter.getOperator()), filter.getAttribute(), GeometryUtilities.toWKB(filter.getGeometry()))
                .append(')').toSQLFragment();
    }

    /** ST_Intersects|ST_Contains|ST_Within("t1"."g", "t2"."g") */
    public SQLFragment<BoundParameter> toSQL(final GeometryJoinFilter filter, final ITableMetadata tableMetadata)
    {
        // Joins compare two columns directly, so no geometry parameter is bound.
        return new SQLFragment.Builder<BoundParameter>().append(function(filter.getOperator())).append('(')
                .append(quoteIdentifier(filter.getLeft())).append(", ").append(quoteIdentifier(filter.getRight()))
                .append(')').toSQLFragment();
    }

    /** ST_Distance("g", ST_GeomFromWKB(?)) &lt;= ? */
    public SQLFragment<BoundParameter> toSQL(final DistanceFilter filter, final ITableMetadata tableMetadata)
    {
        return withinDistance(filter.getAttribute(), filter.getGeometry(), filter.getDistance());
    }

    /** ST_Distance("g", ST_GeomFromWKB(?)) &lt;= ? with the maximum distance; a dialect orders by distance. */
    public SQLFragment<BoundParameter> toSQL(final NearestFilter filter, final ITableMetadata tableMetadata)
    {
        // Uses getMaxDistance where the distance filter uses getDistance; otherwise the SQL is
        // identical.
        return withinDistance(filter.getAttribute(), filter.getGeometry(), filter.getMaxDistance());
    }

    // ================================================================================================================
    // Private methods
    // ================================================================================================================
    private SQLFragment.Builder<BoundParameter> column(final String attribute, final String sql)
    {
        // Quotes with dot splitting, then appends the rest of the condition as given.
        return new SQLFragment.Builder<BoundParameter>().append(quoteIdentifier(attribute)).append(sql);
    }

    private static BoundParameter bind(final IAttributeValue value)
    {
        // Filter values carry no handler, so JDBCUtilities.bind sends their plain value and
        // converts only the date and time types.
        return new BoundParameter(value);
    }

    private static String function(final GeometryFilter.Operator operator)
    {
        final String name = operator.name();
        // Keeps the first letter of the constant name and lowercases the rest, so a constant named
        // WITHIN gives ST_Within.
        return "ST_" + name.charAt(0) + name.substring(1).toLowerCase();
    }

    private SQLFragment.Builder<BoundParameter> spatial(final String function, final String attribute, final byte[] wkb)
    {
        // Produces function("g", ST_GeomFromWKB(?) with the WKB bound as a BINARY value; the outer
        // call is left open for the caller to close or extend.
        return new SQLFragment.Builder<BoundParameter>().append(function).append('(').append(quoteIdentifier(attribute))
                .append(", ST_GeomFromWKB(").append(bind(new AllType(AttributeType.BINARY, wkb))).append(')');
    }

    private SQLFragment<BoundParameter> withinDistance(final String attribute, final IFeatureGeometry geometry,
            final double distance)
    {
        // The ) closes ST_Distance before the comparison: a distance of 100 gives ST_Distance("g",
        // ST_GeomFromWKB(?)) <= ? with the WKB bound first and 100 second.
        return spatial("ST_Distance", attribute, GeometryUtilities.toWKB(geometry)).append(") <= ")
                .append(bind(new AllType(distance))).toSQLFragment();
    }
}
