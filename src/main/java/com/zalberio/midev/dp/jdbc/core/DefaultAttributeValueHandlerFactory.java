/*
 * Supplies value handlers by attribute data type. Geometry attributes get a handler that turns
 * fetched values into a feature geometry in the definition's coordinate system and binds
 * geometries as WKB. Style attributes get a custom type handler that reads its column as text and
 * binds the style's string form. Other types get null. Neither handler keeps state, so one shared
 * instance of each serves every attribute.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.style.Style;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The handlers of the types the cursor doesn't read itself: geometries, read from a JTS geometry
 * or WKB into the definition's coordinate system and bound as WKB, and styles, held as text.
 */
public class DefaultAttributeValueHandlerFactory implements IAttributeValueHandlerFactory
{
    private static final IAttributeValueHandler GEOMETRY_HANDLER = new IAttributeValueHandler()
    {
        public void fromExternalRepresentation(final Object jdbcValue, final FeatureAttributeValue value,
                final IAttributeDefinition definition)
        {
            // The cast means any FEATURE_GEOMETRY definition given to this handler must be an
            // IGeometryAttributeDefinition.
            value.setFeatureGeometry(GeometryUtilities.toFeatureGeometry(jdbcValue,
                    ((IGeometryAttributeDefinition) definition).getSpatialInfo().getCoordSys()));
        }

        public Object toExternalRepresentation(final IAttributeValue value)
        {
            return GeometryUtilities.toWKB(value.getFeatureGeometry());
        }
    };

    private static final IJDBCCustomTypeHandler STYLE_HANDLER = new IJDBCCustomTypeHandler()
    {
        public void load(final ResultSet resultSet, final int column, final FeatureAttributeValue value,
                final IAttributeDefinition definition)
        {
            try
            {
                final String text = resultSet.getString(column);
                // A SQL NULL reads as a null string and sets the attribute null instead of
                // building a style from it.
                if (text == null)
                {
                    value.setNull();
                }
                else
                {
                    fromExternalRepresentation(text, value, definition);
                }
            }
            catch (final SQLException e)
            {
                throw new RuntimeException(e);
            }
        }

        public void fromExternalRepresentation(final Object jdbcValue, final FeatureAttributeValue value,
                final IAttributeDefinition definition)
        {
            value.setStyle(new Style(jdbcValue.toString()));
        }

        public Object toExternalRepresentation(final IAttributeValue value)
        {
            // Null values never reach this when bound through JDBCUtilities.bind, which sets SQL
            // NULL first.
            return value.getValue().toString();
        }
    };

    /** {@inheritDoc} */
    public IAttributeValueHandler createHandler(final IAttributeDefinition definition)
    {
        // Only FEATURE_GEOMETRY and STYLE get a handler; the null for the rest makes buildHandlers
        // leave them out of its map.
        if (definition.getDataType() == AttributeType.FEATURE_GEOMETRY)
        {
            return GEOMETRY_HANDLER;
        }
        return (definition.getDataType() == AttributeType.STYLE) ? STYLE_HANDLER : null;
    }
}
