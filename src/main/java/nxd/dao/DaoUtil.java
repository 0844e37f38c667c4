package nxd.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import app.db.Database;
import app.db.QueryResult;
import nxd.config.DatabaseFactory;

/** Database handles and shared lookups of the DAOs. */
public class DaoUtil {

    // the DAOs branch on these; both are non-zero in normal running
    private static int mode = 1;
    private static int state = 1;

    public static Database getDbConfig() {
        return DatabaseFactory.open("");
    }

    // The jahaslist tables live in the same database.
    public static Database getDbJahaslistMaster() {
        return DatabaseFactory.open("");
    }

    public static int getMode() {
        return mode;
    }

    public static int getState() {
        return state;
    }

    // System categories, id to name.
    public static Map<Integer, String> getJahasCategoryMap() {
        Map<Integer, String> map = new LinkedHashMap<>();
        try (Database db = getDbConfig(); QueryResult rs = db.openQuery("select id, name from category_system order by id")) {
            while (rs.next()) {
                map.put(rs.getInt(1), rs.getString(2));
            }
        }
        return map;
    }

    // There is no licence here, so the user limit always counts as reached.
    public static boolean hasMaxUserForLicense() {
        return true;
    }

    public static boolean checkMaxUserForLicense(int opId) {
        return true;
    }
}
