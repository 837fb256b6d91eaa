package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Runs SQL on a connection and binds parameters. SQLException is wrapped in RuntimeException.
 */
public final class JDBCUtilities
{
    private JDBCUtilities()
    {
    }

    /**
     * Runs a query.
     * @param connection The connection.
     * @param query The query and its parameters.
     * @param scrollable Whether the result set may scroll.
     * @return The open result set; its statement closes with it.
     */
    public static ResultSet executeSelect(final Connection connection, final SQLFragment<BoundParameter> query,
            final boolean scrollable)
    {
        PreparedStatement statement = null;
        try
        {
            statement = connection.prepareStatement(query.getSQL(),
                    scrollable ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            bind(statement, query.getParameters());
            final ResultSet resultSet = statement.executeQuery();
            statement.closeOnCompletion();
            return resultSet;
        }
        catch (final SQLException e)
        {
            DbUtils.closeQuietly(statement);
            throw new RuntimeException(query.getSQL(), e);
        }
    }

    /**
     * Runs a statement without parameters.
     * @param connection The connection.
     * @param sql The statement.
     * @return The row count.
     */
    public static int executeUpdate(final Connection connection, final String sql)
    {
        try (Statement statement = connection.createStatement())
        {
            return statement.executeUpdate(sql);
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(sql, e);
        }
    }

    /**
     * Runs a statement with parameters.
     * @param connection The connection.
     * @param sql The statement and its parameters.
     * @return The row count.
     */
    public static int executeUpdate(final Connection connection, final SQLFragment<BoundParameter> sql)
    {
        try (PreparedStatement statement = connection.prepareStatement(sql.getSQL()))
        {
            bind(statement, sql.getParameters());
            return statement.executeUpdate();
        }
        catch (final SQLException e)
        {
            throw new RuntimeException(sql.getSQL(), e);
        }
    }

    /**
     * Binds parameters from the first placeholder on.
     * @param statement The statement.
     * @param parameters The parameters in order.
     * @throws SQLException When the driver refuses a value.
     */
    public static void bind(final PreparedStatement statement, final List<BoundParameter> parameters)
            throws SQLException
    {
        for (int i = 0; i < parameters.size(); i++)
        {
            bind(statement, i + 1, parameters.get(i));
        }
    }

    /**
     * Binds a parameter: null as SQL NULL, else through its handler when it has one, else its
     * value, with MIDate, MIDateTime and MITime as their JDBC types.
     * @param statement The statement.
     * @param index The placeholder index, from 1.
     * @param parameter The parameter.
     * @throws SQLException When the driver refuses the value.
     */
    public static void bind(final PreparedStatement statement, final int index, final BoundParameter parameter)
            throws SQLException
    {
        final IAttributeValue value = parameter.getValue();
        final IAttributeValueHandler handler = parameter.getHandler();
        if (value == null || value.isNull())
        {
            statement.setNull(index, Types.NULL);
            return;
        }
        Object object = (handler != null) ? handler.toExternalRepresentation(value) : value.getValue();
        if (object instanceof MIDate)
        {
            object = ((MIDate) object).getDate();
        }
        else if (object instanceof MIDateTime)
        {
            object = ((MIDateTime) object).getTimestamp();
        }
        else if (object instanceof MITime)
        {
            object = ((MITime) object).getTime();
        }
        statement.setObject(index, object);
    }

    /**
     * @param factory The handler factory, may be null.
     * @param definitions The attribute definitions.
     * @return Attribute name to handler, for each definition that gets one.
     */
    public static Map<String, IAttributeValueHandler> buildHandlers(final IAttributeValueHandlerFactory factory,
            final AttributeDefinitionCollection definitions)
    {
        final Map<String, IAttributeValueHandler> handlers = new HashMap<String, IAttributeValueHandler>();
        if (factory != null)
        {
            for (final IAttributeDefinition definition : definitions)
            {
                final IAttributeValueHandler handler = factory.createHandler(definition);
                if (handler != null)
                {
                    handlers.put(definition.getName(), handler);
                }
            }
        }
        return handlers;
    }
}
