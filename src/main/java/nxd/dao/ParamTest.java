/*
 * Static checks for input before it is stored: length and character rules for names, usernames and
 * passwords, format checks for tokens, addresses, domains, URLs, DNS servers and classification
 * rules, and count queries that say whether a value already exists. Each database check gets its
 * own connection from DaoUtil.getDbConfig, runs count queries with bound parameters and closes the
 * connection before returning. The methods share no mutable state and can be called in any order.
 * The ERR_* strings are the messages for failed checks, and the static initializer completes the
 * two length messages once.
 */
package nxd.dao;

import java.util.regex.Pattern;

import nxd.data.OperatorData;
import app.db.Database;
import app.db.TextUtils;
import app.db.InputValidator;

public class ParamTest extends FirstDao {
	/**
	 * Length bounds are inclusive, so isValidNameLen accepts 1 to 64 characters and
	 * isValidPasswdLen accepts 1 to 128.
	 */
	public static final int MIN_NAME_LEN = 1;
	public static final int MAX_NAME_LEN = 64;
	public static final int MIN_PASSWD_LEN = 1;
	public static final int MAX_PASSWD_LEN = 128;
	public static final String ERR_NAME_CHAR = "Only alphabet, number, [-_] allowed in name.";
	public static final String ERR_USERNAME_CHAR = "Only alphabet, number, [.@-_] allowed in username.";
	public static final String ERR_PASSWD_CHAR = "Only ASCII character allowed in password.";
	public static final String ERR_TOKEN_INVALID = "Not a valid token, only alphabet and number, length must be 8.";
	/**
	 * Not final because the static block replaces the two %s placeholders with the bounds.
	 */
	public static String ERR_NAME_LEN = "Name length must be between %s and %s.";
	public static String ERR_PASSWD_LEN = "Password length must be between %s and %s.";
	public static final String ERR_CLASSIFICATION_RULE_INVALID = "Not a valid classfication rule.";
	
	static {
		// Runs once at class load, after the constants above are set, so callers see the finished
		// text, e.g. "Name length must be between 1 and 64."
		ERR_NAME_LEN = String.format(ERR_NAME_LEN, MIN_NAME_LEN, MAX_NAME_LEN);
		ERR_PASSWD_LEN = String.format(ERR_PASSWD_LEN, MIN_PASSWD_LEN, MAX_PASSWD_LEN);
	}
	
	/**
	 * A null name throws NullPointerException here, as do the other string checks given null.
	 */
	public static boolean isValidNameLen(String name) {
		return (name.length() >= MIN_NAME_LEN && name.length() <= MAX_NAME_LEN);
	}

	public static boolean isValidNameChar(String name) {
		// The pattern looks for any single disallowed character anywhere, and (?s) lets the dots
		// cross line breaks so a newline cannot hide one. "a-b_1" passes and "a b" fails on the
		// space. An empty string contains no bad character and passes, so length must be checked
		// separately.
		return !name.matches("(?s).*[^a-zA-Z0-9_-].*");
	}

	public static boolean isValidUsernameChar(String name) {
		// Same scheme with dot and @ added, so "user.name@host" passes.
		return !name.matches("(?s).*[^a-zA-Z0-9\\.@_-].*");
	}

	public static boolean isValidPasswdLen(String passwd) {
		return (passwd.length() >= MIN_PASSWD_LEN && passwd.length() <= MAX_PASSWD_LEN);
	}

	public static boolean isValidPasswdChar(String passwd) {
		return TextUtils.isAscii(passwd);
	}

	/**
	 * The domain match is exact and limited to one operator, so the same domain may be stored
	 * under another op_id.
	 */
	public static boolean isDupWhitelistDomain(String name, int opId) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from whitelist where domain = ? and op_id = ?", 
				new Object[]{name, opId});
		dbConfig.close();
		return (cnt > 0);
	}
	
	public static boolean isDupWhitelistKeyword(String name) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from whitelist_kw where keyword = ?", 
				new Object[]{name});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isDupCategoryCustom(String name) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from category_custom where name = ?",
				new Object[]{name});
		dbConfig.close();
		return (cnt > 0);
	}
	
	/**
	 * Both sides are lowercased, so "Default" and "default" count as duplicates. The overload
	 * taking opId narrows the match to one operator.
	 */
	public static boolean isDupPolicy(String name) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from policy where lower(name) = ?", 
				new Object[]{name.toLowerCase()});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isDupPolicy(String name, int opId) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from policy where lower(name) = ? and op_id = ?", 
				new Object[]{name.toLowerCase(), opId});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isDupUser(String name) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from user where lower(name) = ?", 
				new Object[]{name.toLowerCase()});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isDupUser(String name, int opId) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from user where lower(name) = ? and op_id = ?", 
				new Object[]{name.toLowerCase(), opId});
		dbConfig.close();
		return (cnt > 0);
	}

	/**
	 * Skips the given user's own row, so a user keeping their current token is not flagged. The
	 * token is uppercased before the lookup, e.g. "ab12cd34" is searched as "AB12CD34".
	 */
	public static boolean isDupToken(int userId, String token) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from user where id <> ? and token = ?",
				new Object[]{userId, token.toUpperCase()});
		dbConfig.close();
		return (cnt > 0);
	}
	
	public static boolean isDupUserIp(String startIp) {
		// When InputValidator.isReservedIpv4 holds for startIp, no lookup is made and the result is no duplicate.
		if (InputValidator.isReservedIpv4(startIp))
			return false;
		
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from user_ip where start_ip = ?", 
				new Object[]{startIp});
		dbConfig.close();
		return (cnt > 0);
	}

	/**
	 * A name is taken if it is the literal "admin", matches a sub-admin or operator in lower case,
	 * or equals the stored admin name exactly (case-sensitive). The try-with-resources closes the
	 * connection on every return path, including the early returns inside it.
	 */
	public static boolean isDupSubAdmin(String name) {
		if (name.equals("admin"))
			return true;
		
		try (Database dbConfig = DaoUtil.getDbConfig()) {
			if (dbConfig.queryInt("select count(*) from sub_admin where lower(name) = ?", new Object[]{name.toLowerCase()}) > 0)
				return true;
			
			if (dbConfig.queryInt("select count(*) from operator where lower(name) = ?", new Object[]{name.toLowerCase()}) > 0)
				return true;
			
			if (dbConfig.queryString("select name from admin").equals(name))
				return true;
		}

		return false;
	}

	public static boolean isValidToken(String token) {
		// Exactly 8 ASCII letters or digits. String.matches needs the whole string to match, so
		// "abcd1234" passes and "abcd12345" fails.
		return token.matches(String.format("[a-zA-Z0-9]{%d}", 8));
	}
	
	public static boolean isValidBlockIp(String ips) {
		String[] arr = ips.split("[,\\s]+");
		for (String ip : arr) {
			if (!InputValidator.isHostname(ip.trim()))
				return false;
		}

		return true;
	}
	
	public static boolean hasMaxCustomDomain() {
		// The cap is one million rows across all categories, and a count of exactly 1000000
		// already counts as reached.
		int maxDomain = 1000000;
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from category_domain");
		dbConfig.close();
		return (cnt >= maxDomain);
	}
	
	/**
	 * Same cap, counted over one category's rows only.
	 */
	public static boolean hasMaxCustomDomanyForCategory(int categoryId) {
		int maxDomain = 1000000;
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from category_domain where category_id = " + categoryId);
		dbConfig.close();
		return (cnt >= maxDomain);
	}

	public static boolean isDupCategoryDomain(String domain, int categoryId) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from category_domain where domain = ? and category_id = ?", 
				new Object[]{domain, categoryId});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isDupOperator(String name) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from operator where lower(name) = ?", 
				new Object[]{name.toLowerCase()});
		dbConfig.close();
		return (cnt > 0);
	}

	/**
	 * A signup username is taken if it matches an operator, the admin or a pending signup_request
	 * row, all compared in lower case. The first two checks open and close their own connections
	 * before this one opens.
	 */
	public static boolean isDupSignupUsername(String username) {
		if (isDupOperator(username))
			return true;
		
		if (isSameNameAsAdmin(username))
			return true;
		
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from signup_request where lower(username) = ?", 
				new Object[]{username.toLowerCase()});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isSameNameAsAdmin(String username) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from admin where lower(name) = ?", 
				new Object[]{username.toLowerCase()});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean hasMaxUserForLicense() {
		return DaoUtil.hasMaxUserForLicense();
	}
	
	public static boolean testMaxLicenseUser(int opId) {
		return DaoUtil.checkMaxUserForLicense(opId);
	}

	public static boolean testMaxLicenseUser() {
		return DaoUtil.checkMaxUserForLicense(0); 
	}

	public static boolean isValidIp(String ip) {
		return InputValidator.isHostname(ip);
	}
	
	public static boolean isValidDomain(String domain) {
		return InputValidator.isValidDnsName(domain);
	}

	public static boolean isValidEmail(String email) {
		return InputValidator.isDottedName(email);
	}
	
	/**
	 * Rejects empty alternatives ("||", "(|", "|)") at once. It then needs at least two characters
	 * after each backslash-plus-character pair is removed, so "\d" alone (0 left) fails and "ab"
	 * passes.
	 */
	public static boolean isValidClassificationRule(String text) {
		if (text.contains("||") || text.contains("(|") || text.contains("|)"))
			return false;

		String s = text.replaceAll("\\\\.", "");
		if (s.length() < 2)
			return false;

		try {
			// The rule is compiled case-insensitively. A pattern that finds a match in the empty
			// string, such as "a*" or "(ab)?", would match anything and is refused. A syntax error
			// thrown by compile lands in the catch and gives false.
			if (Pattern.compile(text, Pattern.CASE_INSENSITIVE)
					.matcher("")
					.find()) {
				return false;
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A duplicate needs the same target field, the same rule text as given and the same category.
	 */
	public static boolean isDupClassificationRule(String field, String rule, int categoryId) {
		try (Database dbConfig = DaoUtil.getDbConfig()) {
			int cnt = dbConfig.queryInt("select count(*) from classifier_ruleset where target = ? and keyword = ? and category_id = ?", 
					new Object[]{field, rule, categoryId});
			return (cnt > 0);
		}
	}

	public static boolean isDupZoneFile(String domain) {
		Database dbConfig = DaoUtil.getDbConfig();
		int cnt = dbConfig.queryInt("select count(*) from zone_file where domain = ?",
				new Object[]{domain});
		dbConfig.close();
		return (cnt > 0);
	}

	public static boolean isValidRepositoryUrl(String url) {
		return url.matches("https?://.*/.+\\.(txt|tgz|tar\\.gz)");
	}

	public static boolean isValidBlocklistUrl(String url) {
		return url.matches("https?://.*");
	}
	
	/**
	 * Returns the first entry that fails, or "" when all pass. Entries are split on whitespace,
	 * and those starting with "px" are skipped. An entry containing "/" is parsed as CIDR, one
	 * containing "-" as a start-end range, and anything else as a single host.
	 */
	public static String findInvalidAllowedIp(String ips) {
		String[] arr = ips.split("\\s+");
		for (String ip : arr) {
			ip = ip.trim();
			if (ip.startsWith("px"))
				continue;
			
			if (ip.contains("/")) {
				try {
					org.apache.commons.net.util.SubnetUtils cidr = new org.apache.commons.net.util.SubnetUtils(ip);
					// Any exception from building the subnet or reading its bounds marks the entry
					// invalid, e.g. a prefix length above 32.
					cidr.getInfo().getLowAddress();
					cidr.getInfo().getHighAddress();
				} catch (Exception e) {
					return ip;
				}
			}
			else if (ip.contains("-")) {
				String[] rng = ip.split("-");
				if (rng.length == 2) {
					String start = rng[0];
					String end = rng[1];
					if (InputValidator.ipv4ToLong(start) > InputValidator.ipv4ToLong(end))
						return ip;

					if (!InputValidator.isHostname(start) || !InputValidator.isHostname(end))
						return ip;
				}
				else
					return ip;
			}
			else if (!InputValidator.isHostname(ip)) {
				return ip;
			}
		}
		
		return "";
	}

	public static boolean isValidUpstreamDnsServer(String server) {
		// ip:port
		if (!server.contains(":")) {
			// A value without a colon is a bare host.
			return InputValidator.isHostname(server);
		}
		
		String[] tmp = server.split(":");
		if (tmp.length != 2)
			return false;

		if (!InputValidator.isHostname(tmp[0]))
			return false;

		int port = TextUtils.toIntOrZero(tmp[1]);
		return (port > 0 && port <= 65535);
	}
}
