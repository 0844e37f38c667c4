/*
 * Imports domain-category pairs from a text file into category_domain on one connection,
 * optionally clearing the system categories first, and returns how many inserts succeeded.
 */
package nxd.dao;

import app.db.Database;
import app.db.FileUtils;
import app.db.TextUtils;

/** The jahaslist: domains of the system categories (1 to 99), kept in category_domain. */
public class JahaslistDao extends FirstDao {

    // Reads "domain,category" lines; truncate empties the system categories first.
    public int importFile(String file, boolean truncate) {
        int count = 0;
        try (Database db = DaoUtil.getDbJahaslistMaster()) {
            if (truncate) {
                // Only ids below 100 are cleared, so categories of 100 and up survive a truncating
                // import.
                db.executeUpdate("delete from category_domain where category_id < 100");
            }
            for (String line : FileUtils.readLines(file, "UTF-8")) {
                String[] cols = TextUtils.trimAll(line.split(","));
                // A line needs exactly two columns; otherwise the id is 0 and the line is skipped,
                // as is any id outside 1 to 99.
                int categoryId = cols.length == 2 ? TextUtils.toIntOrZero(cols[1]) : 0;
                if (categoryId < 1 || categoryId > 99) {
                    continue;
                }
                if (db.executeUpdate("insert into category_domain(domain, category_id) values(?, ?)", new Object[] { cols[0], categoryId })) {
                    count++;
                }
            }
        }
        logger.info("jahaslist rows imported: {}", count);
        return count;
    }
}
