/*
 * Database-backed tests of the nxd.dao validators and DAOs. Rows are inserted through the Database
 * that DaoUtil configures, and the static ParamTest checks are then run against those rows. DAO
 * round trips go through export and import files under the Config paths. The tests depend on the
 * database and directories those settings point to.
 */
package nxd.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.db.Database;
import app.db.FileUtils;
import nxd.config.Config;

class DaoTest {

    @Test
    void duplicateChecksFindInsertedRows() {
        // try-with-resources closes this connection before the checks below run.
        try (Database db = DaoUtil.getDbConfig()) {
            db.executeUpdate("insert into classifier_ruleset(target, keyword, points, category_id) values(?, ?, ?, ?)", new Object[] { "url", "dup-rule", 5, 7 });
            db.executeUpdate("insert into policy(name, op_id) values(?, ?)", new Object[] { "Guest", 3 });
        }
        // The duplicate check matches target, keyword and category together, so the same keyword
        // under category 8 is not a duplicate.
        assertTrue(ParamTest.isDupClassificationRule("url", "dup-rule", 7));
        assertFalse(ParamTest.isDupClassificationRule("url", "dup-rule", 8));
        // "Guest" was inserted and "guest" is found, so the name is matched ignoring case, while
        // the op id must still match exactly.
        assertTrue(ParamTest.isDupPolicy("guest", 3));
        assertFalse(ParamTest.isDupPolicy("guest", 4));
        // This expects an "admin" row to exist already in the configured database, since the test
        // inserts none.
        assertTrue(ParamTest.isDupSubAdmin("admin"));
        assertFalse(ParamTest.isDupUser("nobody-here"));
    }

    @Test
    void classificationRuleRules() {
        assertTrue(ParamTest.isValidClassificationRule("ab"));
        // Empty alternatives, escapes, quantifiers and unbalanced parentheses are all rejected,
        // and only the plain "ab" pattern passes.
        assertFalse(ParamTest.isValidClassificationRule("a||b"));
        assertFalse(ParamTest.isValidClassificationRule("(a|)"));
        assertFalse(ParamTest.isValidClassificationRule("\\."));
        assertFalse(ParamTest.isValidClassificationRule("a*"));
        assertFalse(ParamTest.isValidClassificationRule("(ab"));
    }

    @Test
    void inputChecks() {
        assertTrue(ParamTest.isValidNameChar("ok_name-1"));
        assertFalse(ParamTest.isValidNameChar("bad name"));
        assertTrue(ParamTest.isValidToken("abc12345"));
        // Eight characters pass and seven fail at this boundary.
        assertFalse(ParamTest.isValidToken("abc1234"));
        // Tokens starting with "px" are expected to be passed over, and the /99 entry, whose
        // prefix exceeds 32, is returned as the first invalid one; with no other entries the
        // result is empty.
        assertEquals("10.0.0.0/99", ParamTest.findInvalidAllowedIp("px1 10.0.0.0/99"));
        assertEquals("", ParamTest.findInvalidAllowedIp("pxanything"));
        assertFalse(ParamTest.isValidUpstreamDnsServer("a:b:c"));
        assertEquals("Name length must be between 1 and 64.", ParamTest.ERR_NAME_LEN);
    }

    @Test
    void licenceChecksRefuse() {
        assertTrue(ParamTest.hasMaxUserForLicense());
        assertTrue(ParamTest.testMaxLicenseUser());
        assertTrue(ParamTest.testMaxLicenseUser(1));
    }

    @Test
    void searchOptionBuildsTheWhereClause() {
        SearchOption so = new SearchOption();
        // With no keywords the clause is empty; after that, mode 2 builds a like with surrounding
        // % and mode 1 an equality, and the single quote is doubled, so o'k becomes '%o''k%'.
        assertEquals("", so.toSql(12));
        so.addKw("name", "o'k", 2);
        so.addKw("email", "x", 1);
        assertEquals("(name like '%o''k%' or email = 'x')", so.toSql(12));
        // An argument of 12 joins the terms with "or" inside parentheses, while 0 joins them with
        // "and" and no parentheses.
        assertEquals("name like '%o''k%' and email = 'x'", so.toSql(0));
    }

    @Test
    void classifierRulesetDaoRunsWithItsHiddenSql() {
        ClassifierRulesetDao dao = new ClassifierRulesetDao();
        dao.addKw("ab");
        assertEquals(0, dao.selectCount());
        assertTrue(dao.resetHits());
        assertTrue(dao.exportFile("rules-export.txt"));
        // The export is written under Config.exportPath, and the import then reads back that same
        // file.
        assertTrue(new File(Config.exportPath + "rules-export.txt").isFile());
        assertEquals(0, dao.importFile(Config.exportPath + "rules-export.txt", false));
    }

    @Test
    void excludedDaoRunsWithItsHiddenSql() {
        ExcludedDao dao = new ExcludedDao();
        assertEquals(0, dao.selectCount());
        assertTrue(dao.selectList().isEmpty());
        assertNull(dao.selectOne(1));
    }

    @Test
    void jahaslistImportKeepsSystemCategoriesOnly() {
        String file = Config.baseDir + "/jahaslist.txt";
        // Of the four lines only a.test,5 is expected to import: a category of 200, a missing
        // category and a category of 0 are all skipped, which gives 1.
        FileUtils.writeFile(file, "a.test,5\nb.test,200\nc.test\nd.test,0\n");
        assertEquals(1, new JahaslistDao().importFile(file, true));
        assertEquals(1, new JahaslistDao().importFile(file, true), "truncate empties the system categories first");
        try (Database db = DaoUtil.getDbJahaslistMaster()) {
            assertEquals(1, db.queryInt("select count(*) from category_domain where category_id < 100"));
        }
    }
}
