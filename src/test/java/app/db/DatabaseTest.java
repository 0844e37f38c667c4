/*
 * Runs Database against the database of the settings, checking that written rows read back through
 * each query helper and that errors come back as null, empty, false or zero rather than
 * exceptions, except for executeUpdateOrFail.
 */
package app.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import nxd.dao.DaoUtil;

class DatabaseTest {

    @Test
    void queriesReadRowsTheTestWrote() {
        try (Database db = DaoUtil.getDbConfig()) {
            // Removing leftovers first keeps the count at 1 when the test runs again.
            db.executeUpdate("delete from zone_file where domain = ?", new Object[] { "db.test" });
            assertTrue(db.executeUpdate("insert into zone_file(domain) values(?)", new Object[] { "db.test" }));
            assertEquals(1, db.queryInt("select count(*) from zone_file where domain = ?", new Object[] { "db.test" }));
            assertEquals("db.test", db.queryString("select domain from zone_file where domain = ?", new Object[] { "db.test" }));
            try (QueryResult rs = db.query("select domain, id from zone_file where domain = ?", new Object[] { "db.test" })) {
                // query returns its result already on the first row, whereas openQuery below needs
                // next().
                assertEquals("db.test", rs.getString("domain"));
                assertTrue(rs.getInt(2) > 0);
            }
            int rows = 0;
            try (QueryResult rs = db.openQuery("select domain from zone_file where domain = 'db.test'")) {
                while (rs.next()) {
                    rows++;
                }
            }
            assertEquals(1, rows);
        }
    }

    @Test
    void isConnectedIsFalseWithoutAConnection() {
        assertFalse(new Database().isConnected());
    }

    @Test
    void errorsGiveEmptyResultsInsteadOfThrowing() {
        try (Database db = DaoUtil.getDbConfig()) {
            // A query that matches no rows gives null, not an empty result.
            assertNull(db.query("select domain from zone_file where domain = ?", new Object[] { "no.such.row" }));
            assertEquals("", db.queryString("select domain from zone_file where domain = ?", new Object[] { "no.such.row" }));
            assertFalse(db.executeUpdate("insert into no_such_table values(1)"));
            assertEquals(0, db.queryInt("select broken from"));
            assertThrows(Exception.class, () -> db.executeUpdateOrFail("delete from no_such_table"));
            // The try-with-resources then closes a Database whose connection is already gone.
            assertNull(db.connection, "a failed executeUpdateOrFail closes the connection");
        }
    }
}
