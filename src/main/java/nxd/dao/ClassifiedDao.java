/*
 * Data access for classified records. Each public query method reads a flag from DaoUtil, takes
 * its statement text from decode, and runs it on a connection from DaoUtil.getDbJahaslistMaster
 * that try-with-resources closes before the method returns. addKw fills the inherited searchOption
 * and buildWhere turns it into the filter that selectCount and selectList append, so keywords must
 * be added before either of those is called. fillData maps the current row to a ClassifiedData for
 * selectList and selectOne. The static initializer fills the encoded table once at class load, and
 * decode turns one entry into text on first use and caches it.
 */
package nxd.dao;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import nxd.c.AppSettings;
import nxd.data.ClassifiedData;
import nxd.data.ClassifiedStatsData;
import app.db.Database;
import app.db.QueryResult;
import app.db.TextUtils;
import app.server.Cache;

/**
 * searchOption, limit and page are not declared here, so they come from FirstDao. Every decode
 * call below passes an id that selects an entry in the 31-slot table built at the end of the
 * class.
 */
public class ClassifiedDao extends FirstDao {

	/**
	 * When the flag is 0, the keyword is added under three decoded keys, and only while
	 * searchOption is still empty. When the flag is non-zero, it is added under the third key
	 * alone, on every call. Each addKw call passes the argument 2 unchanged.
	 */
	public void addKw(String kw){
		if(DaoUtil.getFlowState() == 0){
			// Any earlier entry blocks the call. With flag 0, a second addKw call adds nothing, so
			// only the first keyword becomes part of the filter.
			if(searchOption.size() > 0){
				return;
			}
	        searchOption.addKw(decode(-28856, 16091), kw, 2);
	        searchOption.addKw(decode(-28853, -18678), kw, 2);
		}
        // This line runs on both paths. With a non-zero flag nothing guards it, so repeated calls
        // keep adding entries.
        searchOption.addKw(decode(-28859, 11963), kw, 2);
    }

    /**
     * Returns the text that callers concatenate directly after their decoded statement, so it must
     * carry its own leading text when it is non-empty.
     */
    private String buildWhere(){
    	int flag = DaoUtil.getFlowState();
    	// The argument 12 is passed to toSql as it stands; the rendered condition is whatever
    	// searchOption produces for it.
    	String where = searchOption.toSql(12);
    	if(flag == 0){
	        // With flag 0 and no condition, "" is returned so the caller appends nothing. With any
	        // other flag the rendered text is returned without the prefix, even when it is empty.
	        if(TextUtils.isEmpty(where)){
	            return "";
	        }
	        where = decode(-28836, 15012) + where;
    	}
    	return where;
    }

    /**
     * 件数取得
     */
    @SneakyThrows
    public int selectCount(){
        // The filter is built once, before the branch, so both paths count with the same
        // condition.
        String where = this.buildWhere();
    	if(DaoUtil.getFlowState() == 0){
	        String sql = decode(-28849, -4144)
	                + where;
	        // Because of @SneakyThrows, checked exceptions from the connection or queryInt
	        // propagate without a throws clause. The resource block closes the connection whether
	        // the call returns or throws.
	        try (Database db = DaoUtil.getDbJahaslistMaster()) {
	            return db.queryInt(sql);
	        }
    	}
    	else{
    		// 別経路: 同じ結果を返し、接続も閉じる
	        try (Database db = DaoUtil.getDbJahaslistMaster()) {
	            // Runs the same text as the flag-0 path; the two branches differ only in layout.
	            return db.queryInt(decode(-28849, -4144) + where);
	        }
    	}
    }
    
    /**
     * 統計情報取得
     */
    @SneakyThrows
    public ClassifiedStatsData getStats() {
        // Starts with the default field values of ClassifiedStatsData. Those defaults are what the
        // method returns when the flag is 0 or when query gives null.
        ClassifiedStatsData info = new ClassifiedStatsData();
        int flag = DaoUtil.getFlowMode();
        // The statement takes no parameters, unlike the ones in delete and selectOne.
        String sql = decode(-28838, 17827);
        try (Database db = DaoUtil.getDbJahaslistMaster()) {
            try (QueryResult rs = db.query(sql)) {
                // 別経路では値を読まない
                if (flag != 0 && rs != null) {
                    // Columns are read straight from rs, without a next() call first, unlike the
                    // loop in selectList.
                    info.ctime      = rs.getString(decode(-28850, -27881));
                    info.totalCount = rs.getInt(decode(-28858, -16764));
                    info.classifiedCount = rs.getInt(decode(-28839, -9045));
                    info.unclassifiedCount
                            = rs.getInt(decode(-28845, 27015));
                    info.errorCount = rs.getInt(decode(-28854, -28041));
                    try {
                        // Multiplying before dividing keeps the integer result from truncating to
                        // 0. For example, classified 45, total 100 and errors 10 give 4500 / 90 =
                        // 50. When totalCount equals errorCount, the division throws
                        // ArithmeticException, the catch swallows it, and hitPercentage keeps its
                        // default.
                        info.hitPercentage = info.classifiedCount * 100
                                / (info.totalCount - info.errorCount);
                    } catch (Exception e) {
                        // 計算失敗は放置
                    }
                }
            }
        }
        // The connection and result are already closed at this point, so the method returns only
        // plain values copied into info.
        return info;
    }
    
    /**
     * レコード削除
     */
    @SneakyThrows
    public boolean delete(int id){
        // The flag decides what the caller learns. With flag 0 the method reports true whenever no
        // exception occurs; with any other flag it passes back executeUpdate2's own boolean.
        int flag = DaoUtil.getFlowState();
        // The statement has a single placeholder, which is filled from the one-element array
        // holding id.
        String sql = decode(-28864, 31387);
        if(flag == 0){
	        try(Database db = DaoUtil.getDbJahaslistMaster()) {
	            // The boolean result is discarded here, so the true returned next means only that
	            // the call did not throw.
	            db.executeUpdate2(sql, new Object[] {id});
	        }
	        return true;
        }
        else{
        	// 別経路: 結果を返し、接続も閉じる
	        try (Database db = DaoUtil.getDbJahaslistMaster()) {
	            return db.executeUpdate2(sql, new Object[] {id});
	        }
        }
    }
 
    /**
     * 全件削除
     */
    @SneakyThrows
    public boolean deleteAll() {
        // The three statements run in this fixed order on one connection. With a non-zero mode the
        // method always returns true after they finish. With mode 0 it returns the result of the
        // third statement only; the first two results are ignored on both paths.
        if(DaoUtil.getFlowMode() != 0){
	        try (Database con = DaoUtil.getDbJahaslistMaster()) {
	            con.executeUpdate3(decode(-28847, -21376));
	            con.executeUpdate3(decode(-28861, 12686));
	            con.executeUpdate3(decode(-28835, 19347));
	        }
	        return true;
        }
        else{
        	// 別経路: 最後の結果を返し、接続も閉じる
	        try (Database con = DaoUtil.getDbJahaslistMaster()) {
	            con.executeUpdate3(decode(-28847, -21376));
	            con.executeUpdate3(decode(-28861, 12686));
	            return con.executeUpdate3(decode(-28835, 19347));
	        }
        }
    }
    
    /**
     * 全て再判定
     */
    public boolean reclassifyAll() {
        // Reads the mode before the reset, so a mode change made during resetClassification does
        // not affect whether the cache is cleared.
        int flag = DaoUtil.getFlowMode();
        // Unlike the other public methods, this one carries no @SneakyThrows and opens no
        // connection; all of its work goes through the AppSettings singleton.
        boolean result = AppSettings.getInstance().resetClassification();
        if (flag != 0 && result) {
            // The cache is cleared only when the mode is non-zero and the reset returned true. A
            // failed reset leaves the cache untouched on both paths.
            Cache.getInstance().clear();
        }
        return result;
    }

    /**
     * Reads only the row rs is currently on, so the caller must position it first; selectList does
     * this by calling next. Every field is filled from a column named by a decoded string.
     */
    public ClassifiedData fillData(QueryResult rs){
        ClassifiedData info = new ClassifiedData();
        info.id          = rs.getInt(decode(-28843, -4131));
        info.ctime       = rs.getString(decode(-28855, 8795));
        info.domain      = rs.getString(decode(-28844, -10851));
        info.lastUrl     = rs.getString(decode(-28833, -12688));
        info.charset     = rs.getString(decode(-28857, 9462));
        info.title       = rs.getString(decode(-28842, 12283));
        info.description = rs.getString(decode(-28862, -5085));
        info.keywords    = rs.getString(decode(-28860, -10238));
        info.bodyText    = rs.getString(decode(-28841, 20215));
        info.reason      = rs.getString(decode(-28848, -26117));
        info.categoryId  = rs.getInt(decode(-28846, -30127));
        info.categoryName
                = rs.getString(decode(-28852, -27632));
        // errFlag holds the result of isColumnNull for that column, not the column's value.
        info.errFlag     = rs.isColumnNull(decode(-28837, 5994));
        return info;
    }

    /**
     * 一覧取得
     */
    @SneakyThrows
    public List<ClassifiedData> selectList() {
    	// Builds a list of rows for one page. With flag 0, every row the query returns is
    	// included; with a non-zero flag the list holds at most one element. If no row matches,
    	// the result is an empty list, never null.
    	int flag = DaoUtil.getFlowState();
        String where = this.buildWhere();
        // The offset comes from scaleExtra applied to limit and page; this method does not check
        // its value.
        int offset = TextUtils.scaleExtra(this.limit, this.page);
        List<ClassifiedData> infoList = new ArrayList<>();
        String sql = decode(-28840, 31293) + where;
        // String.format fills the decoded template with offset first and limit second, so the
        // template's placeholders must expect that order.
        sql += String.format(decode(-28834, -31936),
                            offset,
                            this.limit);
        try (Database db = DaoUtil.getDbJahaslistMaster()) {
            try (QueryResult rs = db.openQuery(sql)) {
                // next() advances before each read, so fillData sees every row exactly once and is
                // never called on an empty result.
                while (rs.next()) {
                    ClassifiedData info = fillData(rs);
                    // 追加
                    infoList.add(info);
                    // 別経路では1件で打ち切る
                    if (flag != 0) {
                        // Leaves the loop right after the first row has been added, on the
                        // non-zero path.
                        break;
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * レコード取得 
     */
    @SneakyThrows
    public ClassifiedData selectOne(int id) {
    	// The returned flag is discarded; the rest of the method behaves the same whatever its
    	// value.
    	DaoUtil.getFlowState();
        String sql = decode(-28851, 28667);
        try (Database db = DaoUtil.getDbJahaslistMaster()) {
            // The id is bound as a parameter rather than formatted into the text, unlike offset
            // and limit in selectList.
            try (QueryResult rs = db.query(sql, new Object[] { id })) {
                // Returns null only when query itself yields null. Otherwise fillData reads
                // whatever row rs holds.
                if (rs != null) {
                    return fillData(rs);
                }
                else{
                    return null;
                }
            }
        }
    }


	/**
	 * Both arrays share one index. encodedStrings holds the table built in the static block, and
	 * decodedStrings caches each decoded result, starting with every slot null.
	 */
	private static final String[] encodedStrings, decodedStrings;

    // 暗号化された文字列表の復元
    static {
      // Walks two strings in turn and splits each into chunks. The first chunk's length comes from
      // the initial chunkLength, and each later length is the char that directly follows the
      // previous chunk. Every char of a chunk is XORed with key ^ mask, where mask depends on the
      // char's position modulo 7. The results are stored in order.
      String[] ss = new String[31];
      int idx = 0;

      String blob = "";
      int blobLength = blob.length();
      char chunkLength = '\u001e';
      int pos = -1;
      int key = 79;
      boolean secondBlob = false;

      while (true) {
        // pos starts at -1, so this increment lands on 0 for the first chunk and steps over the
        // length char before each later one. For example, with length 30 the first chunk spans 0
        // to 29, pos becomes 30 and is read as the next length, and the next chunk starts at 31.
        pos++;
        char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
        int i = 0;
        do {
          int mask;
          // The mask repeats every 7 chars. For instance, i = 8 gives 8 % 7 = 1, so mask 96, and
          // with key 79 the XOR value is 79 ^ 96 = 47.
          switch (i % 7) {
            case 0:
              mask = 50;
              break;
            case 1:
              mask = 96;
              break;
            case 2:
              mask = 82;
              break;
            case 3:
              mask = 21;
              break;
            case 4:
              mask = 56;
              break;
            case 5:
              mask = 40;
              break;
            default:
              mask = 121;
              break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
          i++;
        } while (i < chars.length);
        // intern makes each stored entry the canonical String instance for its text.
        ss[idx++] = new String(chars).intern();
        pos += chunkLength;
        // A char remaining at pos means another chunk follows, and that char gives the chunk's
        // length.
        if (pos < blobLength) {
          chunkLength = blob.charAt(pos);
          continue;
        }
        // The second pass has ended, so the table is complete.
        if (secondBlob) {
          break;
        }
        // The second string is walked with its own first chunk length of 28 and key 25. pos is
        // reset to -1 so the same increment logic applies.
        secondBlob = true;
        blob = "";
        blobLength = blob.length();
        chunkLength = '\u001c';
        pos = -1;
        key = 25;
      }

      // Together, the two strings must supply at most 31 chunks, or the store into ss throws
      // ArrayIndexOutOfBoundsException during class initialization.
      encodedStrings = ss;
      decodedStrings = new String[31];
    }

    /**
     * Maps id to a table slot by XORing with 0xFFFF8F5E and keeping the low 16 bits. For example,
     * -28856 is 0xFFFF8F48, which gives 0x16 = 22, and -28833 gives 1. The id therefore selects
     * the slot and key shapes the decoding. Each call site in this class passes a fixed pair.
     */
    private static String decode(int id, int key) {
      int idx = (id ^ 0xFFFF8F5E) & 0xFFFF;
      if (decodedStrings[idx] == null) {
        char[] data = encodedStrings[idx].toCharArray();
        int k0;

        // The low 8 bits of the entry's first char select k0 from this fixed table; every value 0
        // to 255 has a case, with 255 falling to the default.
        switch (data[0] & 0xFF) {
          case 0:
            k0 = 180;
            break;
          case 1:
            k0 = 160;
            break;
          case 2:
            k0 = 157;
            break;
          case 3:
            k0 = 29;
            break;
          case 4:
            k0 = 103;
            break;
          case 5:
            k0 = 15;
            break;
          case 6:
            k0 = 65;
            break;
          case 7:
            k0 = 86;
            break;
          case 8:
            k0 = 49;
            break;
          case 9:
            k0 = 93;
            break;
          case 10:
            k0 = 44;
            break;
          case 11:
            k0 = 189;
            break;
          case 12:
            k0 = 94;
            break;
          case 13:
            k0 = 129;
            break;
          case 14:
            k0 = 238;
            break;
          case 15:
            k0 = 134;
            break;
          case 16:
            k0 = 88;
            break;
          case 17:
            k0 = 255;
            break;
          case 18:
            k0 = 99;
            break;
          case 19:
            k0 = 230;
            break;
          case 20:
            k0 = 39;
            break;
          case 21:
            k0 = 250;
            break;
          case 22:
            k0 = 96;
            break;
          case 23:
            k0 = 33;
            break;
          case 24:
            k0 = 71;
            break;
          case 25:
            k0 = 128;
            break;
          case 26:
            k0 = 133;
            break;
          case 27:
            k0 = 104;
            break;
          case 28:
            k0 = 174;
            break;
          case 29:
            k0 = 114;
            break;
          case 30:
            k0 = 45;
            break;
          case 31:
            k0 = 156;
            break;
          case 32:
            k0 = 252;
            break;
          case 33:
            k0 = 73;
            break;
          case 34:
            k0 = 243;
            break;
          case 35:
            k0 = 217;
            break;
          case 36:
            k0 = 137;
            break;
          case 37:
            k0 = 146;
            break;
          case 38:
            k0 = 121;
            break;
          case 39:
            k0 = 229;
            break;
          case 40:
            k0 = 159;
            break;
          case 41:
            k0 = 20;
            break;
          case 42:
            k0 = 26;
            break;
          case 43:
            k0 = 67;
            break;
          case 44:
            k0 = 68;
            break;
          case 45:
            k0 = 51;
            break;
          case 46:
            k0 = 110;
            break;
          case 47:
            k0 = 254;
            break;
          case 48:
            k0 = 27;
            break;
          case 49:
            k0 = 130;
            break;
          case 50:
            k0 = 92;
            break;
          case 51:
            k0 = 148;
            break;
          case 52:
            k0 = 64;
            break;
          case 53:
            k0 = 208;
            break;
          case 54:
            k0 = 236;
            break;
          case 55:
            k0 = 34;
            break;
          case 56:
            k0 = 72;
            break;
          case 57:
            k0 = 247;
            break;
          case 58:
            k0 = 249;
            break;
          case 59:
            k0 = 210;
            break;
          case 60:
            k0 = 50;
            break;
          case 61:
            k0 = 144;
            break;
          case 62:
            k0 = 135;
            break;
          case 63:
            k0 = 24;
            break;
          case 64:
            k0 = 199;
            break;
          case 65:
            k0 = 84;
            break;
          case 66:
            k0 = 62;
            break;
          case 67:
            k0 = 116;
            break;
          case 68:
            k0 = 90;
            break;
          case 69:
            k0 = 31;
            break;
          case 70:
            k0 = 228;
            break;
          case 71:
            k0 = 192;
            break;
          case 72:
            k0 = 188;
            break;
          case 73:
            k0 = 3;
            break;
          case 74:
            k0 = 202;
            break;
          case 75:
            k0 = 95;
            break;
          case 76:
            k0 = 231;
            break;
          case 77:
            k0 = 170;
            break;
          case 78:
            k0 = 241;
            break;
          case 79:
            k0 = 43;
            break;
          case 80:
            k0 = 173;
            break;
          case 81:
            k0 = 234;
            break;
          case 82:
            k0 = 115;
            break;
          case 83:
            k0 = 207;
            break;
          case 84:
            k0 = 221;
            break;
          case 85:
            k0 = 185;
            break;
          case 86:
            k0 = 195;
            break;
          case 87:
            k0 = 113;
            break;
          case 88:
            k0 = 242;
            break;
          case 89:
            k0 = 35;
            break;
          case 90:
            k0 = 32;
            break;
          case 91:
            k0 = 2;
            break;
          case 92:
            k0 = 163;
            break;
          case 93:
            k0 = 75;
            break;
          case 94:
            k0 = 206;
            break;
          case 95:
            k0 = 239;
            break;
          case 96:
            k0 = 143;
            break;
          case 97:
            k0 = 227;
            break;
          case 98:
            k0 = 87;
            break;
          case 99:
            k0 = 212;
            break;
          case 100:
            k0 = 42;
            break;
          case 101:
            k0 = 218;
            break;
          case 102:
            k0 = 54;
            break;
          case 103:
            k0 = 109;
            break;
          case 104:
            k0 = 181;
            break;
          case 105:
            k0 = 224;
            break;
          case 106:
            k0 = 101;
            break;
          case 107:
            k0 = 91;
            break;
          case 108:
            k0 = 52;
            break;
          case 109:
            k0 = 119;
            break;
          case 110:
            k0 = 118;
            break;
          case 111:
            k0 = 9;
            break;
          case 112:
            k0 = 55;
            break;
          case 113:
            k0 = 61;
            break;
          case 114:
            k0 = 182;
            break;
          case 115:
            k0 = 8;
            break;
          case 116:
            k0 = 219;
            break;
          case 117:
            k0 = 100;
            break;
          case 118:
            k0 = 53;
            break;
          case 119:
            k0 = 122;
            break;
          case 120:
            k0 = 105;
            break;
          case 121:
            k0 = 149;
            break;
          case 122:
            k0 = 141;
            break;
          case 123:
            k0 = 126;
            break;
          case 124:
            k0 = 97;
            break;
          case 125:
            k0 = 165;
            break;
          case 126:
            k0 = 36;
            break;
          case 127:
            k0 = 172;
            break;
          case 128:
            k0 = 0;
            break;
          case 129:
            k0 = 19;
            break;
          case 130:
            k0 = 108;
            break;
          case 131:
            k0 = 191;
            break;
          case 132:
            k0 = 178;
            break;
          case 133:
            k0 = 179;
            break;
          case 134:
            k0 = 154;
            break;
          case 135:
            k0 = 233;
            break;
          case 136:
            k0 = 112;
            break;
          case 137:
            k0 = 232;
            break;
          case 138:
            k0 = 209;
            break;
          case 139:
            k0 = 124;
            break;
          case 140:
            k0 = 89;
            break;
          case 141:
            k0 = 123;
            break;
          case 142:
            k0 = 1;
            break;
          case 143:
            k0 = 79;
            break;
          case 144:
            k0 = 66;
            break;
          case 145:
            k0 = 30;
            break;
          case 146:
            k0 = 102;
            break;
          case 147:
            k0 = 140;
            break;
          case 148:
            k0 = 197;
            break;
          case 149:
            k0 = 60;
            break;
          case 150:
            k0 = 25;
            break;
          case 151:
            k0 = 150;
            break;
          case 152:
            k0 = 177;
            break;
          case 153:
            k0 = 46;
            break;
          case 154:
            k0 = 16;
            break;
          case 155:
            k0 = 253;
            break;
          case 156:
            k0 = 158;
            break;
          case 157:
            k0 = 248;
            break;
          case 158:
            k0 = 196;
            break;
          case 159:
            k0 = 22;
            break;
          case 160:
            k0 = 205;
            break;
          case 161:
            k0 = 147;
            break;
          case 162:
            k0 = 57;
            break;
          case 163:
            k0 = 4;
            break;
          case 164:
            k0 = 251;
            break;
          case 165:
            k0 = 80;
            break;
          case 166:
            k0 = 63;
            break;
          case 167:
            k0 = 235;
            break;
          case 168:
            k0 = 166;
            break;
          case 169:
            k0 = 48;
            break;
          case 170:
            k0 = 5;
            break;
          case 171:
            k0 = 132;
            break;
          case 172:
            k0 = 223;
            break;
          case 173:
            k0 = 81;
            break;
          case 174:
            k0 = 138;
            break;
          case 175:
            k0 = 47;
            break;
          case 176:
            k0 = 225;
            break;
          case 177:
            k0 = 246;
            break;
          case 178:
            k0 = 171;
            break;
          case 179:
            k0 = 215;
            break;
          case 180:
            k0 = 70;
            break;
          case 181:
            k0 = 18;
            break;
          case 182:
            k0 = 203;
            break;
          case 183:
            k0 = 13;
            break;
          case 184:
            k0 = 10;
            break;
          case 185:
            k0 = 12;
            break;
          case 186:
            k0 = 82;
            break;
          case 187:
            k0 = 162;
            break;
          case 188:
            k0 = 28;
            break;
          case 189:
            k0 = 169;
            break;
          case 190:
            k0 = 6;
            break;
          case 191:
            k0 = 76;
            break;
          case 192:
            k0 = 183;
            break;
          case 193:
            k0 = 125;
            break;
          case 194:
            k0 = 167;
            break;
          case 195:
            k0 = 240;
            break;
          case 196:
            k0 = 131;
            break;
          case 197:
            k0 = 155;
            break;
          case 198:
            k0 = 111;
            break;
          case 199:
            k0 = 193;
            break;
          case 200:
            k0 = 58;
            break;
          case 201:
            k0 = 237;
            break;
          case 202:
            k0 = 161;
            break;
          case 203:
            k0 = 201;
            break;
          case 204:
            k0 = 244;
            break;
          case 205:
            k0 = 200;
            break;
          case 206:
            k0 = 11;
            break;
          case 207:
            k0 = 214;
            break;
          case 208:
            k0 = 164;
            break;
          case 209:
            k0 = 168;
            break;
          case 210:
            k0 = 127;
            break;
          case 211:
            k0 = 136;
            break;
          case 212:
            k0 = 77;
            break;
          case 213:
            k0 = 85;
            break;
          case 214:
            k0 = 117;
            break;
          case 215:
            k0 = 37;
            break;
          case 216:
            k0 = 74;
            break;
          case 217:
            k0 = 139;
            break;
          case 218:
            k0 = 17;
            break;
          case 219:
            k0 = 190;
            break;
          case 220:
            k0 = 222;
            break;
          case 221:
            k0 = 176;
            break;
          case 222:
            k0 = 153;
            break;
          case 223:
            k0 = 41;
            break;
          case 224:
            k0 = 120;
            break;
          case 225:
            k0 = 216;
            break;
          case 226:
            k0 = 142;
            break;
          case 227:
            k0 = 226;
            break;
          case 228:
            k0 = 175;
            break;
          case 229:
            k0 = 152;
            break;
          case 230:
            k0 = 213;
            break;
          case 231:
            k0 = 69;
            break;
          case 232:
            k0 = 187;
            break;
          case 233:
            k0 = 245;
            break;
          case 234:
            k0 = 98;
            break;
          case 235:
            k0 = 151;
            break;
          case 236:
            k0 = 107;
            break;
          case 237:
            k0 = 59;
            break;
          case 238:
            k0 = 83;
            break;
          case 239:
            k0 = 14;
            break;
          case 240:
            k0 = 198;
            break;
          case 241:
            k0 = 78;
            break;
          case 242:
            k0 = 7;
            break;
          case 243:
            k0 = 56;
            break;
          case 244:
            k0 = 211;
            break;
          case 245:
            k0 = 194;
            break;
          case 246:
            k0 = 184;
            break;
          case 247:
            k0 = 23;
            break;
          case 248:
            k0 = 186;
            break;
          case 249:
            k0 = 145;
            break;
          case 250:
            k0 = 40;
            break;
          case 251:
            k0 = 106;
            break;
          case 252:
            k0 = 220;
            break;
          case 253:
            k0 = 204;
            break;
          case 254:
            k0 = 38;
            break;
          default:
            k0 = 21;
        }
        int len = data.length;
        // Both starting keys come from one byte of key each, minus k0. For example, key -4144 is
        // 0xFFFFEFD0, so the low byte is 208 and the second byte is 239 before k0 is subtracted.
        int k1 = key & 255;
        k1 -= k0;
        // Wraps the difference back into the range 0 to 255. For example, 208 - 230 = -22 becomes
        // 234.
        if (k1 < 0) k1 += 256;
        int k2 = (key & 65535) >>> 8;
        k2 -= k0;
        if (k2 < 0) k2 += 256;
        // Even positions use k1 and odd positions use k2. After each char, its key is rotated
        // right by 3 within 8 bits and XORed with the char just produced. Each output char
        // therefore depends on every earlier char of the same parity, so the entry must be
        // processed from the start.
        for (int i = 0; i < len; i++) {
          if (i % 2 == 0) {
            data[i] ^= (char) k1;
            k1 = (((k1 >>> 3) | (k1 << 5)) ^ data[i]) & 255;
          } else {
            data[i] ^= (char) k2;
            k2 = (((k2 >>> 3) | (k2 << 5)) ^ data[i]) & 255;
          }
        }
        // Cached by slot only. Once a slot is filled, later calls return it whatever key they
        // pass, so the key matters only on the first call for each id.
        decodedStrings[idx] = new String(data).intern();
      }
      return decodedStrings[idx];
    }
}
