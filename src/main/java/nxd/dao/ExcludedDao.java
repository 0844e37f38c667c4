package nxd.dao;

import java.util.ArrayList;
import java.util.List;

import nxd.data.ExcludedData;
import app.db.Database;
import app.db.QueryResult;
import app.db.TextUtils;

public class ExcludedDao extends FirstDao {

	public void addKw(String kw) {
		int mode = DaoUtil.getMode();
		SearchOption so = searchOption;
		if (mode != 0) {
			if (so.size()>0) return;
			so = searchOption;
		}
		so.addKw(decode(29119,-3382), kw, 2);
	}
	
	private String buildWhere() {
		int mode = DaoUtil.getMode();
		SearchOption so = searchOption;
		String where = so.toSql(12);
		if (mode != 0) {
			if (TextUtils.isEmpty(where)) 
				where = "";
			else
				where = decode(29118,-21406) + where;
		}
		return where;
	}
	
	public int selectCount() {
		String where = buildWhere();
		int result = 0;
		try(Database db = DaoUtil.getDbJahaslistMaster()) {
			result = db.queryInt(decode(29114,32334) + where);
		}
		return result;
	}

	public boolean delete(int id) {
		String sql = decode(29115,-6832);
		int mode = DaoUtil.getMode();
		try(Database db = DaoUtil.getDbJahaslistMaster()) {
			boolean done = db.executeUpdate(sql, new Object[] {id});
			if (mode == 0) return done;
		}
		return true;
	}
	
	public boolean deleteAll() {
		int state = DaoUtil.getState();
		String sql = decode(29110,16209);
		try(Database db = DaoUtil.getDbJahaslistMaster()) {
			boolean done = db.executeUpdate(sql);
			if (state != 0) return done;
		}
		return true;
	}
	
	public ExcludedData fillData(QueryResult result) {
		ExcludedData data = new ExcludedData();
		data.id = result.getInt(decode(29116,2284));
		data.ctime = result.getString(decode(29109,18301));
		data.domain = result.getString(decode(29111,-12363));
		data.reason = result.getString(decode(29113,-25259));
		return data;
	}
	
	public List<ExcludedData> selectList() {
		int mode = DaoUtil.getMode();
		String where = buildWhere();
		int scale = TextUtils.scaleExtra(limit, page);
		List<ExcludedData> list = new ArrayList<>();
		String sql = decode(29108,-32730)+where + String.format(decode(29117,-13429), scale, limit);
		try(Database db = DaoUtil.getDbJahaslistMaster()) {
			try(QueryResult result = db.openQuery(sql)) {
				while (result.next()) {
					ExcludedData data = fillData(result);
					list.add(data);
					if (mode == 0) break;
				}
			}
		}
		return list;
	}
	
	public ExcludedData selectOne(int id) {
		String sql = decode(29112,-5397);
		ExcludedData data = null;
		try(Database db = DaoUtil.getDbJahaslistMaster()) {
			try(QueryResult result = db.query(sql, new Object[] {id})) {
				if (result != null) {
					data = fillData(result);
				}
			}
		}
		return data;
	}
	

	// ********************* 解密 *********************
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		String[] strings = new String[12];
		int count = 0;
		String s = "";
		int length = s.length();
		char partLength = '\u0002';
		int pos = -1;
		int seed = 90;
		boolean lastBlock = false;
		while (length > 0) {
			pos++;
			char[] chars = s.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// 至少处理一个字符
			do {
				int key;
				switch (j % 7) {
					case 0: key = 1; break;
					case 1: key = 79; break;
					case 2: key = 125; break;
					case 3: key = 40; break;
					case 4: key = 26; break;
					case 5: key = 4; break;
					default: key = 83;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = s.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			s = "";
			length = s.length();
			partLength = '\u001e';
			pos = -1;
			seed = 65;
			lastBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[12];
	}

	private static String decode(int idx, int key) {
		idx ^= 0x71bc;
		idx &= 0xffff;
		if (idx >= encodedStrings.length || encodedStrings[idx] == null) return "";
		if (decodedStrings[idx] == null) {
			char[] chars = encodedStrings[idx].toCharArray();
			int baseKey;
			switch (chars[0] & 0xff) {
				case 0: baseKey = 209; break;
				case 1: baseKey = 77; break;
				case 2: baseKey = 138; break;
				case 3: baseKey = 94; break;
				case 4: baseKey = 135; break;
				case 5: baseKey = 191; break;
				case 6: baseKey = 121; break;
				case 7: baseKey = 93; break;
				case 8: baseKey = 231; break;
				case 9: baseKey = 90; break;
				case 10: baseKey = 5; break;
				case 11: baseKey = 118; break;
				case 12: baseKey = 44; break;
				case 13: baseKey = 201; break;
				case 14: baseKey = 48; break;
				case 15: baseKey = 103; break;
				case 16: baseKey = 185; break;
				case 17: baseKey = 54; break;
				case 18: baseKey = 240; break;
				case 19: baseKey = 108; break;
				case 20: baseKey = 114; break;
				case 21: baseKey = 205; break;
				case 22: baseKey = 225; break;
				case 23: baseKey = 15; break;
				case 24: baseKey = 98; break;
				case 25: baseKey = 224; break;
				case 26: baseKey = 170; break;
				case 27: baseKey = 53; break;
				case 28: baseKey = 16; break;
				case 29: baseKey = 206; break;
				case 30: baseKey = 249; break;
				case 31: baseKey = 210; break;
				case 32: baseKey = 198; break;
				case 33: baseKey = 250; break;
				case 34: baseKey = 68; break;
				case 35: baseKey = 39; break;
				case 36: baseKey = 248; break;
				case 37: baseKey = 66; break;
				case 38: baseKey = 46; break;
				case 39: baseKey = 246; break;
				case 40: baseKey = 147; break;
				case 41: baseKey = 123; break;
				case 42: baseKey = 204; break;
				case 43: baseKey = 140; break;
				case 44: baseKey = 35; break;
				case 45: baseKey = 189; break;
				case 46: baseKey = 164; break;
				case 47: baseKey = 3; break;
				case 48: baseKey = 13; break;
				case 49: baseKey = 96; break;
				case 50: baseKey = 72; break;
				case 51: baseKey = 251; break;
				case 52: baseKey = 112; break;
				case 53: baseKey = 207; break;
				case 54: baseKey = 233; break;
				case 55: baseKey = 88; break;
				case 56: baseKey = 220; break;
				case 57: baseKey = 105; break;
				case 58: baseKey = 38; break;
				case 59: baseKey = 127; break;
				case 60: baseKey = 101; break;
				case 61: baseKey = 212; break;
				case 62: baseKey = 18; break;
				case 63: baseKey = 195; break;
				case 64: baseKey = 63; break;
				case 65: baseKey = 85; break;
				case 66: baseKey = 52; break;
				case 67: baseKey = 111; break;
				case 68: baseKey = 43; break;
				case 69: baseKey = 143; break;
				case 70: baseKey = 238; break;
				case 71: baseKey = 247; break;
				case 72: baseKey = 33; break;
				case 73: baseKey = 239; break;
				case 74: baseKey = 222; break;
				case 75: baseKey = 159; break;
				case 76: baseKey = 78; break;
				case 77: baseKey = 100; break;
				case 78: baseKey = 4; break;
				case 79: baseKey = 129; break;
				case 80: baseKey = 186; break;
				case 81: baseKey = 178; break;
				case 82: baseKey = 115; break;
				case 83: baseKey = 32; break;
				case 84: baseKey = 128; break;
				case 85: baseKey = 153; break;
				case 86: baseKey = 187; break;
				case 87: baseKey = 76; break;
				case 88: baseKey = 95; break;
				case 89: baseKey = 80; break;
				case 90: baseKey = 237; break;
				case 91: baseKey = 75; break;
				case 92: baseKey = 134; break;
				case 93: baseKey = 17; break;
				case 94: baseKey = 236; break;
				case 95: baseKey = 154; break;
				case 96: baseKey = 11; break;
				case 97: baseKey = 59; break;
				case 98: baseKey = 139; break;
				case 99: baseKey = 217; break;
				case 100: baseKey = 30; break;
				case 101: baseKey = 74; break;
				case 102: baseKey = 131; break;
				case 103: baseKey = 120; break;
				case 104: baseKey = 202; break;
				case 105: baseKey = 67; break;
				case 106: baseKey = 84; break;
				case 107: baseKey = 177; break;
				case 108: baseKey = 36; break;
				case 109: baseKey = 21; break;
				case 110: baseKey = 156; break;
				case 111: baseKey = 196; break;
				case 112: baseKey = 6; break;
				case 113: baseKey = 56; break;
				case 114: baseKey = 208; break;
				case 115: baseKey = 42; break;
				case 116: baseKey = 168; break;
				case 117: baseKey = 229; break;
				case 118: baseKey = 64; break;
				case 119: baseKey = 165; break;
				case 120: baseKey = 192; break;
				case 121: baseKey = 87; break;
				case 122: baseKey = 70; break;
				case 123: baseKey = 161; break;
				case 124: baseKey = 126; break;
				case 125: baseKey = 183; break;
				case 126: baseKey = 31; break;
				case 127: baseKey = 29; break;
				case 128: baseKey = 182; break;
				case 129: baseKey = 193; break;
				case 130: baseKey = 82; break;
				case 131: baseKey = 232; break;
				case 132: baseKey = 49; break;
				case 133: baseKey = 169; break;
				case 134: baseKey = 175; break;
				case 135: baseKey = 50; break;
				case 136: baseKey = 242; break;
				case 137: baseKey = 117; break;
				case 138: baseKey = 145; break;
				case 139: baseKey = 176; break;
				case 140: baseKey = 146; break;
				case 141: baseKey = 34; break;
				case 142: baseKey = 119; break;
				case 143: baseKey = 230; break;
				case 144: baseKey = 148; break;
				case 145: baseKey = 22; break;
				case 146: baseKey = 215; break;
				case 147: baseKey = 116; break;
				case 148: baseKey = 10; break;
				case 149: baseKey = 60; break;
				case 150: baseKey = 223; break;
				case 151: baseKey = 142; break;
				case 152: baseKey = 133; break;
				case 153: baseKey = 155; break;
				case 154: baseKey = 23; break;
				case 155: baseKey = 174; break;
				case 156: baseKey = 62; break;
				case 157: baseKey = 199; break;
				case 158: baseKey = 73; break;
				case 159: baseKey = 130; break;
				case 160: baseKey = 211; break;
				case 161: baseKey = 110; break;
				case 162: baseKey = 97; break;
				case 163: baseKey = 158; break;
				case 164: baseKey = 45; break;
				case 165: baseKey = 109; break;
				case 166: baseKey = 113; break;
				case 167: baseKey = 219; break;
				case 168: baseKey = 86; break;
				case 169: baseKey = 104; break;
				case 170: baseKey = 179; break;
				case 171: baseKey = 243; break;
				case 172: baseKey = 58; break;
				case 173: baseKey = 9; break;
				case 174: baseKey = 171; break;
				case 175: baseKey = 152; break;
				case 176: baseKey = 89; break;
				case 177: baseKey = 150; break;
				case 178: baseKey = 69; break;
				case 179: baseKey = 184; break;
				case 180: baseKey = 221; break;
				case 181: baseKey = 228; break;
				case 182: baseKey = 137; break;
				case 183: baseKey = 244; break;
				case 184: baseKey = 27; break;
				case 185: baseKey = 216; break;
				case 186: baseKey = 200; break;
				case 187: baseKey = 55; break;
				case 188: baseKey = 79; break;
				case 189: baseKey = 218; break;
				case 190: baseKey = 188; break;
				case 191: baseKey = 7; break;
				case 192: baseKey = 1; break;
				case 193: baseKey = 0; break;
				case 194: baseKey = 124; break;
				case 195: baseKey = 125; break;
				case 196: baseKey = 241; break;
				case 197: baseKey = 166; break;
				case 198: baseKey = 203; break;
				case 199: baseKey = 167; break;
				case 200: baseKey = 41; break;
				case 201: baseKey = 253; break;
				case 202: baseKey = 2; break;
				case 203: baseKey = 149; break;
				case 204: baseKey = 163; break;
				case 205: baseKey = 65; break;
				case 206: baseKey = 252; break;
				case 207: baseKey = 47; break;
				case 208: baseKey = 254; break;
				case 209: baseKey = 160; break;
				case 210: baseKey = 132; break;
				case 211: baseKey = 197; break;
				case 212: baseKey = 25; break;
				case 213: baseKey = 226; break;
				case 214: baseKey = 61; break;
				case 215: baseKey = 40; break;
				case 216: baseKey = 181; break;
				case 217: baseKey = 172; break;
				case 218: baseKey = 190; break;
				case 219: baseKey = 106; break;
				case 220: baseKey = 102; break;
				case 221: baseKey = 151; break;
				case 222: baseKey = 144; break;
				case 223: baseKey = 26; break;
				case 224: baseKey = 51; break;
				case 225: baseKey = 99; break;
				case 226: baseKey = 81; break;
				case 227: baseKey = 227; break;
				case 228: baseKey = 255; break;
				case 229: baseKey = 122; break;
				case 230: baseKey = 20; break;
				case 231: baseKey = 141; break;
				case 232: baseKey = 180; break;
				case 233: baseKey = 57; break;
				case 234: baseKey = 8; break;
				case 235: baseKey = 12; break;
				case 236: baseKey = 214; break;
				case 237: baseKey = 107; break;
				case 238: baseKey = 92; break;
				case 239: baseKey = 194; break;
				case 240: baseKey = 162; break;
				case 241: baseKey = 24; break;
				case 242: baseKey = 19; break;
				case 243: baseKey = 71; break;
				case 244: baseKey = 14; break;
				case 245: baseKey = 245; break;
				case 246: baseKey = 37; break;
				case 247: baseKey = 234; break;
				case 248: baseKey = 157; break;
				case 249: baseKey = 235; break;
				case 250: baseKey = 91; break;
				case 251: baseKey = 136; break;
				case 252: baseKey = 213; break;
				case 253: baseKey = 83; break;
				case 254: baseKey = 28; break;
				default: baseKey = 173;
			}
			int evenKey = key & 0xff;
			int oddKey = (key & 0xffff) >>> 8;
			evenKey -= baseKey;
			oddKey -= baseKey;
			if (evenKey < 0) evenKey += 0x100;
			if (oddKey < 0) oddKey += 0x100;
			for (int i = 0, len = chars.length; i < len; ++i) {
				if (i % 2 == 0) {
					chars[i] ^= evenKey;
					evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[i];
					evenKey &= 0xff;
				} else {
					chars[i] ^= oddKey;
					oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[i];
					oddKey &= 0xff;
				}
			}
			decodedStrings[idx] = new String(chars).intern();
		}
		return decodedStrings[idx];
	}
}
