package com.zalberio.midev.geometry;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Conversions of feature geometries: between coordinate systems, and to and from WKB.
 */
public final class GeometryUtilities
{
    private static final CRSFactory CRS_FACTORY = new CRSFactory();

    private GeometryUtilities()
    {
    }

    /**
     * Converts a geometry into a coordinate system.
     * @param geometry The geometry.
     * @param target The coordinate system wanted.
     * @return The geometry itself when either coordinate system is null or both are equal, else
     * the geometry with every coordinate transformed into the target.
     */
    public static IFeatureGeometry convertIfNecessary(final IFeatureGeometry geometry, final CoordSys target)
    {
        final CoordSys source = geometry.getCoordSys();
        if (source == null || target == null || source.equals(target))
        {
            return geometry;
        }
        final CoordinateTransform transform = new CoordinateTransformFactory().createTransform(
                CRS_FACTORY.createFromName(source.getCode()), CRS_FACTORY.createFromName(target.getCode()));
        final Geometry converted = ((FeatureGeometry) geometry).getGeometry().copy();
        converted.apply(new CoordinateSequenceFilter()
        {
            public void filter(final CoordinateSequence sequence, final int i)
            {
                final ProjCoordinate result = transform.transform(
                        new ProjCoordinate(sequence.getX(i), sequence.getY(i)), new ProjCoordinate());
                sequence.setOrdinate(i, CoordinateSequence.X, result.x);
                sequence.setOrdinate(i, CoordinateSequence.Y, result.y);
            }

            public boolean isDone()
            {
                return false;
            }

            public boolean isGeometryChanged()
            {
                return true;
            }
        });
        return toFeatureGeometry(converted, target);
    }

    /**
     * @param geometry The geometry.
     * @return Its WKB bytes.
     */
    public static byte[] toWKB(final IFeatureGeometry geometry)
    {
        return new WKBWriter().write(((FeatureGeometry) geometry).getGeometry());
    }

    /**
     * Makes a feature geometry, a {@link IPoint} for a point.
     * @param value A JTS geometry, or WKB bytes as a driver returns them.
     * @param coordSys The coordinate system of the geometry.
     * @return The feature geometry.
     */
    public static IFeatureGeometry toFeatureGeometry(final Object value, final CoordSys coordSys)
    {
        final Geometry geometry;
        try
        {
            geometry = (value instanceof Geometry) ? (Geometry) value : new WKBReader().read((byte[]) value);
        }
        catch (final ParseException e)
        {
            throw new IllegalArgumentException("Invalid WKB", e);
        }
        if (geometry instanceof org.locationtech.jts.geom.Point)
        {
            return new Point((org.locationtech.jts.geom.Point) geometry, coordSys);
        }
        return new FeatureGeometry(geometry, coordSys);
    }
}
