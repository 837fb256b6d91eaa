package com.zalberio.midev.style;

/**
 * A display style of a feature.
 */
public interface IStyle
{
}
