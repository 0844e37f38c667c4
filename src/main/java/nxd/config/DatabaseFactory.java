package nxd.config;

import java.io.File;

import app.crawl.DebugFlags;
import app.db.Database;
import app.db.TextUtils;

/**
 * Opens the H2 database in file mode under the data folder. The schema is created on connect
 * from schema.sql on the class path.
 */
public class DatabaseFactory {

    private static DatabaseFactory instance = null;

    // The server and the tools (RuleImporter) share the database: the first process to open it
    // serves it to the others (H2's AUTO_SERVER), on this machine only.
    static {
        System.setProperty("h2.bindAddress", "127.0.0.1");
    }

    public static DatabaseFactory getInstance() {
        if (instance == null) {
            instance = new DatabaseFactory();
        }
        return instance;
    }

    // Opens the named database (the default one when the name is empty); null when that fails.
    public static Database open(String name) {
        String file = new File(Config.dbDir + (TextUtils.isEmpty(name) ? "backend" : name)).getAbsolutePath();
        String url = "jdbc:h2:file:" + file + ";AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql';NON_KEYWORDS=USER";
        Database db = new Database(DebugFlags.isVerboseEnabled());
        return db.connect("org.h2.Driver", url, "sa", "") ? db : null;
    }

    public static Database getConnectionFor(String name) {
        return open(name);
    }

    public Database getConnection() {
        return open("");
    }

    public Database openConnection() {
        return open("");
    }
}
