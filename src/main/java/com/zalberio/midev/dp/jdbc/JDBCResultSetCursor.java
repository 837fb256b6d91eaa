/*
 * Turns the rows of a JDBC ResultSet into features, one row per call to next, moving forward only.
 * The constructor reads the first row ahead, so hasNext can answer from a flag. next copies each
 * column of the current row into a single reused Feature through the shared FeatureAttributeValue,
 * builds a key when a primary-key handler was given, and then reads the following row ahead before
 * returning. A column is read by its attribute's value handler when one is registered, otherwise
 * by a switch on the attribute's data type. dispose closes the result set and then the connection.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.dp.sql.support.internal.IAttributeValueHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.feature.util.FeatureWithKey;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.CursorSupport;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A jdbc cursor which is backed by a <code>ResultSet</code>
 *
 */
public class JDBCResultSetCursor implements ICursor
{
    /**
     * Holds true only until the constructor's first prefetch sets it from ResultSet.next; after
     * that it always says whether the result set sits on a row that next has not yet read.
     */
    private boolean m_bHasNext = true;
    private final CursorSupport m_cursorDelegate;
    /**
     * Keyed by attribute name. An attribute with no entry here is read by the built-in type switch
     * in setFeatureAttributeValue.
     */
    private final Map<String, IAttributeValueHandler> m_handlers;
    protected final ResultSet m_rs;
    /**
     * One feature shared by every row: next overwrites its values for each row instead of creating
     * a new feature.
     */
    private final IFeature m_transientFeature;
    private final IFeatureMetadata m_fields;
    private final FeatureAttributeValue m_fav;        // placed here to avoid repeated garbage
    private final JDBCPrimaryKeyHandler m_primaryKeyHandler;
    private final Connection m_connection;
    /**
     * Styles already loaded, keyed by the string read from the style column, so rows that repeat
     * that string reuse one IStyle instead of calling the handler's load again. Entries are never
     * removed while the cursor lives.
     */
    private final Map<String, IStyle> m_styles = new HashMap<String, IStyle>();

    /**
     * Instantiates a new cursor.
     *
     * @param conn the connection to the database.
     * @param resultSet the result set of the query.
     * @param dataSource the jdbc data source.
     * @param fields the metadata of the cursor.
     * @param handlers the value converters.
     * @param jdbcPrimaryKeyHandler the jdbc primary key handler
     */
    public JDBCResultSetCursor(final Connection conn, final ResultSet resultSet, final IJDBCDataSource dataSource,
            final IFeatureMetadata fields, final Map<String, IAttributeValueHandler> handlers,
            final JDBCPrimaryKeyHandler jdbcPrimaryKeyHandler)
    {
        // Only these three are checked. fields and handlers are not checked here, and a null
        // primary-key handler is allowed and means rows get no key.
        ArgumentValidator.assertNotNullReference("conn", conn);
        ArgumentValidator.assertNotNullReference("resultSet", resultSet);
        ArgumentValidator.assertNotNullReference("dataSource", dataSource);

        m_connection = conn;
        m_rs = resultSet;
        m_fields = fields;
        m_handlers = handlers;
        m_primaryKeyHandler = jdbcPrimaryKeyHandler;
        // optimization - re-use this feature and fav over and over (just change pointers for last set/get methods)
        m_transientFeature = new Feature(m_fields);
        m_fav = new FeatureAttributeValue();
        // Must run before any call to next: it moves the result set onto the first row and sets
        // m_bHasNext, so an empty result makes hasNext false at once.
        prefetch();
        m_cursorDelegate = new CursorSupport(this);
    }

    /** {@inheritDoc} */
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorDelegate.assertNotDisposed();
        return m_fields.getAttributeDefinitions();
    }

    /** {@inheritDoc} */
    public boolean isScrollable()
    {
        return false;
    }

    /** {@inheritDoc} */
    public boolean hasPrevious()
    {
        return false;
    }

    /** {@inheritDoc} */
    public IFeature previous()
    {
        throw new NoSuchElementException();
    }

    /** {@inheritDoc} */
    public boolean isRewindable()
    {
        return false;
    }

    /** {@inheritDoc} */
    public void rewind()
    {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public boolean hasNext()
    {
        return m_bHasNext;
    }

    /** {@inheritDoc} */
    public IFeature next()
    {
        m_cursorDelegate.assertNotDisposed();

        if (!hasNext())
        {
            throw new NoSuchElementException();
        }

        // Attribute definitions are walked in order and JDBC column indexes start at 1, so
        // attribute 0 is read from column 1, attribute 1 from column 2, and so on. The query's
        // columns must therefore come in the same order as the metadata.
        int idx = 0;
        for (final IAttributeDefinition attribDef : m_fields.getAttributeDefinitions())
        {
            // Points the shared value holder at slot idx of the shared feature, so the setters
            // called while reading land in that slot.
            m_fav.set(m_transientFeature, idx);
            readAttribute(idx + 1, m_fav, attribDef);
            idx++;
        }

        PrimaryKeyMetadata primaryKeyMetadata;
        IKey key;

        // The key is built from the current row here, before prefetch moves the result set on.
        if (m_primaryKeyHandler != null)
        {
        	primaryKeyMetadata = m_primaryKeyHandler.getMetadata().getPrimaryKeyMetadata();
            key = m_primaryKeyHandler.createKey(m_rs);

        }
        else
        {
        	primaryKeyMetadata = null;
        	key = null;
        }

        // Reading ahead only after the columns and key are taken keeps them from coming from the
        // following row, and keeps hasNext correct for the caller's next check.
        prefetch();
        // Without a key handler the shared feature is wrapped on its own; otherwise it is wrapped
        // together with the row's key and the key metadata.
        return new TransientFeature((m_primaryKeyHandler == null) ? m_transientFeature : new FeatureWithKey(m_transientFeature, key, primaryKeyMetadata));
    }

    /** {@inheritDoc} */
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public void dispose()
    {
        // A second dispose returns here and closes nothing twice.
        if (isDisposed())
        {
            return;
        }

        // The result set is closed before its connection; closeQuietly swallows failures from
        // either close, so dispose does not throw on them.
        org.apache.commons.dbutils.DbUtils.closeQuietly(m_rs);
        org.apache.commons.dbutils.DbUtils.closeQuietly(m_connection);
        m_cursorDelegate.setDisposed(true);
    }

    /** {@inheritDoc} */
    public boolean isTransient()
    {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isDisposed()
    {
        return m_cursorDelegate.isDisposed();
    }

    /**
     * Prefetches the next set of results
     */
    protected void prefetch()
    {
        try
        {
            m_bHasNext = m_rs.next();
        }
        catch (final SQLException se)
        {
            // The SQLException is rethrown as an unchecked RuntimeException, leaving m_bHasNext
            // unchanged.
            throw new RuntimeException(se);
        }
    }

    /**
     * reads the attribute at the specified index into the <code>FeatureAttributeValue</code>
     *
     * @param idx
     * @param fav
     * @param attribDef
     */
    protected void readAttribute(final int idx, final FeatureAttributeValue fav, final IAttributeDefinition attribDef)
    {
        final IAttributeValueHandler handler = m_handlers.get(attribDef.getName());
        final AttributeType attrType = attribDef.getDataType();

        // A missing data type yields a null value whatever handler is registered. After that the
        // order is a custom JDBC handler, then any other handler, then the built-in type switch.
        if (attrType == null)
        {
            fav.setNull();
            return;
        }
        if (handler != null)
        {
            // Custom JDBC handlers read straight from the result set; other handlers only receive
            // the column's raw object.
            if (handler instanceof IJDBCCustomTypeHandler)
            {
                final IJDBCCustomTypeHandler jdbcHandler = ((IJDBCCustomTypeHandler) handler);
                switch (attrType)
                {
                case STYLE:
                    try
                    {
                        // The column string is the cache key. For example, if two rows hold the
                        // same string here, the second row reuses the style the first row loaded.
                        final String key = m_rs.getString(idx);
                        final IStyle style = m_styles.get(key);
                        if (style != null)
                        {
                            fav.setStyle(style);
                        }
                        else
                        {
                            jdbcHandler.load(m_rs, idx, fav, attribDef);
                            // Only non-null results are cached, so a style that loads as null is
                            // loaded again on every row that refers to it.
                            if (!fav.isNull())
                            {
                                m_styles.put(key, fav.getStyle());
                            }
                        }
                    }
                    catch (final SQLException se)
                    {
                        // In this branch an SQL failure leaves the attribute null instead of
                        // propagating, unlike the other branches, which rethrow.
                        fav.setNull();
                    }
                    break;
                default:
                    jdbcHandler.load(m_rs, idx, fav, attribDef);
                    break;
                }
            }
            else
            {
                try
                {
                    final Object o = m_rs.getObject(idx);
                    // The handler is called only for non-null values; an SQL NULL or a null object
                    // sets the attribute to null.
                    if (!m_rs.wasNull() && o != null)
                    {
                        handler.fromExternalRepresentation(o, fav, attribDef);
                    }
                    else
                    {
                        fav.setNull();
                    }
                }
                catch (final SQLException se)
                {
                    throw new RuntimeException(se);
                }
            }
        }
        else
        {
                try
                {
                    // bind a JDBC data reader to the value collector.
                    setFeatureAttributeValue(idx, fav, attrType);

                    // set the null flag.
                    if (m_rs.wasNull())
                    {
                        fav.setNull();
                    }
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * Reads column idx with the JDBC getter matching the attribute type. For object-valued types a
     * null result leaves fav untouched, and readAttribute's wasNull check then marks the value
     * null.
     */
    protected void setFeatureAttributeValue(final int idx, final FeatureAttributeValue fav, final AttributeType attrType) throws SQLException
    {
        switch (attrType)
        {
            case BINARY:
                try
                {
                    final InputStream binaryStream = m_rs.getBinaryStream(idx);
                    if (binaryStream != null)
                    {
                        // Reads the whole stream into one byte array in memory.
                        fav.setBinary(org.apache.commons.io.IOUtils.toByteArray(binaryStream));
                    }
                }
                catch (final IOException e)
                {
                    throw new RuntimeException("Error reading stream", e);
                }
                break;
            case BOOLEAN:
                fav.setBoolean(m_rs.getBoolean(idx));
                break;
            case DATE:
                final Date date = m_rs.getDate(idx);
                if (date != null)
                {
                    fav.setDate(new MIDate(date));
                }

                break;
            case DATE_TIME:
                final Timestamp timestamp = m_rs.getTimestamp(idx);
                if (timestamp != null)
                {
                    fav.setDateTime(new MIDateTime(timestamp));
                }

                break;
            case DOUBLE:
                fav.setDouble(m_rs.getDouble(idx));
                break;
            case FLOAT:
                fav.setFloat(m_rs.getFloat(idx));
                break;
            case LONG_INTEGER:
                fav.setLong(m_rs.getLong(idx));
                break;
            case INTEGER:
                fav.setInt(m_rs.getInt(idx));
                break;
            case SHORT_INTEGER:
                fav.setShort(m_rs.getShort(idx));
                break;
            case STRING:
                final String string = m_rs.getString(idx);
                if (string != null)
                {
                    fav.setString(string);
                }

                break;
            case TIME:
                final Time time = m_rs.getTime(idx);
                if (time != null)
                {
                    fav.setTime(new MITime(time));
                }

                break;
        }
    }
}
