package com.zalberio.midev.geometry;

/**
 * A point geometry.
 */
public interface IPoint extends IFeatureGeometry
{
    double getX();

    double getY();
}
