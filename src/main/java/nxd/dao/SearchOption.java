package nxd.dao;

import java.util.ArrayList;
import java.util.List;

import app.db.TextUtils;

/** Keyword terms of a list search, turned into a where clause. */
public class SearchOption {

    // match: 2 is a "like '%keyword%'" term, any other an equality
    private final List<Object[]> terms = new ArrayList<>();

    public void addKw(String column, String keyword, int match) {
        if (TextUtils.isNotEmpty(keyword)) {
            terms.add(new Object[] { column, keyword, match });
        }
    }

    public int size() {
        return terms.size();
    }

    // flags: 4 joins the terms with "or" (else "and"), 8 puts the whole in parentheses.
    // The clause is pasted into SQL by its callers, so quotes in a keyword are doubled.
    public String toSql(int flags) {
        List<String> parts = new ArrayList<>();
        for (Object[] term : terms) {
            String value = ((String) term[1]).replace("'", "''");
            parts.add(((int) term[2]) == 2 ? term[0] + " like '%" + value + "%'" : term[0] + " = '" + value + "'");
        }
        if (parts.isEmpty()) {
            return "";
        }
        String sql = TextUtils.join(parts, (flags & 4) != 0 ? " or " : " and ");
        return (flags & 8) != 0 ? "(" + sql + ")" : sql;
    }
}
