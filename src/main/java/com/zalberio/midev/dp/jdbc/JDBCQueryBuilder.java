package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.dp.sql.support.internal.BoundParameter;
import com.zalberio.midev.dp.sql.support.internal.FilterToSQL;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.dp.sql.support.internal.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.NullAttributeValue;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.util.DoubleRect;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class implements the {@link IJDBCQueryBuilder} interface and provides SQL generation
 * based on standard SQL.
 * Subclasses can override the protected methods of this class to produce SQL that differs from standard SQL.
 */
public class JDBCQueryBuilder implements IJDBCQueryBuilder {

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildInsertQuery(AttributeDefinitionCollection attributeDefinitions, String tableName, FilterToSQL filterToSQL) {
    return buildInsertQuery(attributeDefinitions, tableName, null, null, filterToSQL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildInsertQuery(AttributeDefinitionCollection attributeDefinitions, String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL) {
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("INSERT INTO ").append(tableName).append('(');
    StringBuilder valueBuilder = new StringBuilder();

    // The first attribute is taken without a leading comma, so the collection must not be empty.
    // Each later attribute is preceded by a comma in both the column list and the value list,
    // keeping the two aligned.
    this.appendAttributeForInsert(queryBuilder, valueBuilder, attributeDefinitions.get(0), xColumn, yColumn, filterToSQL);
    for (int i = 1; i < attributeDefinitions.size(); ++i) {
      queryBuilder.append(',');
      valueBuilder.append(',');
      this.appendAttributeForInsert(queryBuilder, valueBuilder, attributeDefinitions.get(i), xColumn, yColumn, filterToSQL);
    }

    // For example, columns A and B give INSERT INTO t(A,B ) VALUES (?,?), with names quoted by
    // filterToSQL. The table name is used as given, not quoted.
    queryBuilder.append(" ) VALUES (").append(valueBuilder).append(')');
    return queryBuilder.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildUpdateQuery(PrimaryKeyMetadata pkMetadata, AttributeDefinitionCollection attributeDefinitions, String tableName, FilterToSQL filterToSQL) {
    return buildUpdateQuery(pkMetadata, attributeDefinitions, tableName, null, null, filterToSQL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildUpdateQuery(PrimaryKeyMetadata pkMetadata, AttributeDefinitionCollection attributeDefinitions, String tableName,
                                 String xColumn, String yColumn, FilterToSQL filterToSQL) {
    // The key check runs before any SQL is built, since the WHERE clause is made only from key
    // columns.
    JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate(pkMetadata);
    StringBuilder result = new StringBuilder();
    result.append("UPDATE ").append(tableName).append(" SET ");
    for (IAttributeDefinition def : attributeDefinitions) {
      this.appendAttribute(result, def, xColumn, yColumn, filterToSQL);
      result.append(',');
    }
    // This removes the trailing comma. With no definitions it removes the space after SET instead.
    result.setLength(result.length() - 1);
    // Placeholders for SET come first and key placeholders follow, so parameters must be bound in
    // that order.
    this.appendWhereClause(result, pkMetadata, xColumn, yColumn, filterToSQL);
    return result.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLFragment<BoundParameter> buildUpdateQuery(ITableMetadata metadata, String tableName, String geometryColumnName, String xColumn, String yColumn, Map<String, IAttributeValue> updateMap,
                                                      IFilter filter, FilterToSQL filterToSQL, IAttributeValueHandlerFactory attributeValueHandlerFactory) {
    SQLFragment.Builder<BoundParameter> sql = new SQLFragment.Builder<>();
    sql.append("UPDATE ").append(tableName).append(" SET ")
        .append(this.buildSetClause(metadata.getAttributeDefinitions(), updateMap, filterToSQL, geometryColumnName, xColumn, yColumn, attributeValueHandlerFactory));
    // With a null filter no WHERE clause is written, and the statement affects every row.
    if (filter != null) {
      sql.append(" WHERE ").append(filterToSQL.toSQL(filter, metadata));
    }
    return sql.toSQLFragment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildDeleteQuery(PrimaryKeyMetadata pkMetadata, String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL) {
    StringBuilder result = new StringBuilder();
    result.append("DELETE ").append(" FROM ").append(tableName);
    this.appendWhereClause(result, pkMetadata, xColumn, yColumn, filterToSQL);
    return result.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLFragment<BoundParameter> buildDeleteQuery(ITableMetadata metadata, String tableName, IFilter filter, FilterToSQL filterToSQL) {
    SQLFragment.Builder<BoundParameter> sql = new SQLFragment.Builder<>();
    sql.append("DELETE ").append(" FROM ").append(tableName);
    // With a null filter no WHERE clause is written, and every row is deleted.
    if (filter != null) {
      sql.append(" WHERE ").append(filterToSQL.toSQL(filter, metadata));
    }

    return sql.toSQLFragment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String buildCreateQuery(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata, String schema, String tableName, FilterToSQL filterToSQL) {
    // Validation runs before any SQL is built, so invalid key metadata throws without a partial
    // statement.
    this.validate(attributeDefinitions, primaryKeyMetadata);

    List<IAttributeDefinition> attributes = attributeDefinitions.toList();
    List<IAttributeDefinition> primaryKeyAttributes = PrimaryKeyUtilities.getPrimaryKeyAttributes(primaryKeyMetadata);
    // Read-only key attributes are the ones created as auto-increment columns.
    List<IAttributeDefinition> primaryKeyReadOnlyAttributes = JdbcDataAccessUtilities.getReadOnlyAttributes(primaryKeyAttributes);

    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("CREATE TABLE ");

    if (StringUtils.isNotEmpty(schema)) {
      queryBuilder.append(filterToSQL.quoteIdentifier(schema)).append('.');
    }

    queryBuilder.append(filterToSQL.quoteIdentifier(tableName)).append('(');

    // All but the last attribute get a trailing comma. The last is appended separately, so an
    // empty attribute list fails here.
    for (int i = 0; i < attributes.size() - 1; i++) {
      this.appendAttributeForCreate(queryBuilder, attributes.get(i), primaryKeyReadOnlyAttributes, filterToSQL);
      queryBuilder.append(',');
    }
    appendAttributeForCreate(queryBuilder, attributes.get(attributes.size() - 1), primaryKeyReadOnlyAttributes, filterToSQL);

    // For an implicit key, the read-only key columns are appended after the regular attributes,
    // each with the auto-increment clause instead of NOT NULL or UNIQUE. The constraint is written
    // for both key types.
    if (primaryKeyMetadata != null) {
      if (primaryKeyMetadata.getKeyType() == KeyType.IMPLICIT) {
        for (IAttributeDefinition ad : primaryKeyReadOnlyAttributes) {
          queryBuilder.append(',').append(filterToSQL.quoteIdentifier(ad.getName())).append(' ');
          this.appendDataType(ad, true, queryBuilder);
        }
      }
      this.appendPrimaryKeyConstraint(schema, tableName, filterToSQL, primaryKeyAttributes, queryBuilder);
    }

    queryBuilder.append(')');
    return queryBuilder.toString();
  }

  /**
   * Null metadata or an empty key list skips all checks. An explicit key must use only attributes
   * in the table definitions (List.containsAll, so equals). Any other key type requires every key
   * attribute to be read-only.
   */
  private void validate(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {
    if (primaryKeyMetadata == null) {
      return;
    }
    List<IAttributeDefinition> pkAttributes = primaryKeyMetadata.getAttributes();
    if (CollectionUtils.isEmpty(pkAttributes)) {
      return;
    }
    if (primaryKeyMetadata.getKeyType() == KeyType.EXPLICIT) {
      List<IAttributeDefinition> attributes = attributeDefinitions.toList();
      if (!attributes.containsAll(pkAttributes)) {
        throw new IllegalArgumentException("Unknown Primary Key attribute(s) found.");
      }
    } else {
      if (pkAttributes.stream().anyMatch(ad -> !ad.isReadOnly())) {
        throw new IllegalArgumentException("Primary Key attribute(s) is not read only.");
      }
    }
  }

  @Override
  public String buildSpatialIndexQuery(IGeometryAttributeDefinition geometryAttributeDefinition, String schema, String tableName,
                                       DoubleRect bounds, FilterToSQL filterToSQL) {
    // The base builder has no spatial index support; subclasses must supply it.
    throw new UnsupportedOperationException();
  }

  /**
   * Appends a formatted single attribute to be inserted to the query being built.
   * For a geometry attribute of an xy table, the x and y column names are appended and two
   * '?' placeholders are added to the values; otherwise the attribute is appended as usual.
   *
   * @param queryBuilder  The query builder to append to.
   * @param valueBuilder  The value builder to append to.
   * @param ad            The attribute definition of the attribute.
   * @param xColumn       The x-coordinate column.
   * @param yColumn       The y-coordinate column.
   * @param filterToSQL   The filterToSQL.
   */
  protected void appendAttributeForInsert(StringBuilder queryBuilder, StringBuilder valueBuilder, IAttributeDefinition ad, String xColumn, String yColumn, FilterToSQL filterToSQL) {
    // A non-null xColumn marks an xy table, and yColumn is then used without its own check. One
    // geometry attribute becomes two columns and two placeholders, x before y.
    if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null) {
      queryBuilder.append(filterToSQL.quoteIdentifier(xColumn)).append(',').append(filterToSQL.quoteIdentifier(yColumn));
      valueBuilder.append("?,?");
    } else {
      appendAttributeForInsert(queryBuilder, valueBuilder, ad, filterToSQL);
    }
  }

  /**
   * Appends a formatted single attribute to be inserted to the query being built.
   * This method is intended to be overriden by subclasses to implement specific attribute
   * formatting requirements.  This implementation appends the quoted attribute name to the query
   * and a '?' placeholder to the values.
   *
   * @param queryBuilder  The query builder to append to.
   * @param valueBuilder  The value builder to append to.
   * @param ad            The attribute definition of the attribute.
   * @param filterToSQL   The filterToSQL.
   */
  protected void appendAttributeForInsert(StringBuilder queryBuilder, StringBuilder valueBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL) {
    queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName()));
    valueBuilder.append('?');
  }

  /**
   * Appends a formatted single attribute to the query being built.
   * For a geometry attribute of an xy table, the x and y columns are appended, each followed by '=?'.
   *
   * @param queryBuilder  The query builder to append to.
   * @param ad            The attribute definition of the attribute.
   * @param xColumn       The x-coordinate column.
   * @param yColumn       The y-coordinate column.
   * @param filterToSQL   The filterToSQL.
   */
  protected void appendAttribute(StringBuilder queryBuilder, IAttributeDefinition ad, String xColumn, String yColumn, FilterToSQL filterToSQL) {
    if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null) {
      // This writes x=? before y=?, so the x value must be bound first.
      queryBuilder.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append("?").append(',');
      queryBuilder.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append("?");
    } else {
      this.appendAttribute(queryBuilder, ad, filterToSQL);
    }
  }

  /**
   * Appends a formatted single attribute to the query being built.
   * This implementation appends the quoted attribute name followed by '=?'.
   *
   * @param queryBuilder  The query builder to append to.
   * @param ad            The attribute definition of the attribute.
   * @param filterToSQL   The filterToSQL.
   */
  protected void appendAttribute(StringBuilder queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL) {
    queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=').append("?");
  }

  /**
   * Appends a formatted single attribute to the query being built.
   *
   * @param queryBuilder  The query builder to append to.
   * @param ad            The attribute definition of the attribute.
   * @param filterToSQL   The filterToSQL.
   * @param param         The parameter to append.
   */
  protected void appendAttribute(SQLFragment.Builder<BoundParameter> queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL, BoundParameter param) {
    queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=').append(param);
  }


  /**
   * Appends the definition for a single attribute's data type to the string builder.
   *
   * @param attributeName  The attribute name.
   * @param attributeType  The attribute type.
   * @param attributeWidth The attribute width.  Ignored if the data type has no width.
   * @param queryBuilder   The string builder to append the definition to.
   */
  protected void appendDataSourceDataType(String attributeName, AttributeType attributeType, int attributeWidth, StringBuilder queryBuilder) {
    switch (attributeType) {
      case BOOLEAN:
        queryBuilder.append("BOOLEAN");
        break;
      case SHORT_INTEGER:
        queryBuilder.append("SMALLINT");
        break;
      case INTEGER:
        queryBuilder.append("INTEGER");
        break;
      case LONG_INTEGER:
        queryBuilder.append("BIGINT");
        break;
      case FLOAT:
        queryBuilder.append("FLOAT");
        break;
      // DBASE_DECIMAL is stored as DOUBLE, like DOUBLE.
      case DOUBLE:
      case DBASE_DECIMAL:
        queryBuilder.append("DOUBLE");
        break;
      // A width is required. For example, width 50 gives NVARCHAR(50). On failure the builder
      // already holds "NVARCHAR(".
      case STRING:
        queryBuilder.append("NVARCHAR(");
        if (attributeWidth > 0) {
          queryBuilder.append(attributeWidth);
          queryBuilder.append(')');
        } else {
          throw new IllegalArgumentException("Width is required for attribute: " + attributeName);
        }
        break;
      case STYLE:
        queryBuilder.append("NVARCHAR(254)");
        break;
      case BINARY:
        queryBuilder.append("VARBINARY(");
        if (attributeWidth > 0) {
          queryBuilder.append(attributeWidth);
          queryBuilder.append(')');
        } else {
          throw new IllegalArgumentException("Width is required for attribute: " + attributeName);
        }
        break;
      case CHAR:
        queryBuilder.append("NCHAR");
        break;
      case DATE:
        queryBuilder.append("DATE");
        break;
      case TIME:
        queryBuilder.append("TIME");
        break;
      // Both date-time types map to the same DATETIME column type.
      case DATE_TIME:
      case DATE_TIME_ZONE:
        queryBuilder.append("DATETIME");
        break;
      // FEATURE_GEOMETRY has no case here, so creating a table with a geometry attribute throws
      // unless a subclass overrides this method.
      default:
        throw new UnsupportedOperationException(attributeType.name());
    }
  }
  
  /**
   * The concept of an auto incrementing key is an internal concept of Dataprovider and is not part of SQL.
   * Each implementation needs to add the relevant SQL depending on the JDBC database.
   * @param queryBuilder  The string builder to append to
   */
  protected void appendAutoIncrementKey(StringBuilder queryBuilder) {
    // The base class has no auto-increment syntax, so creating a table with a read-only key
    // attribute fails unless a subclass overrides this.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Columns appear in the iteration order of updateMap, and bound parameters follow that same
   * order. Each key must name a definition in attributeDefinitions. An empty map yields an empty
   * SET clause.
   */
  private SQLFragment<BoundParameter> buildSetClause(AttributeDefinitionCollection attributeDefinitions, Map<String, IAttributeValue> updateMap, FilterToSQL filterToSQL, String geometryColumnName, String xColumn, String yColumn, IAttributeValueHandlerFactory attributeValueHandlerFactory) {
    SQLFragment.Builder<BoundParameter> sql = new SQLFragment.Builder<>();
    Iterator<Map.Entry<String, IAttributeValue>> itr = updateMap.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<String, IAttributeValue> entry = itr.next();
      IAttributeValue value = entry.getValue();
      IAttributeDefinition attributeDefinition = attributeDefinitions.get(entry.getKey());
      // The xy branch applies only when the value is a geometry, an x column is set and the key
      // names the geometry column, compared case-insensitively. A geometry for any other column
      // falls through to the regular branch below.
      if (value.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null && geometryColumnName.equalsIgnoreCase(attributeDefinition.getName())) {
        if (value.isNull()) {
          // A null geometry clears both coordinate columns with DOUBLE-typed nulls rather than a
          // single geometry null.
          sql.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append(new BoundParameter(new NullAttributeValue(AttributeType.DOUBLE)));
          sql.append(',');
          sql.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append(new BoundParameter(new NullAttributeValue(AttributeType.DOUBLE)));
        } else {
          IGeometryAttributeDefinition tableAttDefinition = (IGeometryAttributeDefinition) attributeDefinition;
          IFeatureGeometry geom = GeometryUtilities.convertIfNecessary(value.getFeatureGeometry(), tableAttDefinition.getSpatialInfo().getCoordSys());
          // An xy table stores a geometry as two numbers, so only a point can be written. The type
          // check runs after conversion to the table's coordinate system.
          if (!(geom instanceof IPoint)) {
            throw new JDBCDataProviderRuntimeException("Invalid GeometryType for XY Table: " + geom.getType());
          }
          sql.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append(new BoundParameter(new AllType(((IPoint) geom).getX())));
          sql.append(',');
          sql.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append(new BoundParameter(new AllType(((IPoint) geom).getY())));
        }
      } else {
        // With no factory the handler is null, and BoundParameter receives no type-specific
        // handler.
        IAttributeValueHandler handler = (attributeValueHandlerFactory == null) ? null : attributeValueHandlerFactory.createHandler(attributeDefinition);
        if (value.isNull()) {
          this.appendAttribute(sql, attributeDefinition, filterToSQL, new BoundParameter(new NullAttributeValue(attributeDefinition.getDataType()), handler));
        } else {
          if (value.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition tableAttDefinition = (IGeometryAttributeDefinition) attributeDefinition;
            IFeatureGeometry geom = GeometryUtilities.convertIfNecessary(value.getFeatureGeometry(), tableAttDefinition.getSpatialInfo().getCoordSys());
            // This replaces the geometry inside the caller's IAttributeValue, so the updateMap
            // entry holds the converted geometry after the call.
            value.setFeatureGeometry(geom);
          }
          this.appendAttribute(sql, attributeDefinition, filterToSQL, new BoundParameter(value, handler));
        }
      }
      if (itr.hasNext()) {
        sql.append(',');
      }
    }
    return sql.toSQLFragment();
  }

  private void appendWhereClause(StringBuilder result, PrimaryKeyMetadata pkMetadata, String xColumn, String yColumn, FilterToSQL filterToSQL) {
    List<IAttributeDefinition> keyColumns = pkMetadata.getAttributes();
    result.append(" WHERE ");
    for (IAttributeDefinition def : keyColumns) {
      this.appendAttribute(result, def, xColumn, yColumn, filterToSQL);
      result.append(" AND ");
    }
    // This strips the final " AND ". With no key columns it would cut into " WHERE " instead, so
    // at least one key column is expected.
    result.setLength(result.length() - (" AND ").length());
  }

  private void appendAttributeForCreate(StringBuilder queryBuilder, IAttributeDefinition attributeDefinition,
                                        List<IAttributeDefinition> primaryKeyReadOnlyAttributes, FilterToSQL filterToSQL) {
    String attributeName = attributeDefinition.getName();
    boolean isAutoIncrementKey = false;
    // Membership uses equals on the attribute definitions.
    if (CollectionUtils.isNotEmpty(primaryKeyReadOnlyAttributes)) {
      isAutoIncrementKey = primaryKeyReadOnlyAttributes.contains(attributeDefinition);
    }

    queryBuilder.append(filterToSQL.quoteIdentifier(attributeName)).append(' ');
    this.appendDataType(attributeDefinition, isAutoIncrementKey, queryBuilder);
  }

  private void appendPrimaryKeyConstraint(String schema, String tableName, FilterToSQL filterToSQL, List<IAttributeDefinition> primaryKeyAttributes, StringBuilder queryBuilder) {
    if (CollectionUtils.isEmpty(primaryKeyAttributes)) {
      return;
    }

    // For example, schema gis and table roads give PK_gis_roads; without a schema the name is
    // PK_roads. Raw names are joined before quoting.
    String pkConstraintName = "PK_";
    if (StringUtils.isNotEmpty(schema)) {
      pkConstraintName = pkConstraintName + schema + '_';
    }
    pkConstraintName = pkConstraintName + tableName;

    queryBuilder.append(", CONSTRAINT ").append(filterToSQL.quoteIdentifier(pkConstraintName)).append(" PRIMARY KEY (");
    for (int i = 0; i < primaryKeyAttributes.size(); ++i) {
      queryBuilder.append(filterToSQL.quoteIdentifier(primaryKeyAttributes.get(i).getName()));
      if (i < primaryKeyAttributes.size() - 1) {
        queryBuilder.append(',');
      }
    }
    queryBuilder.append(')');
  }

  private void appendDataType(IAttributeDefinition attributeDefinition, boolean isAutoIncrementKey, StringBuilder queryBuilder) {
    String attributeName = attributeDefinition.getName();
    AttributeType attributeDataType = attributeDefinition.getDataType();
    int attributeWidth = attributeDefinition.getWidth();
    boolean nullable = attributeDefinition.isNullable();
    boolean unique = attributeDefinition.isUnique();
    
    this.appendDataSourceDataType(attributeName, attributeDataType, attributeWidth, queryBuilder);

    // Auto-increment columns skip NOT NULL and UNIQUE; the subclass clause decides their
    // constraints.
    if (isAutoIncrementKey) {
      queryBuilder.append(' ');
      this.appendAutoIncrementKey(queryBuilder);
    } else {
      if (!nullable) {
        queryBuilder.append(" NOT NULL");
      }

      if (unique) {
        queryBuilder.append(" UNIQUE");
      }
    }
  }
}
