package com.zalberio.midev.language.filter;

/**
 * A condition on the rows of a search.
 */
public interface IFilter
{
}
