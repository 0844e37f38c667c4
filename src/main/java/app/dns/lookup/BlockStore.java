package app.dns.lookup;

import java.util.ArrayList;
import java.util.List;

import app.db.FileUtils;
import app.db.TextUtils;
import nxd.config.Config;

/** Keyword block rows kept in the block file of the data folder, one "category,domain,words" a line. */
public class BlockStore {

    public static List<String[]> getAll() {
        List<String[]> rows = new ArrayList<>();
        for (String line : FileUtils.readLines(Config.blockFilePath, "UTF-8")) {
            String[] cols = TextUtils.trimAll(line.split(",", 3));
            if (cols.length == 3) {
                rows.add(cols);
            }
        }
        return rows;
    }
}
