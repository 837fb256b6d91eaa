package com.zalberio.midev.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A browser node with no children and no details.
 */
public final class SimpleConnectionBrowserNode implements IConnectionBrowserNode
{
    private final String m_path;
    private final String m_type;
    private final boolean m_leaf;

    /**
     * Constructor.
     * @param path The path of the node.
     * @param type The type of the node.
     * @param leaf Whether the node is a leaf.
     */
    public SimpleConnectionBrowserNode(final String path, final String type, final boolean leaf)
    {
        m_path = path;
        m_type = type;
        m_leaf = leaf;
    }

    public String getPath()
    {
        return m_path;
    }

    public String getType()
    {
        return m_type;
    }

    public void collectDetails(final Map<String, Object> container)
    {
    }

    public boolean isLeaf()
    {
        return m_leaf;
    }

    public List<IConnectionBrowserNode> getChildren()
    {
        return Collections.emptyList();
    }
}
