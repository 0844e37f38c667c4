/*
 * Wraps one JDBC connection with helpers that load a driver and connect, run updates and
 * single-value queries, and control transactions. Most failures are logged and turned into false,
 * null or default values; only executeUpdateOrFail throws. Connect first with connect, one of its
 * variants or setConnection; each statement builder then uses the instance's connection and
 * applies queryTimeout. Updates go through createStatement, and the scalar queries go through
 * query and openQuery, reading column 1 of the first row from a QueryResult. Driver names and
 * messages come from a string table that decrypt decodes lazily, and a static TextUtils array
 * shared by all instances switches several methods between two behaviours depending on whether it
 * is null.
 */
package app.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLTimeoutException;
import java.sql.Statement;

/**
 * Because it is AutoCloseable, try-with-resources calls close, which shuts the connection only
 * while the interceptor array is non-null but always resets queryTimeout.
 */
public class Database implements AutoCloseable {

    /**
     * Replaced only by a successful connect or by setConnection. setAutoCommit, commit, rollback
     * and the statement builders use it without a null check, so calling them before connecting
     * fails inside their try blocks and is logged.
     */
    public Connection connection = null;
    /**
     * Seconds passed to setQueryTimeout on every statement built here, and JDBC treats 0 as no
     * limit. close resets it to 0, so reconnecting afterwards with plain connect runs statements
     * without a limit.
     */
    public int queryTimeout = 0;
    public boolean verbose = false;

    /**
     * A failed connect leaves this flag unchanged, and close clears it only while interceptors is
     * non-null.
     */
    private boolean connected = false;
    /**
     * Static, so every Database instance sees the same array and the same branch choices.
     */
    private static TextUtils[] interceptors;

    /**
     * Encoded entries filled by the static block, one per slot in the order the chunks are read.
     */
    private static final String[] encrypted;
    /**
     * Parallel cache: decrypted[i] holds the decoded form of encrypted[i] once decrypt has run for
     * that index.
     */
    private static final String[] decrypted;

    // Unpacks the encoded string table: two blocks of length-prefixed chunks, each chunk XOR-masked.
    static {
        String[] strings = new String[6];
        int count = 0;
        // Installs a two-element array, with null entries, before any instance exists, so by
        // default the non-null branches run.
        setInterceptors(new TextUtils[2]);
        String data = "";
        int dataLength = data.length();
        // The first chunk of the first block is 21 chars long, and later chunk lengths are read
        // from the data itself.
        int chunkLength = 21;
        int key = 20;
        // Starts at -1 so the pos++ at the top of the loop lands on 0; on later passes the same
        // increment steps over the length char.
        int pos = -1;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask cycles through seven constants by position, and each char is XORed with
                // key^mask. For example, position 8 gives k%7 = 1, so mask 2, and with key 20 the
                // char is XORed with 22.
                switch (k % 7) { case 0: mask = 34; break; case 1: mask = 2; break; case 2: mask = 79; break; case 3: mask = 118; break; case 4: mask = 96; break; case 5: mask = 35; break; default: mask = 118; break; }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk, pos points just past it; if still inside the data, the char there
            // gives the next chunk's length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second block has just ended, so decoding stops.
            if (lastBlock) {
                break;
            }
            // Switches to the second block, whose first chunk is 13 chars with key 16; lastBlock
            // makes the end of this block leave the loop.
            data = "";
            dataLength = data.length();
            chunkLength = 13;
            key = 16;
            pos = -1;
            lastBlock = true;
        }
        encrypted = strings;
        // Filled lazily by decrypt, never here.
        decrypted = new String[6];
    }

    // Decodes the string with the given id on first use and caches it.
    private static String decrypt(int id, int seed) {
        // The slot is id XOR 0x7e32 kept to 16 bits, so id 32306 (0x7e32) maps to 0 and 32310 to
        // 4. An index out of range or a null entry returns "" and caches nothing.
        int index = ((id^0x7e32)&0xffff); if (index >= encrypted.length || encrypted[index] == null) return ""; if (decrypted[index]==null){
            // h comes from a fixed table keyed by the low byte of the first char; byte 255 has no
            // case, so h stays 112. Each starting key is one byte of the seed minus h, wrapped
            // into 0..255. For seed 14202 (0x377A) the low byte is 122 and the high byte is 55,
            // and 256 is added whenever subtracting h goes negative.
            int h = 112; char[] c = encrypted[index].toCharArray(); switch(c[0]&0xff) { case 0: h=117; break; case 1: h=110; break; case 2: h=126; break; case 3: h=66; break; case 4: h=156; break; case 5: h=16; break; case 6: h=77; break; case 7: h=42; break; case 8: h=98; break; case 9: h=172; break; case 10: h=116; break; case 11: h=21; break; case 12: h=161; break; case 13: h=175; break; case 14: h=189; break; case 15: h=204; break; case 16: h=239; break; case 17: h=115; break; case 18: h=179; break; case 19: h=74; break; case 20: h=19; break; case 21: h=67; break; case 22: h=114; break; case 23: h=180; break; case 24: h=188; break; case 25: h=29; break; case 26: h=213; break; case 27: h=193; break; case 28: h=39; break; case 29: h=170; break; case 30: h=79; break; case 31: h=53; break; case 32: h=203; break; case 33: h=118; break; case 34: h=2; break; case 35: h=214; break; case 36: h=241; break; case 37: h=25; break; case 38: h=224; break; case 39: h=58; break; case 40: h=69; break; case 41: h=128; break; case 42: h=150; break; case 43: h=195; break; case 44: h=233; break; case 45: h=151; break; case 46: h=56; break; case 47: h=250; break; case 48: h=113; break; case 49: h=192; break; case 50: h=73; break; case 51: h=107; break; case 52: h=230; break; case 53: h=23; break; case 54: h=135; break; case 55: h=78; break; case 56: h=44; break; case 57: h=106; break; case 58: h=217; break; case 59: h=97; break; case 60: h=141; break; case 61: h=13; break; case 62: h=167; break; case 63: h=47; break; case 64: h=240; break; case 65: h=84; break; case 66: h=210; break; case 67: h=20; break; case 68: h=70; break; case 69: h=99; break; case 70: h=245; break; case 71: h=104; break; case 72: h=71; break; case 73: h=63; break; case 74: h=191; break; case 75: h=15; break; case 76: h=41; break; case 77: h=31; break; case 78: h=212; break; case 79: h=225; break; case 80: h=183; break; case 81: h=14; break; case 82: h=6; break; case 83: h=111; break; case 84: h=164; break; case 85: h=43; break; case 86: h=155; break; case 87: h=251; break; case 88: h=50; break; case 89: h=152; break; case 90: h=88; break; case 91: h=146; break; case 92: h=198; break; case 93: h=28; break; case 94: h=38; break; case 95: h=81; break; case 96: h=248; break; case 97: h=194; break; case 98: h=186; break; case 99: h=134; break; case 100: h=83; break; case 101: h=222; break; case 102: h=60; break; case 103: h=223; break; case 104: h=61; break; case 105: h=40; break; case 106: h=136; break; case 107: h=125; break; case 108: h=219; break; case 109: h=80; break; case 110: h=231; break; case 111: h=5; break; case 112: h=185; break; case 113: h=163; break; case 114: h=96; break; case 115: h=1; break; case 116: h=105; break; case 117: h=46; break; case 118: h=254; break; case 119: h=138; break; case 120: h=244; break; case 121: h=242; break; case 122: h=30; break; case 123: h=121; break; case 124: h=142; break; case 125: h=190; break; case 126: h=8; break; case 127: h=76; break; case 128: h=211; break; case 129: h=86; break; case 130: h=182; break; case 131: h=120; break; case 132: h=17; break; case 133: h=215; break; case 134: h=9; break; case 135: h=82; break; case 136: h=206; break; case 137: h=11; break; case 138: h=36; break; case 139: h=51; break; case 140: h=93; break; case 141: h=197; break; case 142: h=252; break; case 143: h=208; break; case 144: h=149; break; case 145: h=22; break; case 146: h=119; break; case 147: h=52; break; case 148: h=7; break; case 149: h=218; break; case 150: h=178; break; case 151: h=255; break; case 152: h=200; break; case 153: h=243; break; case 154: h=232; break; case 155: h=235; break; case 156: h=12; break; case 157: h=238; break; case 158: h=199; break; case 159: h=229; break; case 160: h=87; break; case 161: h=147; break; case 162: h=75; break; case 163: h=209; break; case 164: h=129; break; case 165: h=157; break; case 166: h=59; break; case 167: h=148; break; case 168: h=48; break; case 169: h=62; break; case 170: h=90; break; case 171: h=33; break; case 172: h=94; break; case 173: h=216; break; case 174: h=159; break; case 175: h=122; break; case 176: h=181; break; case 177: h=171; break; case 178: h=246; break; case 179: h=187; break; case 180: h=64; break; case 181: h=100; break; case 182: h=123; break; case 183: h=247; break; case 184: h=168; break; case 185: h=253; break; case 186: h=196; break; case 187: h=174; break; case 188: h=54; break; case 189: h=24; break; case 190: h=103; break; case 191: h=0; break; case 192: h=10; break; case 193: h=154; break; case 194: h=89; break; case 195: h=236; break; case 196: h=4; break; case 197: h=165; break; case 198: h=166; break; case 199: h=207; break; case 200: h=102; break; case 201: h=184; break; case 202: h=139; break; case 203: h=101; break; case 204: h=109; break; case 205: h=220; break; case 206: h=237; break; case 207: h=130; break; case 208: h=201; break; case 209: h=177; break; case 210: h=127; break; case 211: h=160; break; case 212: h=227; break; case 213: h=143; break; case 214: h=3; break; case 215: h=132; break; case 216: h=65; break; case 217: h=72; break; case 218: h=45; break; case 219: h=202; break; case 220: h=153; break; case 221: h=249; break; case 222: h=221; break; case 223: h=144; break; case 224: h=91; break; case 225: h=18; break; case 226: h=26; break; case 227: h=228; break; case 228: h=124; break; case 229: h=37; break; case 230: h=55; break; case 231: h=137; break; case 232: h=234; break; case 233: h=205; break; case 234: h=158; break; case 235: h=35; break; case 236: h=131; break; case 237: h=85; break; case 238: h=169; break; case 239: h=95; break; case 240: h=133; break; case 241: h=34; break; case 242: h=108; break; case 243: h=162; break; case 244: h=226; break; case 245: h=140; break; case 246: h=27; break; case 247: h=145; break; case 248: h=176; break; case 249: h=49; break; case 250: h=173; break; case 251: h=92; break; case 252: h=57; break; case 253: h=32; break; case 254: h=68; break; } int lowKey = (seed&0xff) - h; if (lowKey<0) { lowKey+=0x100; } int highKey = ((seed&0xffff)>>>8) - h; if (highKey<0) { highKey+=0x100; }
            // After each XOR the key is rotated right 3 bits within a byte and mixed with the
            // decoded char's low byte. Each key therefore depends on every earlier decoded char of
            // the same parity. Because keys stay below 256, only the low byte of each char ever
            // changes.
            for (int k = 0, s=lowKey, z=highKey; k < c.length; k++) {
                // even and odd positions each run their own rolling key
                if ((k%2)==0) { c[k]^=s; s = ((s >>> 3 | s << 5) ^ c[k])&0xff; } else { c[k]^=z; z = ((z >>> 3 | z << 5) ^ c[k])&0xff; }
            }
            // Cached and interned, so later calls for the same index skip decoding and ignore
            // their seed; only the first call's seed matters.
            decrypted[index] = new String(c).intern();
        }
        return decrypted[index];
    }

    public Database() {
    }

    public Database(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Any failure, including a missing driver class, is logged and returns false. On failure the
     * connection field keeps whatever it held before.
     */
    public boolean connect(String driverclass, String url, String user, String password) {
        try {
            Class.forName(driverclass);
            this.connection = DriverManager.getConnection(url, user, password);
            this.connected = true;
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    public boolean connectWithTimeout(String driverclass, String url, String user, String password, int timeoutSeconds) {
        // Set before connecting and kept even if connect fails. It limits later statements, not
        // the login itself.
        this.queryTimeout = timeoutSeconds;
        return this.connect(driverclass, url, user, password);
    }

    /**
     * Marks the instance connected without checking that c is non-null.
     */
    public void setConnection(Connection c) {
        this.connection = c;
        this.connected = true;
    }

    public boolean connectWithDriver(String url, String user, String password) {
        // The driver class name is decoded from table slot 4; connectWithAltDriver uses slot 2.
        return this.connect(decrypt(32310,14202), url, user, password);
    }

    public boolean connectWithAltDriver(String url, String user, String password) {
        return this.connect(decrypt(32304,19788), url, user, password);
    }

    @Override
    public void close() {
        // With interceptors null, neither the connection nor the flag is touched, and only
        // queryTimeout is reset.
        if (getInterceptors()!=null) {
            if (this.connection != null) {
                try {
                    // Errors while closing are swallowed, and the field is nulled anyway, so later
                    // helpers fail and log.
                    this.connection.close();
                } catch (Exception ignore) {
                }
                this.connection = null;
            }
            this.connected = false;
        }
        this.queryTimeout = 0;
    }

    public void logException(Exception e) {
        // Nothing is printed unless verbose; the message prefix is table slot 0.
        if (this.verbose) System.out.println(decrypt(32306,18171)+e.toString());
    }

    // true when connected and the probe query returns 1
    public boolean isConnected() {
        // With interceptors null, only the flag is reported and no query runs.
        if (getInterceptors()==null) {
            return this.connected;
        }
        if (!this.connected) return false;
        // queryInt yields 0 when no row comes back or on any error, so a failed probe reads as
        // disconnected. The probe SQL is table slot 3.
        return queryInt(decrypt(32305,-13580)) == 1;
    }

    public void setAutoCommit(boolean autoCommit)
    {
        // Failures, including a missing connection, are only logged, so the caller cannot tell
        // that the call did nothing.
        try { this.connection.setAutoCommit(autoCommit); } catch(Exception exx) { logException(exx); }
    }

    public void commit()
    {
        try { this.connection.commit(); } catch(Exception exx) { logException(exx); }
    }

    public void rollback()
    {
        try { this.connection.rollback(); } catch(Exception exx) { logException(exx); }
    }

    public PreparedStatement prepareStatement(String sql)
    {
        // Stays null if preparing fails. If only setQueryTimeout throws, the prepared statement is
        // still returned, without a timeout.
        PreparedStatement result = null;
        try {
            result = this.connection.prepareStatement(sql);
            result.setQueryTimeout(this.queryTimeout);
        } catch (Exception e) {
            logException(e);
        }
        return result;
    }

    /**
     * The caller owns the returned statement and must close it. The result is null on any failure,
     * after any half-built statement has been closed.
     */
    public Statement createStatement(String sql, Object[] args) {
        TextUtils[] current = getInterceptors();
        Statement made = null;
        try {
            if (args!=null) {
                PreparedStatement result = this.connection.prepareStatement(sql);
                made = result;
                result.setQueryTimeout(this.queryTimeout);
                for (int i = 0; i < args.length; i++) {
                    // When interceptors is null, the prepared statement is returned before any
                    // argument is bound.
                    if (current == null) {
                        return result;
                    }
                    // JDBC parameters are 1-based, so args[0] fills the first '?'.
                    result.setObject(i + 1, args[i]);
                }
                return result;
            } else {
                // With null args a plain Statement is built and sql is not used here; the caller
                // passes sql when executing.
                Statement stmt = this.connection.createStatement();
                made = stmt;
                stmt.setQueryTimeout(this.queryTimeout);
                return stmt;
            }
        } catch (Exception ex) {
            logException(ex);
            if (made != null) try { made.close(); } catch (Exception ignore) {}
            return null;
        }
    }

    public boolean executeUpdate(String sql, Object[] args) {
        TextUtils[] current = getInterceptors();
        // try-with-resources closes the statement. If createStatement returned null, the call
        // below throws, the catch turns that into false, and the null resource needs no close.
        try (Statement stmt = createStatement(sql, args)) {
            // Only this path runs the arguments already bound by createStatement.
            if (current != null && args != null) {
                ((PreparedStatement) stmt).executeUpdate();
            } else {
                stmt.executeUpdate(sql);
            }
            // Returns true however many rows were affected, including none.
            return true;
        } catch (SQLTimeoutException ex) {
            logException(ex);
            // A timeout closes the whole Database, not just this statement.
            this.close();
        } catch (Exception ex) {
            logException(ex);
        }
        return false;
    }

    public boolean executeUpdate(String sql) {
        return this.executeUpdate(sql, null);
    }

    public void executeUpdateOrFail(String sql, Object[] args) throws Exception {
        // || short-circuits, so with interceptors null no update runs and the method always closes
        // and throws. The message is table slot 1; the no-argument form uses slot 5.
        if ((getInterceptors()==null)||(!this.executeUpdate(sql, args))) {
            this.close();
            throw new Exception(decrypt(32307,19005));
        }
    }
    public void executeUpdateOrFail(String sql) throws Exception {
        if ((getInterceptors()==null)||(!this.executeUpdate(sql, null))) {
            this.close();
            throw new Exception(decrypt(32311,22316));
        }
    }

    // Convenience functions
    public boolean executeUpdateAndClose(String sql, Object[] args) {
        // close runs after success as well as failure, so the instance must reconnect before
        // further use.
        boolean response = executeUpdate(sql, args);
        this.close();
        return response;
    }
    public boolean executeUpdateAndClose(String sql) {
        boolean response = executeUpdate(sql, null);
        this.close();
        return response;
    }

    public String queryString(String sql, Object[] args) {
        String result = "";
        // When query returns null because no row exists, getString throws, the empty catch
        // swallows it, and the initial default is returned.
        try(QueryResult rs = query(sql,args)) {
            result = rs.getString(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public String queryString(String sql) {
        return queryString(sql,null);
    }

    public int queryInt(String sql, Object[] args) {
        int result = 0;
        // For example, a count query that returns no row yields 0, the same value as a stored 0 or
        // an SQL error.
        try(QueryResult rs = query(sql,args)) {
            result = rs.getInt(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public int queryInt(String sql) {
        return queryInt(sql,null);
    }

    public long queryLong(String sql, Object[] args) {
        long result = 0L;
        try(QueryResult rs = query(sql,args)) {
            result = rs.getLong(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public long queryLong(String sql) {
        return queryLong(sql,null);
    }

    public float queryFloat(String sql, Object[] args) {
        float result = 0.0F;
        try(QueryResult rs = query(sql,args)) {
            result = rs.getFloat(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public float queryFloat(String sql) {
        return queryFloat(sql,null);
    }

    public double queryDouble(String sql, Object[] args) {
        double result = 0.0;
        try(QueryResult rs = query(sql,args)) {
            result = rs.getDouble(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public double queryDouble(String sql) {
        return queryDouble(sql,null);
    }

    public boolean queryBoolean(String sql, Object[] args) {
        boolean result = false;
        try(QueryResult rs = query(sql,args)) {
            result = rs.getBoolean(1);
        } catch (Exception ex) {
        }
        return result;
    }
    public boolean queryBoolean(String sql) {
        return queryBoolean(sql,null);
    }

    public Object queryObject(String sql, Object[] args) {
        Object result = null;
        try(QueryResult rs = query(sql,args)) {
            result = rs.getObject(1);
        } catch (Exception ex) {
        }
        return result;
    }

    public Object queryObject(String sql) {
        return queryObject(sql,null);
    }

    public QueryResult openQuery(String sql, Object[] args) {
        // The caller owns the QueryResult and must close it.
        QueryResult rs = new QueryResult(this);
        rs.executeQuery(sql, args);
        return rs;
    }

    public QueryResult openQuery(String sql) {
        QueryResult rs = new QueryResult(this);
        rs.executeQuery(sql);
        return rs;
    }

    /**
     * With interceptors non-null, the result is advanced to its first row, and null is returned
     * after closing it when there is none.
     */
    public QueryResult query(String sql, Object[] args) {
        TextUtils[] current = getInterceptors();
        QueryResult rs = openQuery(sql,args);
        // When interceptors is null, the result is returned without calling next, so callers that
        // read column 1 see an unpositioned result.
        if (current!=null) {
            if (!rs.next()) {
                rs.close();
                return null;
            }
        }
        return rs;
    }

    public QueryResult query(String sql) {
        TextUtils[] current = getInterceptors();
        QueryResult rs = openQuery(sql);
        if (current!=null) {
            if (!rs.next()) {
                rs.close();
                return null;
            }
        }
        return rs;
    }

    public boolean hasString(String sql, Object[] args){
        // On any query failure, queryString's default value is what gets tested.
        return TextUtils.isKeywordOrBlank((Object) this.queryString(sql,args));
    }
    public boolean hasString(String sql){
        return TextUtils.isKeywordOrBlank((Object) this.queryString(sql, null));
    }
    public boolean hasInt(String sql, Object[] args){
        // queryInt returns 0 on no row or error, and that 0 is what is passed on.
        return TextUtils.intToBool(this.queryInt(sql,args));
    }
    public boolean hasInt(String sql){
        return TextUtils.intToBool(this.queryInt(sql, null));
    }

    /**
     * Changes behaviour for every instance at once, including close, isConnected, createStatement,
     * executeUpdate, executeUpdateOrFail and both query overloads.
     */
    public static void setInterceptors(TextUtils[] _interceptors) {
        interceptors=_interceptors;
    }

    public static TextUtils[] getInterceptors() {
        return interceptors;
    }

}
