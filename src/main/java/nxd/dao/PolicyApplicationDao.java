/*
 * Reads and writes the application-control policy row for the op_id given to the constructor.
 * selectOne first inserts a row holding only that op_id when none exists, then copies its columns
 * into a PolicyApplicationData. update sanitizes the data and checks its keywords before writing
 * every column back. A successful insert or update calls the notifier with the table name.
 */
package nxd.dao;

import nxd.data.PolicyApplicationData;
import nxd.g.b;
import nxd.g.c;
import nxd.g.h;
import nxd.l.f;

/**
 * Pertains to the policy of controlling applications
 */
public class PolicyApplicationDao extends FirstDao
{
	/**
	 * Key for the rows that selectOne and update read and write.
	 */
	int opId = 0;
	
	public PolicyApplicationDao(int opId)
	{
		this.opId = opId;
	}

	public PolicyApplicationData selectOne()
	{
		b db = DaoUtil.getDbConfig();
		// The count-then-insert step means a new op_id gets a row before the select below runs;
		// the result of createNew is ignored here.
		if (db.f("select count(*) from policy_application where op_id = ?", new Object[] {opId}) == 0)
		{
			createNew(opId);
		}
		h rs = db.m("select * from policy_application where op_id = ?", new Object[] {opId});
		PolicyApplicationData data = new PolicyApplicationData();
		data.enableControl = rs.i("enable_control");
		data.executionInterval = rs.c("execution_interval");
		data.blockUltrasurf = rs.i("block_ultrasurf");
		data.blockTor = rs.i("block_tor");
		data.pname = rs.b("pname");
		data.title = rs.b("title");
		data.exclude = rs.b("exclude");
		rs.close();
		db.close();
		return data;
	}
	
	/**
	 * Find any token < 4 in length, and returns it. If all are valid, null is returned.
	 */
	public String findInvalidKw(String ss)
	{
		ss = f.a(ss);
		// Tokens are split on runs of whitespace, e.g. "chrome tor" gives "chrome" and "tor", and
		// "tor" (length 3) is returned.
		String[] t = ss.split("\\s+");
		for (String token: t)
		{
			if (token.length() < 4)
				return token;
		}
		return null;
	}
	
	private boolean validateKeywords(PolicyApplicationData data)
	{
		// The pname keywords are checked first, then the title keywords, and the first failure
		// ends validation; exclude is never checked.
		String s = findInvalidKw(data.pname);
		if (c.b(s))
		{
			logger.error("PADcP, Invalid keyword for blocked process name, minimum length = 4! - " + s);
			return false;
		}
		s = findInvalidKw(data.title);
		if (c.b(s))
		{
			logger.error("Invalid keyword for blocked window title, minimum length = 4! - " + s);
			return false;
		}
		
		return true;
	}
	
	public boolean createNew(int opId)
	{
		b db = DaoUtil.getDbConfig();
		if (db.d("insert into policy_application(op_id) values(?)", new Object[] {opId}))
			notifier.b("policy_application");
		else
		{
			logger.error("DB error!");
			return false;
		}
		return true;
	}
	
	public boolean update(PolicyApplicationData data)
	{
		data.sanitize();
		// A failed keyword check returns false before any database access.
		if (!validateKeywords(data))
			return false;
		
		b db = DaoUtil.getDbConfig();
		// The op_id in the where clause comes from the constructor, so the row key never comes
		// from the data object.
		if (db.d("update policy_application set enable_control = ?, execution_interval = ?, block_ultrasurf = ?, block_tor = ?, "
								+ "pname = ?, title = ?, exclude = ? where op_id = ?", 
				new Object[] {c.d(data.enableControl), data.executionInterval, c.d(data.blockUltrasurf), c.d(data.blockTor),
					data.pname, data.title, data.exclude, opId}))
		{
			notifier.b("policy_application");
		}
		else
		{
			logger.error("DB error!");
			return false;
		}
		
		return true;
	}

}
