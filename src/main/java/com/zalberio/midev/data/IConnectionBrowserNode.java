package com.zalberio.midev.data;

import java.util.List;
import java.util.Map;

/**
 * A node of a tree that browses what a connection holds.
 */
public interface IConnectionBrowserNode
{
    String getPath();

    String getType();

    void collectDetails(Map<String, Object> container);

    boolean isLeaf();

    List<IConnectionBrowserNode> getChildren();
}
