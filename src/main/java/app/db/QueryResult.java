/*
 * Wraps one JDBC statement and its result set at a time over a Database, turning JDBC failures
 * into default values instead of exceptions. executeQuery closes any earlier statement and results
 * before creating new ones, so one instance can run successive queries but never holds two open
 * result sets. Callers loop on next() and read columns through the typed getters, which log errors
 * through the Database and return an empty string, zero, false or null. try-with-resources
 * releases the statement, while the Database stays open except after a query timeout.
 */
package app.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLTimeoutException;
import java.sql.Statement;

public class QueryResult implements AutoCloseable {

    /**
     * Supplies statements and receives logged exceptions; this class closes it only when a query
     * times out.
     */
    private Database connection = null;

    /**
     * Kept alongside rs so close() can release the statement together with its results.
     */
    private Statement currentStatement = null;

    /**
     * Null until a query succeeds, and null again after close(), a failed query or a failed
     * next().
     */
    public ResultSet rs = null;

    public QueryResult(Database c) {
        connection = c;
    }

    /**
     * Passing null parameters selects the plain Statement path in the two-argument overload.
     */
    public boolean executeQuery(String sql) {
        return executeQuery(sql, null);
    }

    /**
     * Returns true once a result set is obtained and false after any failure, in which case rs is
     * null.
     */
    public boolean executeQuery(String sql, Object[] parms) {

        // Releases the prior query first so repeated calls on one instance do not leave statements
        // open.
        close();
        try {
            currentStatement = connection.createStatement(sql, parms);
            // With parameters, createStatement must return a PreparedStatement already bound to
            // sql, so the no-argument executeQuery is used; otherwise sql is passed to
            // executeQuery directly.
            if (parms != null) {
                rs = ((PreparedStatement) currentStatement).executeQuery();
                return true;
            }
            rs = currentStatement.executeQuery(sql);
            return true;
        } catch (SQLTimeoutException ste) {
            // a timed-out query also drops the underlying connection
            close();
            connection.close();
            
        } catch (Exception e) {
            // Other failures are logged and leave the Database open.
            connection.logException(e);
            close();
        }
        return false;
    }

    /**
     * Can be called repeatedly or before any query; each field is set to null even when closing it
     * throws.
     */
    @Override
    public void close() {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
            }
            rs = null;
        }
        try {
            if (currentStatement != null) {
                currentStatement.close();
                currentStatement = null;
            }
        } catch (Exception e) {
            currentStatement = null;
        }
    }

    /**
     * Any exception, including the NullPointerException from a null rs before a query, closes
     * everything and reads as the end of the results.
     */
    public boolean next() {
        try {
            return rs.next();
        } catch (Exception e) {
            close();
            return false;
        }
    }

    /**
     * SQL NULL and read errors both yield an empty string; only errors are logged.
     */
    public String getString(String columnName) {
        String result = "";
        try {
            result = rs.getString(columnName);
            if (result == null) result = "";
        } catch (Exception e) {
            connection.logException(e);
        }
        return result;
    }

    /**
     * Same as the name-based form but takes a JDBC column index, which starts at 1.
     */
    public String getString(int index) {
        String result = "";
        try {
            result = rs.getString(index);
            if (result == null) result = "";
        } catch (Exception e) {
            connection.logException(e);
        }
        return result;
    }

    /**
     * Returns 0 both for SQL NULL, as JDBC getInt does, and for logged errors; the numeric and
     * boolean getters below follow the same pattern.
     */
    public int getInt(String columnName) {
        int temp = 0;
        try {
            temp = rs.getInt(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }
        return temp;
    }

    public int getInt(int index) {
        int temp = 0;
        try {
            temp = rs.getInt(index);
        } catch (Exception e) {
            connection.logException(e);
        }
        return temp;
    }

    public long getLong(String columnName) {
        long temp = 0;
        try {
            temp = rs.getLong(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public long getLong(int index) {
        long temp = 0;
        try {
            temp = rs.getLong(index);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public float getFloat(String columnName) {
        float temp = 0;
        try {
            temp = rs.getFloat(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public float getFloat(int index) {
        float temp = 0;
        try {
            temp = rs.getFloat(index);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public double getDouble(String columnName) {
        double temp = 0;
        try {
            temp = rs.getDouble(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public double getDouble(int index) {
        double temp = 0;
        try {
            temp = rs.getDouble(index);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public boolean getBoolean(String columnName) {
        boolean temp = false;
        try {
            temp = rs.getBoolean(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public boolean getBoolean(int index) {
        boolean temp = false;
        try {
            temp = rs.getBoolean(index);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    /**
     * Unlike getString, returns null for SQL NULL and on error.
     */
    public Object getObject(String columnName) {
        Object temp = null;
        try {
            temp = rs.getObject(columnName);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    public Object getObject(int index) {
        Object temp = null;
        try {
            temp = rs.getObject(index);
        } catch (Exception e) {
            connection.logException(e);
        }

        return temp;
    }

    /**
     * Works on the converted string, so a NULL column reaches TextUtils.isKeywordOrBlank as empty
     * text.
     */
    public boolean isColumnNull(String columnName) {
        String temp = getString(columnName);
        return TextUtils.isKeywordOrBlank((Object) temp);
    }

    /**
     * Reads the column as an int, 0 on NULL or error, and converts it with TextUtils.intToBool.
     */
    public boolean isColumnFlagSet(String columnName) {
        int temp = getInt(columnName);
        return TextUtils.intToBool(temp);
    }
}
