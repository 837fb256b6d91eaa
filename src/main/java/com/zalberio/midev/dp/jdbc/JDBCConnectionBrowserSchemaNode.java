package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Browser node of type "schema". When details are loaded, its children are leaf "table" nodes with
 * paths of the form "schema/table".
 */
public class JDBCConnectionBrowserSchemaNode
        implements IConnectionBrowserNode
{
    // ================================================================================================================
    // Members
    // ================================================================================================================
    private final String m_path;
    private final List<IConnectionBrowserNode> m_children;
    private final boolean m_leaf;

    // ================================================================================================================
    // Public methods
    // ================================================================================================================
    /**
     * Constructs a new node describing a JDBC schema which contains zero or more tables.
     * @param name The name of the schema.
     * @param connection A JDBC connection to use to find details about the node.
     * @param includeDetails True to include the details of the node in the construction of the node, false to defer.
     */
    public JDBCConnectionBrowserSchemaNode(String name, Connection connection, boolean includeDetails)
    {
        m_path = name;
        m_children = new ArrayList<IConnectionBrowserNode>();

        ResultSet tables = null;
        ResultSet schemas = null;
        try
        {
            DatabaseMetaData metaData = connection.getMetaData();
            // JDBC treats this argument as a schema pattern, so "_" and "%" in the name are
            // escaped to match only themselves.
            tables = metaData.getTables(null, JDBCMetadataBuilder.pattern(name, metaData.getSearchStringEscape()),
                    null, null);

            if(includeDetails)
            {
                while(tables.next())
                {
                    String childName = tables.getString("TABLE_NAME");
                    String type = tables.getString("TABLE_TYPE");

                    String childPath = name + '/' + childName;

                    // Sequences and indexes are skipped, compared ignoring case. Every other table
                    // type becomes a child.
                    if(!("SEQUENCE".equalsIgnoreCase(type)) && !("INDEX".equalsIgnoreCase(type)))
                    {
                        m_children.add(new SimpleConnectionBrowserNode(childPath, "table", true));
                    }
                }

                m_leaf = m_children.isEmpty();

                // if there are no children, double check that the schema exists
                if(m_children.isEmpty())
                {
                    boolean exists = false;
                    // An empty table list can mean either an empty schema or a missing one. The
                    // schema list tells them apart, using an exact, case-sensitive name match, and
                    // a missing schema throws IllegalArgumentException.
                    schemas = metaData.getSchemas();
                    while(schemas.next())
                    {
                        if(name.equals(schemas.getString("TABLE_SCHEM")))
                        {
                            exists = true;
                            break;
                        }
                    }

                    if(!exists)
                    {
                        throw new IllegalArgumentException("Schema does not exist: " + name);
                    }
                }
            }
            else
            {
                // Without details, the node is a leaf only if getTables returns no rows at all. No
                // type filtering is applied here, so sequences and indexes count as children.
                m_leaf = !(tables.next());
            }
        }
        catch(SQLException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // Both result sets are closed even when construction fails. schemas stays null unless
            // the existence check ran.
            DbUtils.closeQuietly(tables);
            DbUtils.closeQuietly(schemas);
        }
    }

    // ================================================================================================================
    // Implementation of IConnectionBrowserNode
    // ================================================================================================================
    public String getPath()
    {
        return m_path;
    }

    public String getType()
    {
        return "schema";
    }

    /**
     * A schema node adds no details to the container.
     */
    public void collectDetails(Map<String, Object> container) { }

    public boolean isLeaf()
    {
        return m_leaf;
    }

    public List<IConnectionBrowserNode> getChildren()
    {
        return m_children;
    }
}
