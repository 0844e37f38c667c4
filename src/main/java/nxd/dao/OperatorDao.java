/*
 * Manages operator accounts in the config database. Reads turn an operator row into OperatorData
 * and add live usage counts plus the alert-category flags. selectCount and selectList page through
 * operators using the searchOption, limit and page inherited from FirstDao. insert provisions
 * traffic tables, the operator row, a default policy, a default user, free-times and the proxy and
 * block setups; update, updateOperatorName and delete change or remove the operator and the rows
 * it owns. Most methods open their own connection through DaoUtil and close it before returning,
 * and writes invalidate the "operator" cache entry.
 */
package nxd.dao;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import nxd.data.CategoryData;
import nxd.data.FreeTimeData;
import nxd.data.OperatorData;
import nxd.data.PolicyData;
import nxd.data.SignupRequestData;
import nxd.data.UserData;
import nxd.lib.RowSet;
import nxd.lib.b;
import nxd.lib.c;
import nxd.lib.d;
import nxd.lib.f;
import nxd.n.l;

import org.apache.commons.codec.digest.DigestUtils;

public class OperatorDao extends FirstDao {

    /**
     * Read only by isOperatorPw; it stays 0 when the no-argument constructor is used. Methods that
     * take an opId parameter shadow this field.
     */
    private int opId = 0;

    public OperatorDao() {
    }

    public OperatorDao(int opId) {
        this.opId = opId;
    }

    /**
     * Only the first keyword takes effect: once any search option exists, later calls return
     * early. The keyword is matched against name, description and email, and whereClause renders
     * it.
     */
    public void addKw(String kw) {
        if (searchOption.size() > 0) {
            return;
        }

        this.searchOption.addKw("name", kw, 2);
        this.searchOption.addKw("description", kw, 2);
        this.searchOption.addKw("email", kw, 2);
    }

    /**
     * Build SQL where clause to be used in paging.
     */
    private String whereClause() {
        // When c.a accepts the rendered option, an empty string is returned, so selectCount and
        // selectList cover every operator.
        String option = this.searchOption.toSql(12);
        if (c.a(option)) {
            return "";
        }

        return " where " + option;
    }

    /**
     * Uses the same whereClause as selectList, so the total matches the filtered pages.
     */
    public int selectCount() {
        String where_clause = whereClause();
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) from operator" + where_clause);
        
        db.close();
        return cnt;
    }

    /**
     * The flag columns hold the text 'TRUE' or 'FALSE', so they are compared as string literals.
     */
    public int selectTrialCount() {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) from operator where trial_flag = 'TRUE'");
        
        db.close();
        return cnt;
    }

    public int selectSuspendedCount() {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) from operator where stop_flag = 'TRUE'");
        
        db.close();
        return cnt;
    }

    /**
     * Maps the current row of rs. It also runs five count queries and loads both category lists
     * for each operator, so selectList pays these extra queries once per row.
     */
    private OperatorData toOperatorData(RowSet rs) {
        OperatorData o = new OperatorData();

        o.id = rs.getInt("id");
        o.name = rs.getString("name");
        o.passwd = rs.getString("passwd");
        o.description = rs.getString("description");
        o.email = rs.getString("email");
        o.alertPeriod = rs.getInt("alert_period");
        o.stopFlag = rs.str2bool("stop_flag");

        o.maxUser = rs.getInt("max_user");
        o.maxUserIp = rs.getInt("max_user_ip");
        o.maxPolicy = rs.getInt("max_policy");
        o.maxWhitelist = rs.getInt("max_whitelist");
        o.maxFreeTime = rs.getInt("max_free_time");
        o.type = rs.getInt("type");

        // count
        o.userCnt = this.countUsers(o.id);
        // Each count opens and closes its own connection while rs stays open.
        o.userIpCnt = this.countUserIps(o.id);
        o.policyCnt = this.countPolicies(o.id);
        o.whitelistCnt = this.countWhitelists(o.id);
        o.freeTimeCnt = this.countFreeTimes(o.id);

        o.expDate = rs.getString("exp_date");
        o.ctime = rs.getString("ctime");
        o.trialFlag = rs.str2bool("trial_flag");

        // alarm
        o.recvAlertAdminBlock = rs.str2bool("recv_alert_admin_block");
        o.recvAlertCategoryBlock = rs.str2bool("recv_alert_category_block");
        o.recvAlertUnclassified = rs.str2bool("recv_alert_unclassified");
        o.recvAlertBlockTime = rs.str2bool("recv_alert_block_time");
        o.recvAlertSystemBlock = rs.str2bool("recv_alert_system_block");
        o.recvAlertOtherReasons = rs.str2bool("recv_alert_other_reasons");
        o.alertCategory = rs.getString("alert_category");

        boolean allCategory = false;
        // alert_category must not be null, because equals is called on it; the value "ALL" checks
        // every category.
        if (o.alertCategory.equals("ALL")) {
            allCategory = true;
        }

        // bs is tested by category id: a category is checked when its id's bit is set in bs or
        // when allCategory is true.
        BitSet bs = c.c(o.alertCategory);
        // System categories come first, then custom ones are appended, and checkFlag is set on
        // this combined list.
        o.alertCategoryList = new CategorySystemDao().selectList(); // List<CategoryData>
        o.alertCategoryList.addAll(new CategoryCustomDao().selectList()); // List<CategoryData>
        // The loop variable c shadows the class c inside this loop.
        for (CategoryData c : o.alertCategoryList) {
            if (allCategory || bs.get(c.id)) {
                c.checkFlag = true;
            }
        }

        return o;
    }

    /**
     * Despite its name, where holds a complete select statement. A null row set yields null, and
     * the connection is closed on both paths.
     */
    private OperatorData selectOneBy(String where, Object[] args) {
        b db = DaoUtil.getDbConfig();
        RowSet rs = db.m(where, args);
        if (rs == null) {
            db.close();
            return null;
        }

        OperatorData o = toOperatorData(rs);
        rs.close();
        db.close();

        return o;
    }

    public OperatorData selectOne(int opId) {
        String where = "select * from operator where id = ?";
        Object[] args = {opId};
        return selectOneBy(where, args);
    }

	public static boolean hasMaxUserForOperator(int opId) {
		// Loading the full operator runs every count and category query, not just the user count.
		OperatorData opData = new OperatorDao().selectOne(opId);
		// An unknown operator reports the limit as not reached.
		if (opData == null)
			return false;

		// Reached at equality: userCnt 10 with maxUser 10 gives true.
		return (opData.userCnt >= opData.maxUser);
	}

	/**
	 * Same rule as hasMaxUserForOperator, applied to user-ip mappings. A maxUserIp of 0 reports
	 * the limit as reached even when there are no mappings.
	 */
	public static boolean hasMaxUserIpForOperator(int opId) {
		OperatorData opData = new OperatorDao().selectOne(opId);
		if (opData == null)
			return false;

		return (opData.userIpCnt >= opData.maxUserIp);
	}

	/**
	 * Limit reached at equality: policyCnt 3 with maxPolicy 3 returns true.
	 */
	public static boolean hasMaxPolicyForOperator(int opId) {
		OperatorData opData = new OperatorDao().selectOne(opId);
		if (opData == null)
			return false;

		return (opData.policyCnt >= opData.maxPolicy);
	}

	/**
	 * Compares the whitelist rows counted by countWhitelists, which includes system rows, with
	 * maxWhitelist.
	 */
	public static boolean hasMaxWhitelistForOperator(int opId) {
		OperatorData opData = new OperatorDao().selectOne(opId);
		if (opData == null)
			return false;

		return (opData.whitelistCnt >= opData.maxWhitelist);
	}

	/**
	 * Returns false for an unknown operator, as the other limit checks do.
	 */
	public static boolean hasMaxFreeTimeForOperator(int opId) {
		OperatorData opData = new OperatorDao().selectOne(opId);
		if (opData == null)
			return false;

		return (opData.freeTimeCnt >= opData.maxFreeTime);
	}

    /**
     * Returns null when no operator has this name, through selectOneBy.
     */
    public OperatorData selectOneByName(String name) {
        String where = "select * from operator where name = ?";
        Object[] args = {name};
        return selectOneBy(where, args);
    }

    /**
     * Counts users registered to an operator.
     */
    private int countUsers(int opId) {
        b db = DaoUtil.getDbConfig();
        // The opId is bound as a parameter. The other count helpers follow the same pattern
        // against their own tables.
        int cnt = db.f("select count(*) cnt from user where op_id = ?", new Object[]{opId});
        
        db.close();
        return cnt;
    }

    /**
     * Counts user-ip mappings registered to an operator.
     */
    private int countUserIps(int opId) {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) cnt from user_ip where op_id = ?", new Object[]{opId});
        
        db.close();
        return cnt;
    }

    /**
     * Counts policies registered to an operator.
     */
    private int countPolicies(int opId) {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) cnt from policy where op_id = ?", new Object[]{opId});
        
        db.close();
        return cnt;
    }

    /**
     * Counts whitelists registered to an operator.
     */
    private int countWhitelists(int opId) {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) cnt from whitelist where op_id = ?", new Object[]{opId});
        
        db.close();
        return cnt;
    }

    /**
     * Counts free-times registered to an operator.
     */
    private int countFreeTimes(int opId) {
        b db = DaoUtil.getDbConfig();
        int cnt = db.f("select count(*) cnt from free_time where op_id = ?", new Object[]{opId});
        
        db.close();
        return cnt;
    }

    /**
     * Returns total user/policy/whitelist/free-time counts.
     */
    public OperatorData selectSum() {
        // Totals across all operators rather than a single one. Fields not set here keep
        // OperatorData's defaults, and all queries share one connection.
        b db = DaoUtil.getDbConfig();
        OperatorData o = new OperatorData();

        o.userCnt = db.f("select count(*) from user");
        o.maxUser = db.f("select sum(max_user) from operator");
        // maxUserActive sums only operators that are not stopped, and maxUserTrial only trial
        // operators.
        o.maxUserActive = db.f("select sum(max_user) from operator where stop_flag = 'FALSE'");
        o.maxUserTrial = db.f("select sum(max_user) from operator where trial_flag = 'TRUE'");

        o.userIpCnt = db.f("select count(*) from user_ip");
        o.maxUserIp = db.f("select sum(max_user_ip) from operator");
        // The policy with id 1 is left out of the total.
        o.policyCnt = db.f("select count(*) from policy where id > 1");
        o.maxPolicy = db.f("select sum(max_policy) from operator");
        // Only non-system whitelist rows are counted here, unlike countWhitelists, which counts
        // all of an operator's rows.
        o.whitelistCnt = db.f("select count(*) from whitelist where system_flag = 'FALSE'");
        o.maxWhitelist = db.f("select sum(max_whitelist) from operator");
        o.freeTimeCnt = db.f("select count(*) from free_time");
        o.maxFreeTime = db.f("select sum(max_free_time) from operator");

        db.close();
        return o;
    }

    public List<OperatorData> selectList() {
        String limitStr;

        String where_clause = whereClause();
        // offset and this.limit fill a "limit offset, count" clause: offset rows are skipped, then
        // at most this.limit rows are returned.
        int offset = c.a(this.limit, this.page);

        List<OperatorData> list = new ArrayList<>();

        String sql = "select * from operator" + where_clause;
        // Ordering by lower(name) sorts case-insensitively and gives a fixed order across pages.
        limitStr = String.format(" order by lower(name) limit %s, %s",
                offset, this.limit);
        sql += limitStr;

        b db = DaoUtil.getDbConfig();
        RowSet rs = db.l(sql);
        while (rs.next()) {
            OperatorData o = toOperatorData(rs);
            list.add(o);
        }

        rs.close();
        db.close();

        return list;
    }

    /**
     * Drops the two tables whose names nxd.i.c derives from the operator name. Errors are only
     * logged, so delete carries on, and try-with-resources closes tdb.
     */
    private void dropTrafficTables(String name) {
        try (b tdb = DaoUtil.getDbTraffic()) {
            String tableTraffic = nxd.i.c.f(name);
            String tableStampBlock = nxd.i.c.g(name);
            tdb.b("drop table if exists " + tableTraffic);
            tdb.b("drop table if exists " + tableStampBlock);
        } catch (Exception ex) {
            logger.error("OperatorDao.deleteOpTrafficTables, DB error!");
        }

    }

    /**
     * Deletes the operator's child rows, its traffic tables and then the operator row, all on one
     * connection. On an exception, any deletes already run stay in place and false is returned.
     * The cache is invalidated only after deleteOrphan also succeeds.
     */
    public boolean delete(int opId) {
        b db = DaoUtil.getDbConfig();

        try {
            // delete resources used by an operator
            db.b("delete from user where op_id = ?", new Object[]{opId});
            db.b("delete from user_ip where op_id = ?", new Object[]{opId});
            db.b("delete from policy where op_id = ?", new Object[]{opId});
            db.b("delete from whitelist where op_id = ?", new Object[]{opId});
            db.b("delete from free_time where op_id = ?", new Object[]{opId});
            db.b("delete from policy_application where op_id = ?", new Object[]{opId});
            db.b("delete from policy_proxy where op_id = ?", new Object[]{opId});

            // The name must be read before the next line deletes the operator row; in the other
            // order the lookup would find no row.
            dropTrafficTables(db.e("select name from operator where id = ?", new Object[]{opId}));
            db.b("delete from operator where id = ?", new Object[]{opId});
        } catch (Exception e) {
            logger.error("DB error!");
            return false;
        } finally {
            db.close();
        }

        // Runs after the connection above is closed; a failure here returns false, and the caches
        // are not invalidated.
        if (!nxd.dao.DaoUtil.deleteOrphan()) {
            logger.error("DB error!");
            return false;
        }

        cache.b("operator");
        cache.b("user");

        return true;
    }

    /**
     * Validates operator data when updating or creating a new operator.
     * called from validateNewOperator and validateUpdate.
     * @param o
     * @return
     * YES pass validation, NO otherwise.
     */
    private boolean validatePasswdAndEmail(final OperatorData o) {
        if (!c.a(o.passwd)
                && !c.g(o.passwd)) { // not a sha1
            if (!ParamTest.isValidPasswdLen(o.passwd)) {
                logger.error("ODcP, {}", ParamTest.ERR_PASSWD_LEN);
                return false;
            }

            if (!ParamTest.isValidPasswdChar(o.passwd)) {
                logger.error("ODcP, {}", "Only ASCII character allowed in password.");
                return false;
            }
        }
        
        // An email is checked only when alerts are on. An alertPeriod of 0 or less skips the
        // check, so an empty email then passes.
        if (o.alertPeriod > 0) {
            if (!f.g(o.email)) {
                logger.error("ODcP, Not a valid email!");
                return false;
            }
        }

        return true;
    }

    /**
     * Checks run in this order: password and email, license user limit, name length, name
     * characters, duplicate name, admin name. The first failure logs and returns false.
     */
    private boolean validateNewOperator(final OperatorData o) {
        if (!validatePasswdAndEmail(o)) {
            return false;
        }

        // A true result for the requested maxUser counts as a license violation and rejects the
        // new operator.
        if (DaoUtil.checkMaxUserForLicense(o.maxUser)) {
            logger.error("ODcPI, Too many users license violation!");
            return false;
        }

        if (!ParamTest.isValidNameLen(o.name)) {
            logger.error("ODcPI, {}", ParamTest.ERR_NAME_LEN);
            return false;
        }

        if (!ParamTest.isValidUsernameChar(o.name)) {
            logger.error("ODcPI, {}", "Only alphabet, number, [.@-_] allowed in username.");
            return false;
        }

        if (ParamTest.isDupOperator(o.name)) {
            logger.error("ODcPI, Operator alerady exists!");
            return false;
        }

        if (ParamTest.isSameNameAsAdmin(o.name)) {
            logger.error("ODcPI, Operator name can't be same as admin!");
            return false;
        }

        return true;
    }

    public boolean isOpTrialLicenseExpired(int opId) {
        return nxd.dao.DaoUtil.isOpTrialLicenseExpired(opId);
    }

    /**
     * New limits must not fall below current usage: maxUser 5 with 7 users fails, while 7 with 7
     * passes. The original operator must exist, since its counts are read without a null check.
     */
    private boolean validateUpdate(final OperatorData o) {
        OperatorData original = selectOne(o.id);

        if (o.trialFlag) {
            // Checked only when the submitted trialFlag is true; turning trial off skips the
            // expiry check.
            if (isOpTrialLicenseExpired(o.id)) {
                logger.error("ODcPU, Trial license has already expired!");
                return false;
            }
        }

        // check current usage and disallows if violation is found
        if (o.maxUser < original.userCnt) {
            logger.error("ODcPU, Max user already reached!");
            return false;
        }

        if (o.maxUserIp < original.userIpCnt) {
            logger.error("ODcPU, Max user IP already reached!");
            return false;
        }

        if (o.maxPolicy < original.policyCnt) {
            logger.error("ODcPU, Max policy already reached!");
            return false;
        }

        if (o.maxWhitelist < original.whitelistCnt) {
            logger.error("ODcPU, Max whitelist already reached!");
            return false;
        }

        if (o.maxFreeTime < original.freeTimeCnt) {
            logger.error("ODcPU, Max free-time already reached!");
            return false;
        }

        // Password and email are checked last, after all the limit checks have passed.
        return validatePasswdAndEmail(o);
    }

    /**
     * Undoes a partial insert by removing the free_time, user and policy rows and then the
     * operator row. Children go first so that no rows are left pointing at a missing operator.
     */
    private void rollbackOperator(int opId) {
        b db = DaoUtil.getDbConfig();

        db.b("delete from free_time where op_id = " + opId);
        db.b("delete from user where op_id = " + opId);
        db.b("delete from policy where op_id = " + opId);
        db.b("delete from operator where id = " + opId);

        db.close();
    }

    /**
     * Inserts an operator account together with its default policy, user and free-times.
     * @param o
     * @return
     */
    public boolean insert(OperatorData o) {
        o.sanitize();

        if (!validateNewOperator(o)) {
            return false;
        }

        // encrypts password
        if (!c.g(o.passwd)) {
            // DigestUtils.shaHex stores the SHA-1 hex digest in place of the plain password.
            o.passwd = DigestUtils.shaHex(o.passwd);
        }

        // create traffic tables
        try (b tdb = DaoUtil.getDbTraffic()) {
            // If table creation fails, the method returns before any config rows are written.
            if (!tdb.d(nxd.i.c.h(o.name))) {
                logger.error("Couldn't create traffic data tables for {}!", o.name);
                return false;
            }
        }

        b db = DaoUtil.getDbConfig();

        // The stored trial flag comes from license_policy, not from o.trialFlag.
        boolean trialFlag = db.n("select use_trial_period from license_policy");

        // create an operator account
        String sql = "insert into operator(name, description, passwd, email, alert_period";
        sql += ", max_user, max_user_ip, max_policy, max_whitelist, max_free_time, type, exp_date, trial_flag)";
        sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        Object[] args = {o.name, o.description, o.passwd, o.email, o.alertPeriod, o.maxUser, o.maxUserIp, o.maxPolicy, o.maxWhitelist, o.maxFreeTime, o.type, o.expDate, c.d(trialFlag)};
        if (!db.d(sql, args)) {
            logger.error("Couldn't create an operator account for {}!", o.name);
            return false;
        }

        // invalidate cache
        cache.b("operator");

        // Reloads by name to get the id the database assigned, which every child DAO below needs.
        OperatorData newOperator = selectOneByName(o.name);

        // create a default policy for a newly added operator
        PolicyDao policyDao = new PolicyDao(newOperator.id);
        PolicyData newPolicy = new PolicyData();
        newPolicy.name = newOperator.name;
        newPolicy.description = "Default policy for " + newOperator.name;
        newPolicy.systemFlag = true;
        if (!policyDao.insert(newPolicy)) {
            rollbackOperator(newOperator.id);
            return false;
        }

        // Reloaded so that newPolicy.id is available for the default user.
        newPolicy = policyDao.selectOneByName(newPolicy.name);

        // create a user assoicated with the above policy
        UserDao uDao = new UserDao(newOperator.id);
        UserData newUser = new UserData();
        newUser.name = newOperator.name;
        newUser.description = "Default user for " + newOperator.name;
        newUser.policyId = newPolicy.id;
        newUser.ftPolicyId = newPolicy.id; // same as the default policy
        newUser.systemFlag = true;
        if (!uDao.insert(newUser)) {
            rollbackOperator(newOperator.id);
            return false;
        }

        // create free-times (lunch, etc)
        FreeTimeDao ftDao = new FreeTimeDao(newOperator.id);
        FreeTimeData ft1 = new FreeTimeData();
        // Times are four-digit strings; ft2 runs from 1800 to 0900, so its end comes before its
        // start.
        ft1.stime = "1300";
        ft1.etime = "1400";
        ft1.wdayArr = new String[]{"2", "3", "4", "5", "6"};
        ft1.description = "Lunch time";
        if (!ftDao.insert(ft1)) {
            rollbackOperator(newOperator.id);
            return false;
        }
        FreeTimeData ft2 = new FreeTimeData();
        ft2.stime = "1800";
        ft2.etime = "0900";
        ft2.wdayArr = new String[]{"2", "3", "4", "5", "6"};
        ft2.description = "Closed";
        if (!ftDao.insert(ft2)) {
            rollbackOperator(newOperator.id);
            return false;
        }
        FreeTimeData ft3 = new FreeTimeData();
        ft3.stime = "0000";
        ft3.etime = "2400";
        ft3.wdayArr = new String[]{"7", "1"};
        ft3.description = "Holiday";
        if (!ftDao.insert(ft3)) {
            rollbackOperator(newOperator.id);
            return false;
        }

        // create the default proxy and block configurations
        new PolicyProxyDao(newOperator.id).createNew(newOperator.id);
        new PolicyCxBlockDao(newOperator.id).createNew(newOperator.id);
        new PolicyNxProxyDao(newOperator.id).createNew(newOperator.id);

        return true;
    }

    /**
     * Hashes pw with SHA-1 and matches it against the field opId, so an instance built without an
     * id checks against operator 0.
     */
    public boolean isOperatorPw(final String pw) {
        b db = DaoUtil.getDbConfig();

        String sql = "select count(*) from operator where passwd = ? and id = ?";
        Object[] args = {DigestUtils.shaHex(pw), opId};
        int cnt = db.f(sql, args);

        db.close();

        return cnt > 0;
    }

    /**
     * Order: sanitize, validate against current usage, hash the password, fill in the email, write
     * every column, then check the license. If that check flags a violation, the operator is
     * suspended, yet true is still returned.
     */
    public boolean update(OperatorData o) {
        o.sanitize();

        if (!validateUpdate(o)) {
            return false;
        }

        // encrypts password
        if (!c.g(o.passwd)) {
            o.passwd = DigestUtils.shaHex(o.passwd);
        }

        // use signup request email
        if (c.a(o.email)) {
            // When the submitted email is blank and a signup request with the same name exists,
            // the email from that request is used.
            SignupRequestDao sDao = new SignupRequestDao();
            SignupRequestData sData = sDao.selectOneByName(o.name);
            if (sData != null) {
                o.email = sData.email;
            }
        }

        b db = DaoUtil.getDbConfig();

        // update an operator account
        String sql = "update operator set passwd = ?, description = ?, stop_flag = ?";
        sql += ", email = ?, alert_period = ?, alert_category = ?";
        sql += ", exp_date = ?, trial_flag = ?";
        sql += ", max_user = ?, max_user_ip = ?, max_policy = ?, max_whitelist = ?, max_free_time = ?, type = ?";
        sql += ", recv_alert_admin_block = ?";
        sql += ", recv_alert_category_block = ?";
        sql += ", recv_alert_unclassified = ?";
        sql += ", recv_alert_block_time = ?";
        sql += ", recv_alert_system_block = ?";
        sql += ", recv_alert_other_reasons = ?";
        sql += " where id = ?";
        Object[] args1 = {
            o.passwd, o.description, c.d(o.stopFlag),
            o.email, o.alertPeriod, o.alertCategory,
            o.expDate, c.d(o.trialFlag),
            o.maxUser, o.maxUserIp, o.maxPolicy, o.maxWhitelist, o.maxFreeTime, o.type,
            c.d(o.recvAlertAdminBlock),
            c.d(o.recvAlertCategoryBlock),
            c.d(o.recvAlertUnclassified),
            c.d(o.recvAlertBlockTime),
            c.d(o.recvAlertSystemBlock),
            c.d(o.recvAlertOtherReasons),
            o.id
        };
        // Boolean fields are turned into the stored text form by c.d, in the same order as the
        // placeholders.
        if (!db.d(sql, args1)) {
            logger.error("DB error!");
            return false;
        }

        // Checked after the write, so the new limits count. Operators that were already stopped
        // are left alone.
        if (!o.stopFlag && DaoUtil.checkMaxUserForLicense(0)) {
            DaoUtil.getDbConfig().d("update operator set stop_flag = 'TRUE' where id = ?", new Object[]{o.id});
            logger.error("ODcPU, Too many users license violation! Operator has been suspended");
        }

        cache.b("operator");
        return true;
    }

    /**
     * Applies the same name rules as insert, then renames the operator, its system user and its
     * policy that share the old name.
     */
    public boolean updateOperatorName(String oldName, String newName) {
        if (!ParamTest.isValidNameLen(newName)) {
            logger.error("ODuPN, {}", ParamTest.ERR_NAME_LEN);
            return false;
        }

        if (!ParamTest.isValidUsernameChar(newName)) {
            logger.error("ODuPN, {}", "Only alphabet, number, [.@-_] allowed in username.");
            return false;
        }

        if (ParamTest.isDupOperator(newName)) {
            logger.error("ODuPN, Operator alerady exists!");
            return false;
        }

        if (ParamTest.isSameNameAsAdmin(newName)) {
            logger.error("ODuPN, Operator name can't be same as admin!");
            return false;
        }

        b db = DaoUtil.getDbConfig();

        try {
            // The id is looked up by the old name before the rename, because the user and policy
            // updates filter on op_id.
            int opId = db.f("select id from operator where name = ?", new Object[]{oldName});

            String sql1 = "update operator set name = ? where name = ?";
            Object[] args1 = {newName, oldName};
            db.b(sql1, args1);

            String sql2 = "update user set name = ? where name = ? and op_id = ? and system_flag = 'TRUE'";
            Object[] args2 = {newName, oldName, opId};
            db.b(sql2, args2);

            String sql3 = "update policy set name = ? where name = ? and op_id = ?";
            Object[] args3 = {newName, oldName, opId};
            db.b(sql3, args3);
        } catch (Exception e) {
            logger.error("DB error!");
            return false;
        } finally {
            db.close();
        }

        cache.b("operator");
        return true;
    }

    /**
     * resets operator's request count on cache.
     * @param opName
     */
    public boolean resetOpReqCnt(String opName) {
        // Always returns true; the delegated call's outcome is not reported.
        nxd.k.b.a().f(opName);
        return true;
    }

    /**
     * c.d turns the value from nxd.k.b into an int.
     */
    public int getOpReqCnt(String opName) {
        return c.d(nxd.k.b.a().g(opName));
    }

    /**
     * 4000 requests per user, plus 20000 only when maxUserIp is exactly 2. maxUser 10 with
     * maxUserIp 2 gives 60000, and with maxUserIp 3 gives 40000. An int overflows once maxUser
     * goes above 536870.
     */
    public int calcOpMaxReqCnt(final int maxUser, final int maxUserIp) {
        int maxReqCnt = (maxUser * 4000);

        if (maxUserIp == 2) {
            maxReqCnt += 20000;
        }

        return maxReqCnt;
    }

    public int selectOperatorSum(String opName, String sdate, int usedays) {
        // 1. check the sdate format : yyyyMMdd
        if (!sdate.matches("\\d{8}")) {
            logger.error("OperatorDao.selectOperatorSum, sdate format error! - " + sdate);
            return -1;
        }

        // 2. compute the start date usedays before sdate
        String startDate = d.c("yyyyMMdd", sdate, (usedays * -1));

        // cdate above startDate and up to sdate inclusive, so the start day is excluded.
        // Eight-digit yyyyMMdd strings compare in date order.
        String sql = "select sum(req_cnt) from license_count_1d where opname = ? and cdate <= ? and cdate > ?";
        Object[] args = {opName, sdate, startDate};
        // Uses the op-stats database, not the config one, and try-with-resources closes it.
        try (b db = DaoUtil.getDbOpStats()) {
            return db.f(sql, args);
        }
    }

    public String makeRandomPasswd() {
        // The value from l.a(12) is lowercased before it is returned.
        return l.a(12).toLowerCase();
    }

}
