/*
 * Stores and reads whitelist domains per operator in the whitelist table, with each entry's
 * applied policies kept as wh_policy rows. Every method works with the operatorId given to the
 * constructor, which is 0 when none was given. delete and insert check ownership or validity
 * first, then write, then run DaoUtil.deleteOrphan. All three write methods end by calling c_3.b
 * with "whitelist" on success. selectCount, selectList and writeCsvFile share the search keyword
 * set by addKw and the inherited paging fields, while importFile sends each CSV row back through
 * insert.
 */
package nxd.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nxd.data.PolicyData;
import nxd.data.WhitelistData;
import nxd.lib.RowSet;
import nxd.lib.b;
import nxd.lib.c;
import nxd.lib.f;
import nxd.n.m;

public class WhitelistDomainDao extends FirstDao {
	/**
	 * Owner checks and the op_id filter in delete, update, selectOne and selectOneByDomain apply
	 * only when this is positive. buildWhere, isValidOwner and insert use it even when it is 0.
	 */
	private int operatorId = 0;
	
	public WhitelistDomainDao() {
		
	}
	
	public WhitelistDomainDao(int operatorId) {
		this.operatorId = operatorId;
	}
	
	/**
	 * Only the first keyword counts: once searchOption holds anything, later calls return at once.
	 * The word is searched in both domain and description.
	 */
	public void addKw(String word) {
		if (searchOption.size() > 0)
			return;
		
		searchOption.addKw("domain", word, 2);
		searchOption.addKw("description", word, 2);
	}

	private String buildWhere() {
		// The search condition is wrapped in parentheses, so conditions joined by or stay inside
		// the operator and system_flag filter, e.g. " where op_id = 5 and system_flag = 'FALSE'
		// and (X)". The first branch leaves out the search condition.
		String where = searchOption.toSql(12);
		if (c.a(where)) {
			where = " where op_id = " + operatorId
				+ " and system_flag = 'FALSE'";
		}
		else {
			where = " where op_id = " + operatorId
				+ " and system_flag = 'FALSE'"
				+ " and (" 
				+ where
				+ ")";
		}

		return where;
	}

	/**
	 * Uses the same clause as selectList, so the count matches the rows that list pages through.
	 */
	public int selectCount() {
		String where = buildWhere();

		b dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.f("select count(*) from whitelist" + where);
		dbConfig.close();
		return cnt;
	}
	
	private boolean isSystemEntry(int id) {
		b dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.f("select count(*) from whitelist where id = ? and system_flag = 'TRUE'",
				new Object[]{id});
		dbConfig.close();
		return (cnt > 0);
	}
	
	/**
	 * True only when the row exists and belongs to this operator.
	 */
	public boolean isValidOwner(int id) {
		b dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.f("select count(*) from whitelist where id = ? and op_id = ?",
				new Object[]{id, operatorId});
		dbConfig.close();
		return (cnt > 0);
	}

	/**
	 * Steps run in order: owner check, system-row check, delete, then orphan cleanup. A failure at
	 * any step returns false and skips the final c_3.b call.
	 */
	public boolean delete(int id) {
		if (operatorId > 0 && !isValidOwner(id)) {
			d_3.error("WDDd, Not a valid owner!");
			return false;
		}

		if (isSystemEntry(id)) {
			d_3.error("WDDd, You can't delete a system data!");
			return false;
		}
		
		b dbConfig = DaoUtil.getDbConfig();
		String sql = "delete from whitelist where id = ?";
		if (operatorId > 0)
			sql = "delete from whitelist where id = ? and op_id = " + operatorId;

		if (!dbConfig.d(sql, new Object[]{id})) {
			d_3.error("DB error!");
			return false;
		}

		boolean isSuccess = DaoUtil.deleteOrphan();
		if (!isSuccess) {
			d_3.error("DB error!");
			return false;
		}

		c_3.b("whitelist");
		return true;
	}
	
	/**
	 * Loads the policies linked to one entry through wh_policy, for this operator only, ordered by
	 * system_flag descending and then name ignoring case. The LinkedHashMap keeps that order,
	 * keyed by policy id.
	 */
	private Map<Integer, PolicyData> loadPolicies(int whId) {
		Map<Integer, PolicyData> map = new LinkedHashMap<>();
		String sql = "select id, name, system_flag from policy where op_id = ?"
				+ " and id in ("
				+ "select policy_id from wh_policy where wh_id = ?"
				+ ")"
				+ " order by system_flag desc, lower(name)";

		b dbConfig = DaoUtil.getDbConfig();
		RowSet rs = dbConfig.l(sql, new Object[]{operatorId, whId});
		while (rs.next()) {
			PolicyData data = new PolicyData();
			data.id = rs.getInt("id");
			data.name = rs.getString("name");
			map.put(data.id, data);
		}
		
		rs.close();
		dbConfig.close();
		return map;
	}

	/**
	 * Each row mapped here runs one more policy query on its own connection.
	 */
	private WhitelistData toData(RowSet rs) {
		WhitelistData data = new WhitelistData();
		data.id = rs.getInt("id");
		data.domain = rs.getString("domain");
		data.description = rs.getString("description");
		data.bypassAuth = c.c((Object) rs.getString("bypass_auth"));
		data.bypassFilter = c.c((Object) rs.getString("bypass_filter"));
		data.bypassLog = c.c((Object) rs.getString("bypass_log"));
		data.adminBlock = c.c((Object) rs.getString("admin_block"));
		data.dropPacket = c.c((Object) rs.getString("drop_packet"));
		data.appliedPolicyMap = loadPolicies(data.id);
		return data;
	}
	
	public List<WhitelistData> selectList() {
		String where = buildWhere();
		int startNo = c.a(limit, page);
		List<WhitelistData> list = new ArrayList<>();
		String sql = "select * from whitelist" + where;
		// Rows are ordered by lowercased domain with id as tiebreak, which keeps pages stable. The
		// limit clause uses the "offset, count" form.
		sql += String.format(" order by lower(domain), id limit %s, %s", startNo, limit);

		try (b dbConfig = DaoUtil.getDbConfig()) {
			try (RowSet rs = dbConfig.l(sql)) {
				while (rs.next()) {
					list.add(toData(rs));
				}
			}
		}

		return list;
	}

	/**
	 * Checks stop at the first failure: the operator must exist when operatorId is positive, the
	 * domain must pass f.f, and it must not already be stored for this operator.
	 */
	private boolean validate(WhitelistData data) {
		if (operatorId > 0
				&& !DaoUtil.isOperatorId(operatorId)) {
			d_3.error("WDDcP, No operator found!");
			return false;
		}
		
		if (!f.f(data.domain)) {
			d_3.error("WDDcP, Invalid domain!");
			return false;
		}
		
		if (ParamTest.isDupWhitelistDomain(data.domain, operatorId)) {
			d_3.error("WhitelistDomainDao, Duplicated domain!");
			return false;
		}
		
		return true;
	}

	public boolean insert(WhitelistData data) {
		// sanitize runs before validation, so both the checks and the stored values see its
		// result.
		data.sanitize();
		if (!validate(data))
			return false;
		
		// The operator's whitelist cap is checked only after validation passes.
		if (OperatorDao.hasMaxWhitelistForOperator(operatorId)) {
			d_3.error("WDDi, Can't add more whitelist!");
			return false;
		}

		boolean isStored = false;
		try (b dbConfig = DaoUtil.getDbConfig()) {
			String sql = "insert into whitelist(domain, description, bypass_auth, bypass_filter, bypass_log, admin_block, drop_packet, op_id)"
					+ " values(?, ?, ?, ?, ?, ?, ?, ?)";

			isStored = dbConfig.b(sql, new Object[]{
					data.domain,
					data.description,
					c.d(data.bypassAuth),
					c.d(data.bypassFilter),
					c.d(data.bypassLog),
					c.d(data.adminBlock),
					c.d(data.dropPacket),
					operatorId
			});

			// The new id is read back by domain and operator; validate keeps the domain unique
			// for this operator.
			WhitelistData newData = selectOne("select * from whitelist where domain = ? and op_id = ?", new Object[]{data.domain, operatorId});
			// Policy links are written only when the new row is read back. Each result is ANDed
			// into isStored, so one failed link makes the method return false.
			if (data.appliedPolicyArr != null && newData != null) {
				for (String policyId : data.appliedPolicyArr) {
					sql = "insert into wh_policy(wh_id, policy_id) values(?, ?)";
					isStored &= dbConfig.b(sql, new Object[]{newData.id, policyId});
				}
			}
		} catch (Exception e) {
			// Errors here are logged and fail the insert after the orphan cleanup.
			d_3.error("WhitelistDomainDao.insert, " + e.toString());
			isStored = false;
		}

		// deleteOrphan is evaluated first, so it runs even when storing failed.
		boolean isSuccess = DaoUtil.deleteOrphan() && isStored;
		if (!isSuccess) {
			d_3.error("WhitelistDomainDao.insert, DB error!");
			return false;
		}

		c_3.b("whitelist");
		return true;
	}

	/**
	 * Returns null when dbConfig.m gives no row set. Otherwise toData maps the row set and also
	 * loads its policies.
	 */
	public WhitelistData selectOne(String sql, Object[] params) {
		b dbConfig = DaoUtil.getDbConfig();
		RowSet rs = dbConfig.m(sql, params);
		if (rs == null) {
			dbConfig.close();
			return null;
		}

		WhitelistData data = toData(rs);
		rs.close();
		dbConfig.close();
		return data;
	}
	
	public WhitelistData selectOne(int id) {
		String sql = "select * from whitelist where id = ?";
		if (operatorId > 0)
			sql = "select * from whitelist where id = ? and op_id = " + operatorId;

		return selectOne(sql, new Object[]{id});
	}

	public WhitelistData selectOneByDomain(String domain) {
		String sql = "select * from whitelist where domain = ?";
		if (operatorId > 0)
			sql = "select * from whitelist where domain = ? and op_id = " + operatorId;

		return selectOne(sql, new Object[]{domain});
	}

	/**
	 * Domain and op_id are never changed here; only the description, flags and policy links are.
	 * Links are replaced in full: every wh_policy row for the id is deleted, then one row is
	 * inserted per entry of appliedPolicyArr, so a null array leaves no links.
	 */
	public boolean update(WhitelistData data) {
		data.sanitize();
		
		if (operatorId > 0 && !isValidOwner(data.id)) {
			d_3.error("WDDu, Not a valid owner!");
			return false;
		}
		
		b dbConfig = DaoUtil.getDbConfig();
		try {
			String sql = "update whitelist set description = ?, bypass_auth = ?, bypass_filter = ?, bypass_log = ?, admin_block = ?, drop_packet = ?" 
				+ " where id = ?";
			dbConfig.c(sql, new Object[]{
					data.description,
					c.d(data.bypassAuth),
					c.d(data.bypassFilter),
					c.d(data.bypassLog),
					c.d(data.adminBlock),
					c.d(data.dropPacket),
					data.id
			});
			
			// policies
			sql = "delete from wh_policy where wh_id = ?";
			dbConfig.c(sql, new Object[]{data.id});
			
			if (data.appliedPolicyArr != null) {
				for (String policyId : data.appliedPolicyArr) {
					sql = "insert into wh_policy(wh_id, policy_id) values(?, ?)";
					dbConfig.c(sql, new Object[]{data.id, policyId});
				}
			}
		} catch (Exception e) {
			d_3.error("DB error!");
			return false;
		} finally {
			// Closes the connection on both the success and the error path.
			dbConfig.close();
		}

		c_3.b("whitelist");
		return true;
	}
	
	public boolean writeCsvFile(String fileName) {
		List<Object[]> list = new ArrayList<>();
		list.add(new Object[]{
			"Domain", "Description",
			"Bypass-Auth", "Bypass-Filter", "Bypass-Log", "Adming Block", "Drop Packet",
			"Applied Policies"
		});
		
		// The export takes selectList's current page, so it follows the same keyword, filter and
		// paging. Applied policies are written as ids joined by commas, e.g. "3,7".
		List<WhitelistData> dataList = selectList();
		for (WhitelistData data : dataList) {
			list.add(new Object[]{
				data.domain, data.description,
				c.d(data.bypassAuth),
				c.d(data.bypassFilter),
				c.d(data.bypassLog),
				c.d(data.adminBlock),
				c.d(data.dropPacket),
				data.appliedPolicyMap.keySet().stream()
					.map(String::valueOf)
					.collect(Collectors.joining(",")),
				null
			});
		}
		
		return m.a(nxd.i.f.l + "/" + fileName, list);
	}

	/**
	 * Reads rows from the named file and inserts each one, counting the successes. A read error is
	 * logged and gives 0. Columns follow the writeCsvFile order: domain, description, five flags,
	 * then policy ids. Rows that insert rejects, such as duplicates, are not counted.
	 */
	public int importFile(String fileName) {
		int cnt = 0;
		List<Object[]> list = null;
		try {
			list = m.c(fileName);
		} catch (Exception e) {
			d_3.info("WhitelistDomainDao.importFile, {}", e.toString());
		}
		if (list == null)
			return cnt;

		for (Object[] arr : list) {
			WhitelistData data = new WhitelistData();
			data.domain = arr[0].toString();
			data.description = arr[1].toString();
			data.bypassAuth = c.c(arr[2]);
			data.bypassFilter = c.c(arr[3]);
			data.bypassLog = c.c(arr[4]);
			data.adminBlock = c.c(arr[5]);
			data.dropPacket = c.c(arr[6]);
			// The ids are split back on commas, so "3,7" becomes two policy links.
			data.appliedPolicyArr = arr[7].toString().split(",");
			if (insert(data))
				++cnt;
		}
		
		if (cnt > 0)
			d_3.info("WhitelistDomainDao.importFile, Added data = {}", cnt);
		
		return cnt;
	}
}
