package nxd.data;

import app.db.TextUtils;

/** A classification rule: a keyword pattern on a target, worth points toward a category. */
public class ClassifierRulesetData extends FirstData {
    public int id = 0;
    public String target = "";
    public String keyword = "";
    public int points = 0;
    public int hits = 0;
    public int categoryId = 0;
    public String categoryName = "";

    @Override
    public void sanitize() {
        target = TextUtils.left(target, 32);
        keyword = TextUtils.left(keyword.trim(), 255);
    }

    // In the rules file a comma would split the line, so it is written as the regex escape \x2c.
    public static String toFileKeyword(String keyword) {
        return keyword.replace(",", "\\x2c");
    }

    public static String toDbKeyword(String keyword) {
        return keyword.replace("\\x2c", ",");
    }
}
