package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterConvertor;
import com.zalberio.midev.language.filter.FilterSearch;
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
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds SELECT and COUNT queries from filters through the FilterToSQL given at construction and
 * runs them on the supplied JDBC connection. The protected methods for ORDER BY, FROM and paging
 * are the points where subclasses change the generated SQL.
 */
public class FilterExecutor
         implements IFilterExecutor
{
   // ================================================================================================================
   // Members
   // ================================================================================================================
   protected final FilterToSQL m_filterToSql;

   // ================================================================================================================
   // Public methods
   // ================================================================================================================
   public FilterExecutor(FilterToSQL filterToSQL)
   {
      // m_filterToSql is never null after construction, so later methods use it without checking.
      ArgumentValidator.assertNotNullReference("filterToSQL", filterToSQL);
      m_filterToSql = filterToSQL;
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param search The search to perform.
    * @param cursorProperties Cursor properties.
    * @return Resultset fetched based on the search.
    */
   @Override
   public ResultSet execute(Connection connection,
                            Map<IJDBCTableDefinition, String> tableDefinitions,
                            ITableMetadata tablemetadata,
                            FilterSearch search,
                            Map<CursorProperties, Object> cursorProperties)
   {
       // Only the inputs this overload reads are checked here. The select list is checked later,
       // in the SQLFragment overload.
       ArgumentValidator.assertNotNullReference("connection", connection);
       ArgumentValidator.assertNotEmpty("tableDefinition", tableDefinitions);
       ArgumentValidator.assertNotNullReference("search", search);
       // Java picks the typed overload from the compile-time type of search.getFilter(), not from
       // the runtime class of the filter.
       return execute(connection, tableDefinitions, tablemetadata,
                      search.getSelectList(),
                      search.getFilter(),
                      search.getOrderBy(),
                      search.getOrderByDirection(),
                      cursorProperties,
                      search.getLimit(),
                      search.getOffset());
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                               Map<IJDBCTableDefinition, String> tableDefinitions,
                               ITableMetadata tablemetadata,
                               SelectList selectList,
                               AttributeFilter filter,
                               String orderBy,
                               OrderByDirection orderByDirection,
                               Map<CursorProperties, Object> cursorProperties,
                               Integer limit,
                               Integer offset)
   {
      // Every single-table filter overload converts its filter to a WHERE fragment with bound
      // parameters, passing the table metadata. The conversion happens before any SQL is
      // assembled.
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions,tablemetadata, selectList, whereClause, orderBy, orderByDirection,cursorProperties, limit, offset);
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              AttributeJoinFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                             )
    {
      // Unlike the other typed overloads, the join filter is converted without the table metadata.
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter);
      return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

    /**
     * Same contract as the other typed overloads: the filter becomes a WHERE fragment and the
     * common SQLFragment overload builds and runs the query.
     */
    public ResultSet execute(Connection connection,
                               Map<IJDBCTableDefinition, String> tableDefinitions,
                               ITableMetadata tablemetadata,
                               SelectList selectList,
                               BetweenFilter filter,
                               String orderBy,
                               OrderByDirection orderByDirection,
                               Map<CursorProperties, Object> cursorProperties,
                               Integer limit,
                               Integer offset
                             )
    {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata,selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              DistanceFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
    {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata,selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              EnvelopeFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
    {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              GeometryFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
    {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

  /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              GeometryJoinFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
   {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata,selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              InListFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
   {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              IsNullFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
     {
      SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
     }

   /**
     * Executes a search and returns a ResultSet
     * @param connection The connection to perform the search over.
     * @param tableDefinitions The tables to query (all tables in the FROM clause).
     * @param tablemetadata Metadata of the table.
     * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
     * @param keyFilter The keys of the features. The feature with the matching keyFilter will be returned.
     * @param orderBy An expression, typically an attribute name, that should be used to order the results.
     * The default implementation uses the selectList to test whether orderBy is in the select list,
     * however derived classes may override where that makes sense.
     * @param orderByDirection The direction of order (asc/desc).
     * @param cursorProperties Cursor properties.
     * @param limit The maximum number of rows to return.
     * @param offset The number of rows to skip.
     * @return Resultset fetched based on the search.
     */
    public ResultSet execute( Connection connection,
                              Map<IJDBCTableDefinition,String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              KeyFilter keyFilter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset
                            )
   {
      // A KeyFilter has no toSQL call of its own. It is first converted to a general IFilter and
      // then sent through the private dispatcher, so the typed overload for the converted filter's
      // runtime class does the work.
      IFilter filter = FilterConvertor.convert(keyFilter,tablemetadata);
      return execute(connection, tableDefinitions, tablemetadata, selectList, filter, orderBy, orderByDirection, cursorProperties, limit, offset);
   }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tablemetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
    * @param filter The criteria that will be used to find the features.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
    public ResultSet execute(Connection connection,
                            Map<IJDBCTableDefinition, String> tableDefinitions,
                            ITableMetadata tablemetadata,
                            SelectList selectList,
                            LikeFilter filter,
                            String orderBy,
                            OrderByDirection orderByDirection,
                            Map<CursorProperties, Object> cursorProperties,
                            Integer limit,
                            Integer offset)
    {
       SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
       return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

    /**
     * Executes a search and returns a ResultSet
     * @param connection The connection to perform the search over.
     * @param tableDefinitions The tables to query (all tables in the FROM clause).
     * @param tablemetadata Metadata of the table.
     * @param selectList A list of attribute names describing the attributes that should be returned from the from-clause.
     * @param filter The criteria that will be used to find the features.
     * @param orderBy An expression, typically an attribute name, that should be used to order the results.
     * The default implementation uses the selectList to test whether orderBy is in the select list,
     * however derived classes may override where that makes sense.
     * @param orderByDirection The direction of order (asc/desc).
     * @param cursorProperties Cursor properties.
     * @param limit The maximum number of rows to return.
     * @param offset The number of rows to skip.
     * @return Resultset fetched based on the search.
     */
    public ResultSet execute(Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tablemetadata,
                              SelectList selectList,
                              LogicalFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset)
    {
       SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
       return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

    /**
     * Same contract as the other typed overloads, for a NearestFilter.
     */
    public ResultSet execute(Connection connection,
                             Map<IJDBCTableDefinition, String> tableDefinitions,
                             ITableMetadata tablemetadata,
                             SelectList selectList,
                             NearestFilter filter,
                             String orderBy,
                             OrderByDirection orderByDirection,
                             Map<CursorProperties, Object> cursorProperties,
                             Integer limit,
                             Integer offset)
    {
       SQLFragment<BoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
       return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, cursorProperties, limit, offset);
    }
    /**
     * Chooses the typed overload from the runtime class of the filter. Branches are tested in
     * order and the first match wins, so a filter that implements several of these types goes to
     * the earliest one. A null filter means no WHERE clause, and any other filter type throws
     * UnsupportedOperationException.
     */
    private ResultSet execute(Connection connection,
                              Map<IJDBCTableDefinition, String> tableDefinitions,
                              ITableMetadata tableMetadata,
                              SelectList selectList,
                              IFilter filter,
                              String orderBy,
                              OrderByDirection orderByDirection,
                              Map<CursorProperties, Object> cursorProperties,
                              Integer limit,
                              Integer offset)
    {
       // The cast is needed because a bare null would match every public overload ambiguously. The
       // cast selects the SQLFragment overload, which leaves out the WHERE clause.
       if(filter == null)
           return execute(connection, tableDefinitions, tableMetadata, selectList,( SQLFragment)null, orderBy, orderByDirection, cursorProperties, limit,  offset);
       else if (filter instanceof  AttributeFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (AttributeFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit, offset);
       else if (filter instanceof  AttributeJoinFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (AttributeJoinFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit, offset);
       else if(filter instanceof BetweenFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (BetweenFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof DistanceFilter)
        return execute(connection, tableDefinitions, tableMetadata, selectList, (DistanceFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof EnvelopeFilter)
        return execute(connection, tableDefinitions, tableMetadata, selectList, (EnvelopeFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof GeometryFilter)
        return execute(connection, tableDefinitions, tableMetadata, selectList, (GeometryFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof GeometryJoinFilter)
        return execute(connection, tableDefinitions, tableMetadata, selectList, (GeometryJoinFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof InListFilter)
         return execute(connection, tableDefinitions, tableMetadata, selectList, (InListFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset );
       else if(filter instanceof IsNullFilter)
         return execute(connection, tableDefinitions, tableMetadata, selectList, (IsNullFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset);
       else if(filter instanceof KeyFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (KeyFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset);
       else if (filter instanceof LikeFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (LikeFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset);
       else if (filter instanceof LogicalFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (LogicalFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset);
       else if (filter instanceof NearestFilter)
          return execute(connection, tableDefinitions, tableMetadata, selectList, (NearestFilter)filter ,  orderBy, orderByDirection, cursorProperties, limit,  offset);
       else
        throw new UnsupportedOperationException();
    }

   /**
    * Executes a search and returns a ResultSet
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param tableMetadata Metadata of the table.
    * @param selectList A list of attribute names describing the attributes that should be returned.
    * @param whereClause The where clause expression (without the leading WHERE keyword), or null for none.
    * @param orderBy An expression, typically an attribute name, that should be used to order the results.
    * The default implementation uses the selectList to test whether orderBy is in the select list,
    * however derived classes may override where that makes sense.
    * @param orderByDirection The direction of order (asc/desc).
    * @param cursorProperties Cursor properties.
    * @param limit The maximum number of rows to return.
    * @param offset The number of rows to skip.
    * @return Resultset fetched based on the search.
    */
   public ResultSet execute(Connection connection,
                            Map<IJDBCTableDefinition, String> tableDefinitions,
                            ITableMetadata tableMetadata,
                            SelectList selectList,
                            SQLFragment<BoundParameter> whereClause,
                            String orderBy,
                            OrderByDirection orderByDirection,
                            Map<CursorProperties, Object> cursorProperties,
                            Integer limit,
                            Integer offset)
   {
      // The checks are repeated here because this public overload can be called directly,
      // bypassing the typed overloads.
      ArgumentValidator.assertNotNullReference("connection", connection);
      ArgumentValidator.assertNotEmpty("tableDefinition", tableDefinitions);
      ArgumentValidator.assertNotNullReference("selectList", selectList);

      // Column list text comes from FilterToSQL, so identifier quoting follows the same dialect as
      // the WHERE clause.
      String select = m_filterToSql.toString(selectList, tableMetadata);
      String from = buildFromClause(tableDefinitions);
      // From here on orderBy holds the quoted column plus any direction, or null when no ordering
      // was requested.
      orderBy = constructOrderBy(selectList, orderBy, orderByDirection);

      // The builder carries the bound parameters of the WHERE fragment along with the SQL text, so
      // the values are bound at execution rather than written into the string.
      SQLFragment.Builder<BoundParameter> query = new SQLFragment.Builder<BoundParameter>();
      query.append("SELECT ").append(select);
      query.append(" FROM ").append(from);

      // A null clause leaves the query unfiltered, returning every row of the FROM tables.
      if(whereClause != null)
      {
         query.append(" WHERE ").append(whereClause);
      }

      // constructOrderBy returns null only when no orderBy was given, so the direction alone never
      // produces an ORDER BY.
      if(orderBy != null)
      {
         query.append(" ORDER BY ").append(orderBy);
      }

      // This must run after ORDER BY is appended, because limit and paging syntax has to come at
      // the end of the statement.
      applyLimitOffsetAndPagination(cursorProperties, limit, offset, query);

      // The ResultSet is returned open, and closing it is left to the caller.
      return JDBCUtilities.executeSelect(connection, query.toSQLFragment(), false);
   }

   /**
    * Get the number of records matching the filter.
    * @param connection The connection to perform the search over.
    * @param tableDefinitions The tables to query (all tables in the FROM clause).
    * @param filter The criteria that will be used to find the features.
    * @param tablemetadata Metadata of the table.
    * @return The number of records matching the filter.
    */
   @Override
   public int getCount(Connection connection,
                       Map<IJDBCTableDefinition, String> tableDefinitions,
                       IFilter filter,
                       ITableMetadata tablemetadata)
   {
      // This method does not validate its arguments. An empty table map fails inside
      // buildFromClause.
      String from = buildFromClause(tableDefinitions);

      SQLFragment.Builder<BoundParameter> query = new SQLFragment.Builder<BoundParameter>();
      query.append("SELECT COUNT(*) FROM ").append(from);

      if(filter != null)
      {
         // Here the filter is converted through the general IFilter form of toSQL, not through the
         // per-type dispatch used by execute. A null filter counts every row.
         query.append(" WHERE ").append(m_filterToSql.toSQL(filter, tablemetadata));
      }

      ResultSet resultSet = JDBCUtilities.executeSelect(connection, query.toSQLFragment(), false);

      try
      {
         // COUNT(*) without GROUP BY always yields exactly one row, so the result of next() is not
         // checked.
         resultSet.next();
         return resultSet.getInt(1);
      }
      catch(SQLException e)
      {
         // The checked SQLException is wrapped so that getCount declares no checked exceptions.
         throw new RuntimeException(e);
      }
      finally
      {
         // The result set is closed on both success and failure, and any error from closing it is
         // ignored.
         DbUtils.closeQuietly(resultSet);
      }
   }

   // ================================================================================================================
   // Protected methods
   // ================================================================================================================
   protected String constructOrderBy(SelectList selectList, String orderBy, OrderByDirection direction)
   {
      // Turns an order-by expression into SQL. With a null orderBy there is no ORDER BY at all,
      // and the direction argument is ignored.
      if(orderBy == null)
      {
         return null;
      }

      String column = orderBy;
      String explicitDirection = null;
      // The suffix is matched case-insensitively but copied with its original case. For example,
      // "name DESC" gives column "name" and direction "DESC". Only one trailing word is checked,
      // and it must be preceded by a space, so "desc" on its own is treated as a column name.
      String orderByLowerCase = orderBy.toLowerCase();
      if(orderByLowerCase.endsWith(" asc"))
      {
         // For "city Asc" (length 8), dropping 4 characters for " asc" gives column "city", and
         // taking from index 5 gives direction "Asc" without the space.
         column = orderBy.substring(0, orderBy.length() - 4).trim();
         explicitDirection = orderBy.substring(orderBy.length() - 3);
      }
      else if(orderByLowerCase.endsWith(" desc"))
      {
         column = orderBy.substring(0, orderBy.length() - 5).trim();
         explicitDirection = orderBy.substring(orderBy.length() - 4);
      }

      boolean isAlias = false;

      // A column counts as an alias only when it exactly matches, case-sensitively, a non-null
      // alias in the select list. quoteIdentifier is told which case applies.
      for(QueryAttribute member : selectList)
      {
         if(null != member.getAlias() && column.equals(member.getAlias()))
         {
            isAlias = true;
            break;
         }
      }

      StringBuilder b = new StringBuilder();
      b.append(m_filterToSql.quoteIdentifier(column, isAlias));
      // A direction written into the orderBy string takes precedence over the direction argument.
      if (explicitDirection != null)
      {
         b.append(' ').append(explicitDirection);
      }
      else if (direction != null)
      {
         // The enum's toString() text is written directly into the SQL as the direction keyword.
         b.append(' ').append(direction.toString());
      }
      return b.toString();
   }

   /**
    * Builds a comma-separated FROM list with one item per map entry. The map value is used as the
    * alias for named tables.
    */
   protected String buildFromClause(Map<IJDBCTableDefinition, String> tableDefinitions)
   {
      StringBuilder from = new StringBuilder();

      // Tables appear in the FROM clause in the map's iteration order.
      for (Map.Entry<IJDBCTableDefinition, String> entry : tableDefinitions.entrySet())
      {
         // A named query becomes a subquery that always gets the alias QUERY_TABLE. The map value
         // is not used for it.
         if(entry.getKey() instanceof JDBCNamedQueryTableDefinition)
         {
             JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) entry.getKey();
             from.append('(');
             from.append(queryTableDefinition.getQuery());
             from.append(") QUERY_TABLE");
         }
         else if (entry.getKey() instanceof JDBCNamedTableDefinition)
         {
            JDBCNamedTableDefinition namedTableDef = (JDBCNamedTableDefinition) entry.getKey();
            // The table reference text comes from FilterToSQL, so schema and table quoting match
            // the rest of the query.
            String entityReference = m_filterToSql.getEntityReferenceFromDescription(namedTableDef.getEntityDescription());
            from.append(entityReference);

            String alias = entry.getValue();
            // A null or empty alias leaves the table unaliased. Otherwise the alias is quoted as
            // an alias.
            if(StringUtils.isNotEmpty(alias))
            {
               from.append(' ').append(m_filterToSql.quoteIdentifier(alias, true));
            }
         }
         else
         {
            // Any other definition type is rejected, and the exception message is its class name.
            throw new UnsupportedOperationException(entry.getKey().getClass().getName());
         }

         from.append(',');
      }
      // The map must be non-empty. With no entries there is no trailing comma, and
      // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
      from.deleteCharAt(from.length() - 1); // get rid of the comma

      return from.toString();
   }

   /**
    * Called after ORDER BY has been appended, so anything added here ends the statement. This
    * default adds nothing, so limit, offset and the cursor properties have no effect unless a
    * subclass overrides it.
    */
   protected void applyLimitOffsetAndPagination(Map<CursorProperties, Object> cursorProperties,
                                           Integer limit,
                                           Integer offset,
                                           SQLFragment.Builder query)
   {
      // Nothing is applied by default; subclasses add their own limit and paging syntax.
   }
}
