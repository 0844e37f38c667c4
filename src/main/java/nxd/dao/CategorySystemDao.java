/*
 * Serves category records and their domain assignments from a source chosen by the mode value
 * a.a().Q. Modes 4, 5 and 6 read fixed in-memory lists of string arrays, and any other value
 * queries the table named by a.a().R. Domain edits are passed to CategoryCustomDao. Export and
 * import move "domain,category name" text lines, using nxd.d.e to turn category ids into names and
 * back. The license and mode getters call a refresh method on their singleton before reading it.
 */
package nxd.dao;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import nxd.d.q;
import nxd.d.r;
import nxd.d.t;
import nxd.data.CategoryData;
import nxd.data.CategoryDomainData;
import nxd.i.a;
import nxd.i.f;
import nxd.lib.RowSet;
import nxd.lib.b;
import nxd.lib.c;
import nxd.lib.d;
import nxd.lib.e;

public class CategorySystemDao extends FirstDao {

    /**
     * For the three list modes the count is the list size, with no database access; any other mode
     * counts rows in the configured table.
     */
    public int selectCount() {
        int ret = 0;

        if (a.a().Q == 4) {
            ret = r.b().size();
        } else if (a.a().Q == 5) {
            ret = q.c().size();
        } else if (a.a().Q == 6) {
            ret = t.b().size();
        } else {
            b dbConfig = DaoUtil.getDbConfig();

            // The table name is joined into the SQL text from configuration, not bound as a
            // parameter.
            ret = dbConfig.f("select count(*) from " + a.a().R);

            dbConfig.close();
        }

        return ret;
    }

    /**
     * The database path sorts by lower(name) and the list modes keep list order. Unlike selectOne,
     * systemFlag is left unset here.
     */
    public List<CategoryData> selectList() {
        List<CategoryData> listRet = new ArrayList();

        if (a.a().Q == 4) {
            for (String[] tmpZs : r.b()) {
                CategoryData cdt = new CategoryData();
                cdt.id = c.d(tmpZs[0].trim());
                cdt.name = tmpZs[2].trim();
                cdt.description = tmpZs[3].trim();

                listRet.add(cdt);
            }
        } else if (a.a().Q == 5) {
            // Mode 5 rows hold the name at index 1 and the description at index 2. Modes 4 and 6
            // skip index 1 and read indexes 2 and 3.
            for (String[] tmpZs : q.c()) {
                CategoryData cdt = new CategoryData();
                cdt.id = c.d(tmpZs[0].trim());
                cdt.name = tmpZs[1].trim();
                cdt.description = tmpZs[2].trim();

                listRet.add(cdt);
            }
        } else if (a.a().Q == 6) {
            for (String[] tmpZs : t.b()) {
                CategoryData cdt = new CategoryData();
                cdt.id = c.d(tmpZs[0].trim());
                cdt.name = tmpZs[2].trim();
                cdt.description = tmpZs[3].trim();

                listRet.add(cdt);
            }
        } else {
            b dbConfig = DaoUtil.getDbConfig();

            RowSet rs = dbConfig.l("select * from " + a.a().R + " order by lower(name)");
            while (rs.next()) {
                CategoryData cdt = new CategoryData();

                cdt.id = rs.getInt("id");
                cdt.name = rs.getString("name");
                cdt.description = rs.getString("description");

                listRet.add(cdt);
            }
            rs.close();

            dbConfig.close();
        }

        return listRet;
    }

    /**
     * d() is called before Q is read, so the result is whatever d() leaves in Q rather than an
     * earlier value.
     */
    public int getBlacklistType() {
        a cfg = a.a();
        cfg.d();
        return cfg.Q;
    }

    /**
     * Each license check repeats the same steps: c() on the license singleton on every call, then
     * one flag read.
     */
    public boolean hasZveloLicense() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        return lic.k();
    }

    public boolean hasKomodiaLicense() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        return lic.l();
    }

    public boolean hasNetsweeperLicense() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        return lic.n();
    }

    public boolean isTrialLicense() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        return lic.J();
    }

    /**
     * Values outside 3..6 become 5. For example, 2 or 7 is stored as 5, which has no license check
     * and so always succeeds. Modes 3, 4 and 6 need their license and return false before anything
     * is written.
     */
    public boolean updateBlacklistType(int blacklist_type) {
        if (blacklist_type < 3 || blacklist_type > 6) {
            blacklist_type = 5;
        }

        if (blacklist_type == 3 && !hasZveloLicense()) {
            logger.error("CSDuBT, Zvelo license required!");
            return false;
        }
        if (blacklist_type == 4 && !hasKomodiaLicense()) {
            logger.error("CSDuBT, Komodia license required!");
            return false;
        }
        if (blacklist_type == 6 && !hasNetsweeperLicense()) {
            logger.error("CSDuBT, NetSweeper license required!");
            return false;
        }

        // The setting is stored as a string under key "blacklist_type", and cfg.d() then runs so
        // later reads of Q go through it again.
        e.d(f.b, "blacklist_type", blacklist_type + "");

        a cfg = a.a();
        cfg.d();

        return true;
    }

    public String getLicenseEndDate() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        
        String ped = lic.s();
        // When c.a judges the stored value empty, a fixed placeholder is returned. Otherwise the
        // value is reformatted from yyyyMMdd to yyyy-MM-dd.
        if (c.a(ped)) {
            ped = "0000-00-00";
        } else {
            ped = d.b("yyyyMMdd", "yyyy-MM-dd", ped);
        }

        return ped;
    }

    public int getLicenseMaxUser() {
        nxd.g.a lic = nxd.g.a.a();
        lic.c();
        return lic.t();
    }

    /**
     * The name is looked up in the current mode's categories first and then in the custom ones.
     * The id must resolve in one of them, because ct.name is read without a check.
     */
    public boolean addDomain(CategoryDomainData cdd) {
        CategoryData ct = selectOne(cdd.categoryId);
        if (ct == null) {
            ct = new CategoryCustomDao().selectOne(cdd.categoryId);
        }

        return new CategoryCustomDao().addDomain(cdd, ct.name, a.a().Q);
    }

    public boolean deleteDomain(int categoryDomainId) {
        return new CategoryCustomDao().deleteDomain(categoryDomainId);
    }

    /**
     * Only the category's domain rows are removed through the custom DAO. The category record
     * itself is left as it is.
     */
    public boolean delete(int categoryId) {
        return deleteDomainAll(categoryId);
    }

    public boolean deleteDomainAll(int categoryId) {
       return new CategoryCustomDao().deleteDomainAll(categoryId);
    }

    /**
     * The delete covers ids below 100, the same split that export uses (up to 99 and above 99).
     * The table name is then passed to cache.b after the delete.
     */
    public boolean deleteAll() {
        String sql = "delete from category_domain where category_id < 100";

        try (b db = DaoUtil.getDbConfig()) {
            db.b(sql);
        }

        cache.b("category_domain");

        return true;
    }

    /**
     * These three finders scan their list in order and return the first row whose trimmed id
     * matches, flagged as a system category. They return null when nothing matches.
     */
    private CategoryData findBuiltIn4(int itemId) {

        for (String[] tmpZs : r.b()) {
            int itemIdTmp = c.d(tmpZs[0].trim());

            if (itemIdTmp == itemId) {
                CategoryData cdt = new CategoryData();

                cdt.id = itemIdTmp;
                cdt.name = tmpZs[2].trim();
                cdt.description = tmpZs[3].trim();
                cdt.systemFlag = true;

                return cdt;
            }
        }

        return null;
    }

    private CategoryData findBuiltIn5(int itemId) {

        for (String[] tmpZs : q.c()) {
            int itemIdTmp = c.d(tmpZs[0].trim());

            if (itemIdTmp == itemId) {
                CategoryData cdt = new CategoryData();

                cdt.id = itemIdTmp;
                cdt.name = tmpZs[1].trim();
                cdt.description = tmpZs[2].trim();
                cdt.systemFlag = true;

                return cdt;
            }
        }

        return null;
    }

    private CategoryData findBuiltIn6(int itemId) {

        for (String[] tmpZs : t.b()) {
            int itemIdTmp = c.d(tmpZs[0].trim());

            if (itemIdTmp == itemId) {
                CategoryData cdt = new CategoryData();

                cdt.id = itemIdTmp;
                cdt.name = tmpZs[2].trim();
                cdt.description = tmpZs[3].trim();
                cdt.systemFlag = true;

                return cdt;
            }
        }

        return null;
    }

    /**
     * Reads the current row without advancing it. selectOne calls it on the RowSet that m returns,
     * without calling next().
     */
    private CategoryData mapRow(RowSet rs) {
        CategoryData cdt = new CategoryData();

        cdt.id = rs.getInt("id");
        cdt.name = rs.getString("name");
        cdt.description = rs.getString("description");

        return cdt;
    }

    public CategoryData selectOne(int id) {
        CategoryData cdt = null;

        if (a.a().Q == 4) {
            cdt = findBuiltIn4(id);
        } else if (a.a().Q == 5) {
            cdt = findBuiltIn5(id);
        } else if (a.a().Q == 6) {
            cdt = findBuiltIn6(id);
        } else {
            b dbConfig = DaoUtil.getDbConfig();

            RowSet rs = dbConfig.m("select * from " + a.a().R + " where id = ?", new Object[]{
                id});
            // A null result from m leaves cdt null, so callers such as addDomain fall back to
            // another lookup.
            if (rs != null) {
                cdt = mapRow(rs);

                rs.close();
            }
            dbConfig.close();
        }

        return cdt;
    }

    /**
     * Exports the default range, which is category ids up to 99.
     */
    public boolean exportFile(String exportFile) {
        return exportFile(exportFile, true);
    }

    public boolean exportFile(String exportFile, boolean isDefault) {
        nxd.d.e cdc = nxd.d.e.a();

        // The file is written under the directory f.l, and an existing file with that name is
        // overwritten.
        String fileName = f.l + "/" + exportFile;

        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {

            String sql = "select * from category_domain where category_id <= 99 order by category_id";
            // Passing false selects the custom range above 99, so the two calls together cover
            // every category id.
            if (!isDefault) {
                sql = "select * from category_domain where category_id >99 order by category_id";
            }

            try (b db = DaoUtil.getDbConfig()) {
                try (RowSet rs = db.l(sql)) {
                    int dataNoCount = 0;
                    while (rs.next()) {
                        String domain = rs.getString("domain");
                        int catId = rs.getInt("category_id");

                        // Each category id is turned into a name, so the file holds names, which
                        // importFile turns back into ids.
                        String catName = cdc.a(catId);

                        // A newline is written before every line except the first, so the file
                        // ends without a trailing newline.
                        if (dataNoCount++ > 0) {
                            bw.write("\n");
                        }

                        // domain,category name
                        bw.write(domain);
                        bw.write(",");
                        bw.write(catName);

                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while opening the file, gives false. Lines
            // already written stay in the file.
            return false;
        }

        return true;
    }

    /**
     * Returns the number of rows inserted or updated. dataNoCount counts every line read,
     * including skipped ones.
     */
    public int importFile(String importFile) {
        nxd.d.e cdc = nxd.d.e.a();

        int dataCount = 0;
        int dataNoCount = 0;

        b db = DaoUtil.getDbConfig();
        String sqlCheck = "select count(*) from category_domain where domain = ?";
        String sql1 = "insert into category_domain(domain, category_id) values(?, ?)";
        String sql2 = "update category_domain set category_id = ? where domain = ?";

        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(importFile), "UTF-8"))) {
            String line = null;
            while ((line = br.readLine()) != null) {

                dataNoCount++;

                // reconnect periodically during large imports
                if (dataNoCount % 20000 == 0) {
                    if (db != null) {
                        db.close();
                    }
                    db = null;
                    
                    c.b(500);

                    db = DaoUtil.getDbConfig();
                }

                if (dataNoCount > 0 && dataNoCount % 1000 == 0) {
                    logger.info("CSD_iF, Processsing = {}", dataNoCount);
                }

                // each line: domain,category name
                String[] tmpZs = line.split(",");
                if (tmpZs.length != 2) {
                    continue;
                }

                String domain = tmpZs[0];
                // A result of 0 marks a name that nxd.d.e does not map to an id.
                int catId = cdc.b(tmpZs[1]);
                if (catId == 0) {
                    // unknown category
                    continue;
                }

                // if already exists?
                int dataNoCount2 = db.f(sqlCheck, new Object[]{domain});
                if (dataNoCount2 > 0) {
                    db.b(sql2, new Object[]{catId, domain});
                } else {
                    db.b(sql1, new Object[]{domain, catId});
                }

                dataCount++;

            }
        } catch (Exception e) {
            // An exception ends the loop. Rows already written stay, and the count reached so far
            // is returned.
            logger.error("CSD_iF, {}", e.toString());
        }

        // The current connection is closed once here, whether the loop finished or failed.
        if (db != null) {
            db.close();
        }

        if (dataNoCount > 0) {
            logger.info("CSD_iF, Processed data = {}", dataNoCount);
        }

        return dataCount;
    }
    
}
