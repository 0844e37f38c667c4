/*
 * Checks user credentials against the database and binds the result to session-store entries keyed
 * by client IP address. It also answers which user, if any, is bound to a given address. Each
 * public method first reads a flag from DaoUtil (primaryFlag or secondaryFlag) and branches on it;
 * some methods take their early path when the flag is zero and others when it is non-zero. logout,
 * createIpSession and deleteIpSession switch from the inherited sessionStore to the cluster store
 * when the slave field, set once in the constructor, is true. Every query, log message, audit
 * format and comparison string comes from decodeString, which lazily unpacks an 11-entry table
 * built by the static initializer.
 */
package nxd.dao;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import nxd.config.Settings;
import app.db.Database;
import app.db.TextUtils;
import app.dns.lookup.AppState;
import app.server.SessionStore;
import nxd.session.SessionStores;
import nxd.util.UserKeys;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Extends FirstDao, which supplies sessionStore and logger. remoteAddr is fixed at construction,
 * so the login and logout methods always act on that one client address.
 */
public class UserLoginDao extends FirstDao {
    /**
     * Set only when secondaryFlag() is zero and a non-null request is passed; otherwise it stays
     * null.
     */
    private HttpServletRequest request = null;
    /**
     * Read once from ClusterDao in the constructor. It decides whether logout, createIpSession and
     * deleteIpSession use the cluster store.
     */
    private boolean slave = false;
    /**
     * Client address of the request, used as the session key by both login methods and by logout.
     * It is null if the constructor returned early.
     */
    private String remoteAddr = null;

    public UserLoginDao(HttpServletRequest request) {
        int flag = DaoUtil.secondaryFlag();
        this.slave = (new ClusterDao()).isSlave();
        // When the secondary flag is zero and request is null, the constructor returns before
        // remoteAddr is read, leaving it null. The slave check has already run by then.
        if (flag == 0) {
            if (request == null) {
                return;
            }

            this.request = request;
        }

        remoteAddr = this.request.getRemoteAddr();
    }

    @SneakyThrows
    private boolean checkCredentials(String login, String password, int bot) {
        int flag = DaoUtil.primaryFlag();
        // The login is lower-cased only inside this method. The password reaches the query only as
        // its SHA-1 hex digest.
        login = login.toLowerCase();
        final String hash = DigestUtils.shaHex(password);

        int count;
        // try-with-resources closes the connection before the count is normalised below.
        try (Database db = DaoUtil.getDbConfig()) {
            if (flag == 0) {
                count = bot;
            } else if (bot > 0) {
                count = db.queryInt(
                        decodeString(-909, -10202),
                        new Object[] { login, hash, bot }
                );
            } else {
                count = db.queryInt(
                        decodeString(-907, 16888),
                        new Object[] { login, hash }
                );
            }
        }

        if (flag != 0) {
            count = count > 0 ? 1 : 0;
        }

        return (count & 1) != 0;
    }

    @Deprecated
    public boolean login(String login, String password) {
        int flag = DaoUtil.primaryFlag();
        boolean loginEmpty = TextUtils.isEmpty(login);
        // With a zero primary flag it reports only whether login is empty. An empty login then
        // yields true, and no check or session happens.
        if (flag == 0) {
            return loginEmpty;
        }

        if (loginEmpty || TextUtils.isEmpty(password) || !checkCredentials(login, password, 0)) {
            return false;
        }

        // The stored value is login as passed in, not the lower-cased form the query used. A
        // failed create is logged and reported as false.
        if (!sessionStore.createSession(remoteAddr, login)) {
            logger.error(decodeString(-903, -4943));
            return false;
        }

        // The audit line is written only after the session exists, formatted with the address
        // first and the login second.
        if (Settings.getInstance().auditLogins) {
            sessionStore.audit(String.format(decodeString(-901, 10563), remoteAddr, login));
        }

        return true;
    }

    @SneakyThrows
    public boolean login(String login, String password, String tfaCode) {
        int flag = DaoUtil.secondaryFlag();
        boolean loginEmpty = TextUtils.isEmpty(login);
        // This method reads the secondary flag and returns early when it is non-zero. The
        // two-argument login returns early when its primary flag is zero.
        if (flag != 0) {
            return loginEmpty;
        }

        // All three inputs must be non-empty; any empty one yields false without touching the
        // database.
        if (!loginEmpty && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(tfaCode)) {
            int bot = 0;
            if (TextUtils.isNotEmpty(tfaCode)) {
                try (Database db = DaoUtil.getDbConfig()) {
                    // tfaCode is lower-cased and looked up, and the returned integer becomes bot.
                    // A result of 0 sends checkCredentials down its two-parameter query.
                    bot = db.queryInt(
                            decodeString(-904, -8927),
                            new Object[] { tfaCode.toLowerCase() }
                    );
                }
            }

            if (!checkCredentials(login, password, bot)) {
                return false;
            } else {
                // Both the session and the audit line carry this derived key rather than the raw
                // login.
                final String ipHash = UserKeys.of(login, bot);
                if (!sessionStore.createSession(remoteAddr, ipHash)) {
                    logger.error(decodeString(-911, -26471));
                    return false;
                } else {
                    if (Settings.getInstance().auditLogins) {
                        sessionStore.audit(String.format(decodeString(-906, -23730), remoteAddr, ipHash));
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Removes the session keyed by this request's address, and the result of deleteSession is
     * discarded. With a zero primary flag it does nothing at all.
     */
    public void logout() {
        int flag = DaoUtil.primaryFlag();
        SessionStore store = this.sessionStore;
        if (flag != 0) {
            // slave nodes work on the cluster's session store
            if (slave) {
                store = SessionStores.clusterStore();
            }
            store.deleteSession(remoteAddr);
        }
    }

    @SneakyThrows
    public boolean createIpSession(String ip, String login, String tfaCode) {
        int flag = DaoUtil.primaryFlag();
        boolean ipEmpty = TextUtils.isEmpty(ip);
        // A zero primary flag returns only whether ip is empty.
        if (flag == 0) {
            return ipEmpty;
        }

        if (ipEmpty || TextUtils.isEmpty(login) || TextUtils.isEmpty(tfaCode)) {
            return false;
        } else {
            int bot = 0;
            if (TextUtils.isNotEmpty(tfaCode)) {
                try (Database db = DaoUtil.getDbConfig()) {
                    // tfaCode is lower-cased before the lookup, the same as in the three-argument
                    // login.
                    bot = db.queryInt(
                            decodeString(-912, 6837),
                            new Object[] { tfaCode.toLowerCase() }
                    );
                }
            }

            SessionStore store = this.sessionStore;
            if (slave) {
                store = SessionStores.clusterStore();
            }

            return store.createSession(ip, UserKeys.of(login, bot));
        }
    }

    /**
     * Hands the whole check to sessionStore.createSessionByToken, with password as the token. It
     * always uses the local sessionStore, even on slave nodes.
     */
    public boolean createIpSessionByToken(String ip, String password) {
        int flag = DaoUtil.primaryFlag();
        boolean ipEmpty = TextUtils.isEmpty(ip);
        if (flag == 0) {
            return ipEmpty;
        }

        if (!ipEmpty && !TextUtils.isEmpty(password)) {
            return this.sessionStore.createSessionByToken(ip, password);
        }

        return false;
    }

    public boolean deleteIpSession(String ip) {
        int flag = DaoUtil.secondaryFlag();
        boolean ipEmpty = TextUtils.isEmpty(ip);
        // A non-zero secondary flag returns only whether ip is empty. On the other path an empty
        // ip gives false, and any other value returns deleteSession's own result.
        if (flag != 0) {
            return ipEmpty;
        }

        if (ipEmpty) {
            return false;
        }

        SessionStore store = this.sessionStore;
        if (slave) {
            store = SessionStores.clusterStore();
        }

        return store.deleteSession(ip);
    }

    /**
     * With a zero secondary flag the result is never null: an empty ip, a null lookup and a lookup
     * equal to one fixed decoded constant all map to "". With a non-zero flag the ip itself comes
     * back unchanged.
     */
    public String findUser(String ip) {
        int flag = DaoUtil.secondaryFlag();
        if (flag != 0) {
            return ip;
        }

        if (TextUtils.isEmpty(ip)) {
            return "";
        }

        String user = this.sessionStore.findUser(ip);

        return user != null && !user.equals(decodeString(-908, -1765)) ? user : "";
    }

    /**
     * Static check that AppState holds an entry for the address; the session store is not
     * consulted. With a zero secondary flag, an address that begins with one decoded prefix is
     * replaced by another decoded constant before the lookup.
     */
    public static boolean isAuthedIp(String ip) {
        int flag = DaoUtil.secondaryFlag();
        if (flag == 0) {
            if (ip.startsWith(decodeString(-910, -1509))) {
                ip = decodeString(-905, -15160);
            }
        }

        return AppState.getInstance().find(ip) != null;
    }

    /**
     * Masked chunks at indices 0 to 10, filled once by the static initializer.
     */
    private static final String[] encodedStrings;

    /**
     * Lazy cache parallel to encodedStrings. An entry stays null until decodeString first asks for
     * it.
     */
    private static final String[] decodedStrings;

    static {
        // The eleven slots match the eleven distinct ids passed to decodeString.
        String[] strings = new String[11];
        int count = 0;

        // two packed blocks of length-prefixed chunks, each masked with its own seed
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is given by this char constant. After each chunk, the next char
        // of packed holds the length of the following chunk, and the loop stops once pos reaches
        // packedLength.
        int chunkLength = '2';
        int pos = -1;
        while (true) {
            // pos starts at -1 and is bumped first, so each pass skips the length char just read
            // (on the first pass, nothing) before taking the chunk.
            pos++;
            // count runs across both blocks, so the second block's chunks continue in the slots
            // after the first block's.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 87);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        packed = "";
        packedLength = "".length();
        chunkLength = '-';
        pos = -1;
        while (true) {
            pos++;
            // The second block is unmasked with seed 103 instead of 87; the parsing is otherwise
            // identical.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 103);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        encodedStrings = strings;
        decodedStrings = new String[11];
    }

    /**
     * XORs each char with seed ^ mask, where mask cycles through seven constants by position. For
     * seed 87 at position 8, 8 % 7 = 1 gives mask 39, and 87 ^ 39 = 112. The do-while touches
     * index 0 before testing the length, so a chunk must hold at least one char. The result is
     * interned.
     */
    private static String unmask(String chunk, int seed) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0: mask = 98; break;
                case 1: mask = 39; break;
                case 2: mask = 59; break;
                case 3: mask = 55; break;
                case 4: mask = 96; break;
                case 5: mask = 61; break;
                default: mask = 26;
            }

            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
        } while (pos < chars.length);

        return new String(chars).intern();
    }

    // Decodes one of the packed constant strings and caches the result
    private static String decodeString(int id, int key) {
        // Turns the negative id into a table index, since the XOR cancels the shared high bits.
        // For example, -901 (0xFFFFFC7B) becomes 10 and -911 becomes 0. The ids -901 and -903 to
        // -912 cover indices 0 to 10 once each.
        id = (id ^ 0xFFFFFC71) & 0xFFFF;

        int ck1, ck2;
        // Decoding runs only on the first request for an index; later calls return the cached
        // interned string.
        if (decodedStrings[id] == null) {
            final char[] chars = encodedStrings[id].toCharArray();

            // The low byte of the first encoded char, read before any char is changed, selects a
            // seed from a fixed 256-entry table. The cases cover 0 to 254 and the default covers
            // 255.
            switch(chars[0] & 0xFF) {
                case 0: ck1 = 157; break;
                case 1: ck1 = 63; break;
                case 2: ck1 = 210; break;
                case 3: ck1 = 161; break;
                case 4: ck1 = 40; break;
                case 5: ck1 = 245; break;
                case 6: ck1 = 148; break;
                case 7: ck1 = 52; break;
                case 8: ck1 = 141; break;
                case 9: ck1 = 167; break;
                case 10: ck1 = 162; break;
                case 11: ck1 = 30; break;
                case 12: ck1 = 76; break;
                case 13: ck1 = 191; break;
                case 14: ck1 = 169; break;
                case 15: ck1 = 183; break;
                case 16: ck1 = 241; break;
                case 17: ck1 = 224; break;
                case 18: ck1 = 195; break;
                case 19: ck1 = 222; break;
                case 20: ck1 = 199; break;
                case 21: ck1 = 80; break;
                case 22: ck1 = 129; break;
                case 23: ck1 = 67; break;
                case 24: ck1 = 65; break;
                case 25: ck1 = 251; break;
                case 26: ck1 = 218; break;
                case 27: ck1 = 51; break;
                case 28: ck1 = 91; break;
                case 29: ck1 = 186; break;
                case 30: ck1 = 204; break;
                case 31: ck1 = 181; break;
                case 32: ck1 = 122; break;
                case 33: ck1 = 172; break;
                case 34: ck1 = 113; break;
                case 35: ck1 = 38; break;
                case 36: ck1 = 185; break;
                case 37: ck1 = 125; break;
                case 38: ck1 = 223; break;
                case 39: ck1 = 54; break;
                case 40: ck1 = 71; break;
                case 41: ck1 = 232; break;
                case 42: ck1 = 73; break;
                case 43: ck1 = 0; break;
                case 44: ck1 = 86; break;
                case 45: ck1 = 119; break;
                case 46: ck1 = 59; break;
                case 47: ck1 = 171; break;
                case 48: ck1 = 248; break;
                case 49: ck1 = 166; break;
                case 50: ck1 = 194; break;
                case 51: ck1 = 198; break;
                case 52: ck1 = 252; break;
                case 53: ck1 = 105; break;
                case 54: ck1 = 207; break;
                case 55: ck1 = 43; break;
                case 56: ck1 = 78; break;
                case 57: ck1 = 117; break;
                case 58: ck1 = 180; break;
                case 59: ck1 = 82; break;
                case 60: ck1 = 128; break;
                case 61: ck1 = 229; break;
                case 62: ck1 = 219; break;
                case 63: ck1 = 74; break;
                case 64: ck1 = 145; break;
                case 65: ck1 = 7; break;
                case 66: ck1 = 55; break;
                case 67: ck1 = 31; break;
                case 68: ck1 = 158; break;
                case 69: ck1 = 26; break;
                case 70: ck1 = 90; break;
                case 71: ck1 = 246; break;
                case 72: ck1 = 109; break;
                case 73: ck1 = 221; break;
                case 74: ck1 = 174; break;
                case 75: ck1 = 16; break;
                case 76: ck1 = 87; break;
                case 77: ck1 = 62; break;
                case 78: ck1 = 143; break;
                case 79: ck1 = 138; break;
                case 80: ck1 = 184; break;
                case 81: ck1 = 110; break;
                case 82: ck1 = 19; break;
                case 83: ck1 = 64; break;
                case 84: ck1 = 84; break;
                case 85: ck1 = 2; break;
                case 86: ck1 = 200; break;
                case 87: ck1 = 48; break;
                case 88: ck1 = 202; break;
                case 89: ck1 = 147; break;
                case 90: ck1 = 190; break;
                case 91: ck1 = 10; break;
                case 92: ck1 = 57; break;
                case 93: ck1 = 238; break;
                case 94: ck1 = 17; break;
                case 95: ck1 = 88; break;
                case 96: ck1 = 197; break;
                case 97: ck1 = 159; break;
                case 98: ck1 = 175; break;
                case 99: ck1 = 136; break;
                case 100: ck1 = 3; break;
                case 101: ck1 = 81; break;
                case 102: ck1 = 116; break;
                case 103: ck1 = 196; break;
                case 104: ck1 = 111; break;
                case 105: ck1 = 220; break;
                case 106: ck1 = 137; break;
                case 107: ck1 = 60; break;
                case 108: ck1 = 149; break;
                case 109: ck1 = 227; break;
                case 110: ck1 = 6; break;
                case 111: ck1 = 9; break;
                case 112: ck1 = 130; break;
                case 113: ck1 = 140; break;
                case 114: ck1 = 32; break;
                case 115: ck1 = 121; break;
                case 116: ck1 = 212; break;
                case 117: ck1 = 27; break;
                case 118: ck1 = 99; break;
                case 119: ck1 = 152; break;
                case 120: ck1 = 22; break;
                case 121: ck1 = 151; break;
                case 122: ck1 = 36; break;
                case 123: ck1 = 164; break;
                case 124: ck1 = 236; break;
                case 125: ck1 = 142; break;
                case 126: ck1 = 115; break;
                case 127: ck1 = 49; break;
                case 128: ck1 = 83; break;
                case 129: ck1 = 255; break;
                case 130: ck1 = 114; break;
                case 131: ck1 = 173; break;
                case 132: ck1 = 4; break;
                case 133: ck1 = 133; break;
                case 134: ck1 = 120; break;
                case 135: ck1 = 47; break;
                case 136: ck1 = 188; break;
                case 137: ck1 = 217; break;
                case 138: ck1 = 247; break;
                case 139: ck1 = 13; break;
                case 140: ck1 = 58; break;
                case 141: ck1 = 66; break;
                case 142: ck1 = 163; break;
                case 143: ck1 = 153; break;
                case 144: ck1 = 211; break;
                case 145: ck1 = 215; break;
                case 146: ck1 = 192; break;
                case 147: ck1 = 177; break;
                case 148: ck1 = 1; break;
                case 149: ck1 = 131; break;
                case 150: ck1 = 107; break;
                case 151: ck1 = 244; break;
                case 152: ck1 = 242; break;
                case 153: ck1 = 42; break;
                case 154: ck1 = 243; break;
                case 155: ck1 = 123; break;
                case 156: ck1 = 144; break;
                case 157: ck1 = 94; break;
                case 158: ck1 = 44; break;
                case 159: ck1 = 234; break;
                case 160: ck1 = 104; break;
                case 161: ck1 = 24; break;
                case 162: ck1 = 230; break;
                case 163: ck1 = 8; break;
                case 164: ck1 = 193; break;
                case 165: ck1 = 29; break;
                case 166: ck1 = 235; break;
                case 167: ck1 = 97; break;
                case 168: ck1 = 178; break;
                case 169: ck1 = 254; break;
                case 170: ck1 = 179; break;
                case 171: ck1 = 165; break;
                case 172: ck1 = 209; break;
                case 173: ck1 = 46; break;
                case 174: ck1 = 182; break;
                case 175: ck1 = 108; break;
                case 176: ck1 = 96; break;
                case 177: ck1 = 100; break;
                case 178: ck1 = 77; break;
                case 179: ck1 = 176; break;
                case 180: ck1 = 72; break;
                case 181: ck1 = 203; break;
                case 182: ck1 = 237; break;
                case 183: ck1 = 208; break;
                case 184: ck1 = 85; break;
                case 185: ck1 = 124; break;
                case 186: ck1 = 228; break;
                case 187: ck1 = 98; break;
                case 188: ck1 = 231; break;
                case 189: ck1 = 41; break;
                case 190: ck1 = 201; break;
                case 191: ck1 = 249; break;
                case 192: ck1 = 69; break;
                case 193: ck1 = 132; break;
                case 194: ck1 = 56; break;
                case 195: ck1 = 75; break;
                case 196: ck1 = 160; break;
                case 197: ck1 = 11; break;
                case 198: ck1 = 253; break;
                case 199: ck1 = 33; break;
                case 200: ck1 = 37; break;
                case 201: ck1 = 127; break;
                case 202: ck1 = 156; break;
                case 203: ck1 = 213; break;
                case 204: ck1 = 20; break;
                case 205: ck1 = 118; break;
                case 206: ck1 = 45; break;
                case 207: ck1 = 168; break;
                case 208: ck1 = 79; break;
                case 209: ck1 = 250; break;
                case 210: ck1 = 28; break;
                case 211: ck1 = 89; break;
                case 212: ck1 = 155; break;
                case 213: ck1 = 92; break;
                case 214: ck1 = 126; break;
                case 215: ck1 = 112; break;
                case 216: ck1 = 34; break;
                case 217: ck1 = 106; break;
                case 218: ck1 = 225; break;
                case 219: ck1 = 39; break;
                case 220: ck1 = 50; break;
                case 221: ck1 = 35; break;
                case 222: ck1 = 18; break;
                case 223: ck1 = 102; break;
                case 224: ck1 = 205; break;
                case 225: ck1 = 206; break;
                case 226: ck1 = 103; break;
                case 227: ck1 = 14; break;
                case 228: ck1 = 15; break;
                case 229: ck1 = 101; break;
                case 230: ck1 = 233; break;
                case 231: ck1 = 154; break;
                case 232: ck1 = 170; break;
                case 233: ck1 = 70; break;
                case 234: ck1 = 146; break;
                case 235: ck1 = 214; break;
                case 236: ck1 = 240; break;
                case 237: ck1 = 5; break;
                case 238: ck1 = 23; break;
                case 239: ck1 = 135; break;
                case 240: ck1 = 95; break;
                case 241: ck1 = 61; break;
                case 242: ck1 = 25; break;
                case 243: ck1 = 216; break;
                case 244: ck1 = 93; break;
                case 245: ck1 = 134; break;
                case 246: ck1 = 189; break;
                case 247: ck1 = 21; break;
                case 248: ck1 = 226; break;
                case 249: ck1 = 12; break;
                case 250: ck1 = 139; break;
                case 251: ck1 = 53; break;
                case 252: ck1 = 150; break;
                case 253: ck1 = 187; break;
                case 254: ck1 = 68; break;
                default: ck1 = 239;
            }

            final int seed = ck1;

            // Each running key is one byte of key minus the seed, wrapped into 0..255. For key
            // -10202 (0xFFFFD826) the low byte is 38 and the next byte is 216. With a seed of 40,
            // ck1 = 38 - 40 + 256 = 254 and ck2 = 216 - 40 = 176.
            if ((ck1 = (key & 0xFF) - seed) < 0) {
                ck1 += 256;
            }

            // Masking with 0xFFFF before the shift keeps only bits 8 to 15, so the sign bits of a
            // negative key do not reach ck2.
            if ((ck2 = ((key & 0xFFFF) >>> 8) - seed) < 0) {
                ck2 += 256;
            }

            // Even positions use ck1 and odd positions use ck2. After each char, the key just used
            // is rotated right by 3 within a byte and XORed with the char just produced. Each
            // later char therefore depends on all earlier output of the same parity. For example,
            // ck1 = 1 rotates to 32 before that XOR.
            for (int i = 0; i < chars.length; ++i) {
                switch(i % 2) {
                    case 0:
                        chars[i] ^= ck1;
                        ck1 = ((ck1 >>> 3 | ck1 << 5) ^ chars[i]) & 0xFF;
                        break;
                    default:
                        chars[i] ^= ck2;
                        ck2 = ((ck2 >>> 3 | ck2 << 5) ^ chars[i]) & 0xFF;
                }
            }

            decodedStrings[id] = new String(chars).intern();
        }

        return decodedStrings[id];
    }
}
