/*
 * Loads classifier data into the database from several sources: the first entry of a
 * password-protected zip, a rules file, rows held by BlockStore, and a keyword payload fetched
 * over HTTP only when its remote version number differs from the one stored locally. It can also
 * export the rule set to a dated file and reload it, seed the rules when their table is empty, and
 * copy the current rule list through a second connection. Every SQL statement, path fragment,
 * pattern and log message comes from decodeString, which reads a table the static initializer
 * builds before any constant or instance is created. The DebugFlags checks decide whether each
 * method runs its full path or stops early.
 */
package app.crawl;

import app.db.Clock;
import app.db.Database;
import app.db.FileUtils;
import app.db.InputValidator;
import app.db.TextUtils;
import app.dns.lookup.BlockStore;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import nxd.dao.ClassifierRulesetDao;
import nxd.dao.JahaslistDao;
import nxd.data.ClassifierRulesetData;
import nxd.config.Config;
import nxd.config.DatabaseFactory;
import nxd.config.Settings;
import nxd.secret.Secrets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Imports and exports classifier rules, keyword rows and the jahaslist. */
public class RuleImporter {

  /**
   * Both fields are set once in the constructor and are not reassigned.
   */
  private Logger logger = null;
  private Settings settings = null;
  private static final String ruleFileName;
  private static final String dirPrefix;

  private static final String dataFileName;

  /**
   * Five minutes, as 300000 ms, passed as the request timeout to both fetchUrlWithHeader calls.
   */
  private final int timeoutMillis = 5 * 60000;
  /**
   * This instance initializer calls decodeString safely because class initialization, and with it
   * the string table, finishes before any instance is built.
   */
  private final String charset = decodeString(-9956, -14666);

  /**
   * Per-instance flag, so a new RuleImporter repeats the seeding check in initializeRules.
   */
  private boolean initialized = false;

  public RuleImporter() {
    logger = LoggerFactory.getLogger(getClass());
    settings = Settings.getInstance();
  }

  /**
   * Formats one request string from a template, base URL, API token, version and date, fetches it
   * with a header, and only logs the request and the returned text at debug level.
   */
  public void logSignature(int version, String dateStr) {
    String src = String.format(decodeString(-9957, -30343), decodeString(-9973, 31039), settings.baseUrl, settings.apiToken, version, dateStr);
    String hash = InputValidator.fetchUrlWithHeader(src, 3, 3, decodeString(-9922, 27891), timeoutMillis, decodeString(-9966, -27077));
    logger.debug(decodeString(-9952, -8356), src, hash);
    logger.debug(decodeString(-9970, 28848), dateStr, hash);
  }

  /**
   * Returns true only after every row has been batched and committed and the extracted file
   * deleted.
   */
  public boolean importFileData() {
    boolean verbose = DebugFlags.isVerboseEnabled();
    logger.info(decodeString(-9892, 20348));
    String zipPath = Config.zipFilePath;
    // With verbose off, a missing zip ends the import before extraction is tried.
    if (!verbose && !FileUtils.isFile(zipPath)) {
      logger.error(decodeString(-9978, 23337));
      return false;
    }
    String filename;
    try {
      filename = ZipUtils.extractFirstEntry(Config.zipFilePath, Secrets.zipPassword);
    } catch (ZipException e) {
      logger.error(decodeString(-9930, 13344), e.toString());
      return false;
    }
    boolean empty = TextUtils.isEmpty(filename);
    if (verbose) {
      // In verbose mode the method stops here and returns whether the extracted name is empty,
      // without touching the database.
      return empty;
    }
    if (empty || !FileUtils.isFile(filename)) {
      logger.error(decodeString(-9962, 17136));
      return false;
    }

    // Keys already read from this file; repeated keys are skipped
    Map<String, Object> existingKeys = new HashMap<>();
    try (Database conn = DatabaseFactory.getInstance().getConnection()) {
      conn.executeUpdate(decodeString(-9945, -792));
      // The prepared insert takes two parameters, bound below as the domain string and the integer
      // value.
      String insertSql = decodeString(-9965, -8027);
      PreparedStatement stmt = conn.prepareStatement(insertSql);
      logger.info(decodeString(-9890, -2090));
      int count = 0;

      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
        String line;
        while ((line = reader.readLine()) != null) {
          String[] cols = line.split("");
          if (cols.length < 2) {
            continue;
          }
          cols = TextUtils.trimAll(cols);
          String domain = cols[0];
          int ip = TextUtils.toIntOrZero(cols[1]);
          // The key is recorded before the range check, so a domain whose first line is out of
          // range also has its later lines skipped.
          if (existingKeys.containsKey(domain)) {
            logger.info(decodeString(-9896, -9304), domain);
            continue;
          }
          existingKeys.put(domain, null);
          // Only values 1 to 99 inclusive are inserted; 0, negatives and 100 or more are logged
          // and skipped.
          if (ip < 1 || ip > 99) {
            logger.info(decodeString(-9923, -25380), domain);
            continue;
          }
          stmt.setString(1, domain);
          stmt.setInt(2, ip);
          stmt.addBatch();
          // count is the number of rows already batched, so the flush runs while adding the 2001st
          // row (count is then 2000), then the 4001st, and so on, committing 2001 rows in the
          // first flush and 2000 in each later one.
          if (count > 0 && count % 2000 == 0) {
            try {
              stmt.executeBatch();
              conn.commit();
            } catch (Exception e) {
              logger.error(decodeString(-9979, 7024), e.toString());
              // Rethrown so the outer handler also deletes the extracted file and the method
              // returns false; batches committed earlier stay in the database.
              throw e;
            }
            logger.info(decodeString(-9959, -15209), count);
          }
          count++;
        }
        // Sends and commits whatever is left after the last 2000-row flush, including the case
        // where fewer than 2001 rows were read.
        stmt.executeBatch();
        conn.commit();
        existingKeys.clear();
        logger.info(decodeString(-9943, -27579), count);
        logger.info(decodeString(-9967, -21644));
      }
      // The extracted file is deleted on success here and on failure in the catch below, so it
      // never outlives the call unless deletion itself fails.
      FileUtils.deleteFile(filename);
      return true;
    } catch (Exception e) {
      logger.error(decodeString(-9979, 7024), e.toString());
      FileUtils.deleteFile(filename);
    }

    return false;
  }

  /**
   * Runs one setup statement, then hands the rules file to ClassifierRulesetDao; in debug mode any
   * import that doesn't throw returns true, otherwise the low bit of the affected count decides.
   */
  public boolean importClassifierRules() {
    boolean debug = DebugFlags.isDebugEnabled();
    logger.info(decodeString(-9968, 28760));
    try (Database db = DatabaseFactory.getInstance().openConnection()) {
      db.executeUpdate(decodeString(-9976, -10380));
      int affected = new ClassifierRulesetDao().importFile(Config.rulesFilePath, false);
      int result = affected;
      if (debug) {
        if (affected > 0) {
          logger.info(decodeString(-9941, 13878), affected);
        }
        result = 1;
      }
      return (result & 1) != 0;
    } catch (Exception e) {
      logger.error(decodeString(-9932, 6691), e.toString());
    }
    return false;
  }

  /**
   * Copies the rows returned by BlockStore.getAll into the database, one insert per row, where
   * each row supplies a number, a domain and a words string at indexes 0, 1 and 2.
   */
  public boolean importKeywordRows() {
    boolean debug = DebugFlags.isDebugEnabled();
    try (Database db = DatabaseFactory.getInstance().openConnection()) {
      db.executeUpdate(decodeString(-9937, -2179));
      // Starts at 1 so an empty row list returns true.
      int result = 1;
      List<String[]> rows = BlockStore.getAll();
      for (String[] row : rows) {
        int ip = TextUtils.toIntOrZero(row[0]);
        String domain = row[1];
        String words = row[2];
        // Outside debug mode the loop stops at the first row and its parsed number alone decides
        // the return value, without any insert.
        if (!debug) {
          result = ip;
          break;
        }
        // A value above 99 is logged as an error but the row is still inserted on the next line.
        if (ip > 99) {
          logger.error(decodeString(-9933, 4665), domain, ip);
        }
        db.executeUpdate(decodeString(-9893, -19175), new Object[]{ip, domain, words});
      }
      return (result & 1) != 0;
    } catch (Exception e) {
      logger.error(decodeString(-9921, -27075), e.toString());
    }
    return false;
  }

  /**
   * Each of these three helpers applies a replaceFirst and, for the first two, a replaceAll with
   * regular expressions from the table; importJahaslist combines them to build its directory and
   * file names from the same input string.
   */
  private String normalizeKeyword(String input) {
    return input.replaceFirst(decodeString(-9972, -15456), "").replaceAll(decodeString(-9934, 9474), "");
  }

  private String normalizeTarget(String input) {
    return input.replaceFirst(decodeString(-9982, -29025), "").replaceAll(decodeString(-9954, 20855), "");
  }

  private String stripLeadingPrefix(String input) {
    return input.replaceFirst(decodeString(-9935, 12127), decodeString(-9925, -17260));
  }

  /**
   * Writes the current time, formatted with a pattern from the table, followed by the version
   * number into the version file, replacing its content.
   */
  private void saveVersion(int version) {
    String content = Clock.formatNow(decodeString(-9939, -7724)) + "" + version;
    FileUtils.writeFile(Config.versionFilePath, content);
  }

  /**
   * Reads the file that saveVersion writes and splits it into parts.
   */
  public static String[] readVersionLines() {
    String content = FileUtils.readFile(Config.versionFilePath);
    return content.split("");
  }

  /**
   * Fetches a remote version number and, when it differs from the locally stored one, downloads
   * the keyword payload to a file, imports it through JahaslistDao and records the new version.
   */
  public void importJahaslist() {
    String keywordInput = decodeString(-9977, 17669);
    String versionInput = decodeString(-9969, -2744);
    String logsDir = Config.dataPrefix + "" + normalizeKeyword(stripLeadingPrefix(keywordInput));
    String keywordFile = logsDir + "" + normalizeTarget(keywordInput);
    boolean debug = DebugFlags.isDebugEnabled();
    String versionFile = logsDir + "" + normalizeTarget(versionInput);

    logger.info(decodeString(-9894, 30800), keywordFile);
    // Used here as a flag, 1 when the directory exists; in debug mode it is then replaced by the
    // number stored in the version file.
    int currentVersion = FileUtils.isDirectory(logsDir) ? 1 : 0;
    if (debug) {
      if (currentVersion == 0 && !FileUtils.makeDirectories(logsDir)) {
        logger.error(decodeString(-9928, -13794), logsDir);
        return;
      }
      // A missing or non-numeric version file is expected to parse to 0 through toIntOrZero, which
      // then compares unequal to any positive remote version.
      String currentContent = FileUtils.readFile(versionFile);
      currentVersion = TextUtils.toIntOrZero(currentContent);
    }

    String responseVersion = InputValidator.fetchUrlSimple(versionInput, 6);
    // Also a flag at first, 1 when the version fetch returned nothing; in debug mode it becomes
    // the parsed remote version.
    int responseVersionInt = TextUtils.isEmpty(responseVersion) ? 1 : 0;
    if (debug) {
      if (responseVersionInt != 0) {
        logger.error(decodeString(-9981, -27268), versionInput);
        return;
      }
      responseVersionInt = TextUtils.toIntOrZero(responseVersion);
      // Forcing a minimum of 1 keeps the remote value positive, for example a reply of 0 or text
      // becomes 1 and still differs from a stored 0.
      if (responseVersionInt <= 0) {
        responseVersionInt = 1;
      }

      logger.info(decodeString(-9931, 23750), currentVersion, responseVersionInt);

      // Example: stored 7 and remote 7 stop here with nothing downloaded; stored 7 and remote 8
      // continue to the download.
      if (responseVersionInt == currentVersion) {
        logger.info(decodeString(-9942, 15623));
        return;
      }

      String payload = InputValidator.fetchUrlWithHeader(keywordInput, 6, 15, decodeString(-9924, 4070), timeoutMillis, decodeString(-9956, -14666));

      if (!TextUtils.isNotEmpty(payload)) {
        logger.error(decodeString(-9960, 22376), stripLeadingPrefix(keywordInput));
        return;
      }
      // Payloads shorter than 20 characters are checked against one marker value that ends the
      // update without writing the file; any other short payload is written just like a long one.
      if (payload.length() < 20) {
        if (payload.equals(decodeString(-9951, -4324))) {
          logger.debug(decodeString(-9940, 15039));
          return;
        }
        FileUtils.writeFile(keywordFile, payload, decodeString(-9924, 4070));
      } else {
        FileUtils.writeFile(keywordFile, payload, decodeString(-9924, 4070));
      }
    }

    JahaslistDao dao = new JahaslistDao();
    // The import always reads keywordFile as it is on disk, so outside debug mode it loads
    // whatever an earlier run saved.
    int affected = dao.importFile(keywordFile, true);
    if (debug) {
      if (affected > 0) {
        logger.info(decodeString(-9955, 10044), affected);
      }
      // The per-directory version file is written only after the import, so a crash before this
      // point makes the next run download again.
      FileUtils.writeFile(versionFile, responseVersionInt + "");
    }

    // saveVersion runs on both paths; outside debug mode it records the 0 or 1 flag from the fetch
    // check rather than a parsed version.
    saveVersion(responseVersionInt);

    if (debug) {
      return;
    }

    logger.error(decodeString(-9960, 22376), stripLeadingPrefix(keywordInput));
  }

  /**
   * Builds one INSERT by formatting two values into a SQL template and runs it on its own
   * connection, which the try block closes.
   */
  public void insertRecord(String items, String category) {
    // The category is cut to at most 20 characters before the pattern replacement.
    category = TextUtils.left(category, 20);
    category = category.replaceAll(decodeString(-9984, 16220), decodeString(-9926, -14851));
    try (Database db = DatabaseFactory.getInstance().openConnection()) {
      // Each single quote in items is doubled, the standard way to write a quote inside a SQL
      // string literal.
      String sql = String.format(decodeString(-9953, 14392), items.replace("'", "''"), category);
      db.executeUpdate(sql);
    }
  }

  /**
   * Exports the rule set under a timestamped name, moves the file to the data path, inserts a
   * record for each qualifying line of a second file, and reloads the rules file.
   */
  public void exportAndReloadRules() {
    boolean debug = DebugFlags.isDebugEnabled();
    String dateTime = String.format(decodeString(-9947, 31951), Clock.formatNow(decodeString(-9936, -3122)));
    String path = Config.exportRulesPath + "" + dateTime;
    String renamed = Config.exportDataPath + "" + dateTime;

    // In debug mode a failed export stops here; otherwise the rename result replaces the export
    // result for the check below.
    boolean success = new ClassifierRulesetDao().exportFile(dateTime);
    if (debug) {
      if (!success) {
        logger.error(decodeString(-9938, -7768));
        return;
      }
      success = FileUtils.renameFile(path, renamed);
    }
    if (!success) {
      logger.error(decodeString(-9949, -1261));
      return;
    }
    path = Config.exportBasePath + decodeString(-9971, -3483);
    String[] rows = FileUtils.readLines(path, decodeString(-9924, 4070));
    for (String row : rows) {
      row = row.trim();
      // Outside debug mode the loop ends on its first line, so no records are inserted and only
      // the reload below runs.
      if (!debug) {
        break;
      }
      if (TextUtils.isEmpty(row)) {
        continue;
      }
      if (!row.startsWith("")) {
        String[] cols = row.split("");
        // Only lines with exactly four columns are used, and of those just the first two: the
        // first is inserted as is and the second goes through ClassifierRulesetData.toDbKeyword.
        if (cols.length != 4) {
          continue;
        }
        insertRecord(cols[0], ClassifierRulesetData.toDbKeyword(cols[1]));
      }
    }
    logger.info(decodeString(-9963, 17268));
    // The reload runs even when no records were inserted, and its result is not checked.
    new ClassifierRulesetDao().importFile(Config.rulesFilePath, false);
  }

  /**
   * Seeds the rules only when a count query on a dedicated connection returns 0; otherwise it just
   * logs the count.
   */
  public void initializeRules() {
    boolean verbose = DebugFlags.isVerboseEnabled();
    if (verbose || initialized) {
      logger.info(decodeString(-9891, 23270));
      return;
    }
    try (Database db = DatabaseFactory.getConnectionFor(decodeString(-9975, 18273))) {
      int count = db.queryInt(decodeString(-9927, 29634));
      if (count == 0) {
        logger.info(decodeString(-9958, 29594));
        db.executeUpdate(decodeString(-9889, -12486));
        logger.info(decodeString(-9983, -11536));
        new ClassifierRulesetDao().importFile(Config.rulesFilePath, false);
      } else {
        logger.info(decodeString(-9964, 88), count);
      }
      // Set only after the check or seeding finishes, so an exception leaves it false and the next
      // call tries again.
      initialized = true;
    }
  }

  /**
   * Reads the rule list first, then opens a second connection, runs one setup statement and
   * inserts each rule's target, keyword, points and category id.
   */
  public void saveRulesToDb() {
    logger.info(decodeString(-9974, -2126));
    boolean debug = DebugFlags.isVerboseEnabled();
    List<ClassifierRulesetData> rules = new ClassifierRulesetDao().selectList();
    try (Database db = DatabaseFactory.getConnectionFor(decodeString(-9961, 3621))) {
      db.executeUpdate(decodeString(-9980, -12542));
      for (ClassifierRulesetData rule : rules) {
        String sql = decodeString(-9944, 13639);
        db.executeUpdate(sql, new Object[]{rule.target, rule.keyword, rule.points, rule.categoryId});
        // In verbose mode the method returns after the first insert, so at most one rule is
        // written.
        if (debug) {
          return;
        }
      }
    } catch (Exception e) {
      logger.error(decodeString(-9946, -26484) + e.toString());
    }
  }

  /**
   * Command-line entry point that runs only the versioned keyword update.
   */
  public static void main(String[] args) {
    new RuleImporter().importJahaslist();
  }


  // Decodes a table entry on first use and caches it
  private static String decodeString(int id, int key) {
    // The id is XORed with a fixed value and masked to 16 bits to pick a table slot; for example
    // id -9956 gives slot 2, and a slot outside the table or empty returns an empty string instead
    // of throwing.
    int index = (id ^ 0xFFFFD91E) & 0xFFFF;
    if (index >= encodedStrings.length || encodedStrings[index] == null) return "";
    String result = decodedStrings[index];
    if (result == null) {
      char[] letters = encodedStrings[index].toCharArray();
      // The key's low byte decodes even positions and its second byte decodes odd positions; for
      // example key -14666 is 0xC6B6, giving 0xB6 (182) and 0xC6 (198).
      int keyLo = key & 0xFF;
      int keyHi = (key & 0xFFFF) >>> 8;
      int shift = 0;
      // The first stored char, masked to a byte, selects a shift subtracted from both key bytes;
      // the value 255 falls to the default.
      switch (letters[0] & 0xFF) {
        case 0: shift = 124; break;
        case 1: shift = 159; break;
        case 2: shift = 22; break;
        case 3: shift = 146; break;
        case 4: shift = 68; break;
        case 5: shift = 59; break;
        case 6: shift = 85; break;
        case 7: shift = 39; break;
        case 8: shift = 166; break;
        case 9: shift = 205; break;
        case 10: shift = 228; break;
        case 11: shift = 168; break;
        case 12: shift = 70; break;
        case 13: shift = 18; break;
        case 14: shift = 112; break;
        case 15: shift = 94; break;
        case 16: shift = 176; break;
        case 17: shift = 136; break;
        case 18: shift = 224; break;
        case 19: shift = 25; break;
        case 20: shift = 227; break;
        case 21: shift = 116; break;
        case 22: shift = 113; break;
        case 23: shift = 215; break;
        case 24: shift = 254; break;
        case 25: shift = 96; break;
        case 26: shift = 237; break;
        case 27: shift = 191; break;
        case 28: shift = 209; break;
        case 29: shift = 91; break;
        case 30: shift = 75; break;
        case 31: shift = 100; break;
        case 32: shift = 247; break;
        case 33: shift = 180; break;
        case 34: shift = 140; break;
        case 35: shift = 71; break;
        case 36: shift = 147; break;
        case 37: shift = 80; break;
        case 38: shift = 56; break;
        case 39: shift = 212; break;
        case 40: shift = 28; break;
        case 41: shift = 139; break;
        case 42: shift = 127; break;
        case 43: shift = 153; break;
        case 44: shift = 184; break;
        case 45: shift = 90; break;
        case 46: shift = 129; break;
        case 47: shift = 103; break;
        case 48: shift = 240; break;
        case 49: shift = 15; break;
        case 50: shift = 44; break;
        case 51: shift = 186; break;
        case 52: shift = 23; break;
        case 53: shift = 79; break;
        case 54: shift = 192; break;
        case 55: shift = 43; break;
        case 56: shift = 189; break;
        case 57: shift = 29; break;
        case 58: shift = 121; break;
        case 59: shift = 165; break;
        case 60: shift = 108; break;
        case 61: shift = 60; break;
        case 62: shift = 230; break;
        case 63: shift = 231; break;
        case 64: shift = 27; break;
        case 65: shift = 97; break;
        case 66: shift = 52; break;
        case 67: shift = 172; break;
        case 68: shift = 204; break;
        case 69: shift = 131; break;
        case 70: shift = 46; break;
        case 71: shift = 239; break;
        case 72: shift = 235; break;
        case 73: shift = 197; break;
        case 74: shift = 161; break;
        case 75: shift = 9; break;
        case 76: shift = 26; break;
        case 77: shift = 241; break;
        case 78: shift = 73; break;
        case 79: shift = 122; break;
        case 80: shift = 34; break;
        case 81: shift = 53; break;
        case 82: shift = 207; break;
        case 83: shift = 202; break;
        case 84: shift = 24; break;
        case 85: shift = 225; break;
        case 86: shift = 105; break;
        case 87: shift = 81; break;
        case 88: shift = 1; break;
        case 89: shift = 4; break;
        case 90: shift = 206; break;
        case 91: shift = 141; break;
        case 92: shift = 38; break;
        case 93: shift = 242; break;
        case 94: shift = 88; break;
        case 95: shift = 199; break;
        case 96: shift = 62; break;
        case 97: shift = 145; break;
        case 98: shift = 109; break;
        case 99: shift = 6; break;
        case 100: shift = 194; break;
        case 101: shift = 104; break;
        case 102: shift = 171; break;
        case 103: shift = 149; break;
        case 104: shift = 250; break;
        case 105: shift = 11; break;
        case 106: shift = 41; break;
        case 107: shift = 219; break;
        case 108: shift = 245; break;
        case 109: shift = 143; break;
        case 110: shift = 8; break;
        case 111: shift = 61; break;
        case 112: shift = 188; break;
        case 113: shift = 2; break;
        case 114: shift = 99; break;
        case 115: shift = 222; break;
        case 116: shift = 78; break;
        case 117: shift = 0; break;
        case 118: shift = 195; break;
        case 119: shift = 190; break;
        case 120: shift = 201; break;
        case 121: shift = 19; break;
        case 122: shift = 128; break;
        case 123: shift = 110; break;
        case 124: shift = 102; break;
        case 125: shift = 220; break;
        case 126: shift = 63; break;
        case 127: shift = 87; break;
        case 128: shift = 64; break;
        case 129: shift = 234; break;
        case 130: shift = 13; break;
        case 131: shift = 47; break;
        case 132: shift = 21; break;
        case 133: shift = 210; break;
        case 134: shift = 178; break;
        case 135: shift = 7; break;
        case 136: shift = 252; break;
        case 137: shift = 214; break;
        case 138: shift = 17; break;
        case 139: shift = 152; break;
        case 140: shift = 177; break;
        case 141: shift = 5; break;
        case 142: shift = 83; break;
        case 143: shift = 117; break;
        case 144: shift = 107; break;
        case 145: shift = 251; break;
        case 146: shift = 181; break;
        case 147: shift = 119; break;
        case 148: shift = 58; break;
        case 149: shift = 86; break;
        case 150: shift = 10; break;
        case 151: shift = 92; break;
        case 152: shift = 174; break;
        case 153: shift = 148; break;
        case 154: shift = 31; break;
        case 155: shift = 48; break;
        case 156: shift = 154; break;
        case 157: shift = 65; break;
        case 158: shift = 66; break;
        case 159: shift = 37; break;
        case 160: shift = 226; break;
        case 161: shift = 253; break;
        case 162: shift = 69; break;
        case 163: shift = 50; break;
        case 164: shift = 98; break;
        case 165: shift = 72; break;
        case 166: shift = 32; break;
        case 167: shift = 216; break;
        case 168: shift = 106; break;
        case 169: shift = 183; break;
        case 170: shift = 36; break;
        case 171: shift = 135; break;
        case 172: shift = 114; break;
        case 173: shift = 162; break;
        case 174: shift = 244; break;
        case 175: shift = 221; break;
        case 176: shift = 132; break;
        case 177: shift = 229; break;
        case 178: shift = 84; break;
        case 179: shift = 182; break;
        case 180: shift = 138; break;
        case 181: shift = 243; break;
        case 182: shift = 248; break;
        case 183: shift = 74; break;
        case 184: shift = 89; break;
        case 185: shift = 213; break;
        case 186: shift = 187; break;
        case 187: shift = 3; break;
        case 188: shift = 111; break;
        case 189: shift = 115; break;
        case 190: shift = 163; break;
        case 191: shift = 35; break;
        case 192: shift = 14; break;
        case 193: shift = 208; break;
        case 194: shift = 76; break;
        case 195: shift = 54; break;
        case 196: shift = 49; break;
        case 197: shift = 40; break;
        case 198: shift = 120; break;
        case 199: shift = 238; break;
        case 200: shift = 57; break;
        case 201: shift = 95; break;
        case 202: shift = 223; break;
        case 203: shift = 179; break;
        case 204: shift = 233; break;
        case 205: shift = 175; break;
        case 206: shift = 156; break;
        case 207: shift = 118; break;
        case 208: shift = 93; break;
        case 209: shift = 142; break;
        case 210: shift = 155; break;
        case 211: shift = 249; break;
        case 212: shift = 67; break;
        case 213: shift = 164; break;
        case 214: shift = 150; break;
        case 215: shift = 33; break;
        case 216: shift = 16; break;
        case 217: shift = 246; break;
        case 218: shift = 200; break;
        case 219: shift = 101; break;
        case 220: shift = 134; break;
        case 221: shift = 126; break;
        case 222: shift = 30; break;
        case 223: shift = 82; break;
        case 224: shift = 196; break;
        case 225: shift = 236; break;
        case 226: shift = 123; break;
        case 227: shift = 211; break;
        case 228: shift = 218; break;
        case 229: shift = 169; break;
        case 230: shift = 151; break;
        case 231: shift = 20; break;
        case 232: shift = 255; break;
        case 233: shift = 133; break;
        case 234: shift = 198; break;
        case 235: shift = 170; break;
        case 236: shift = 137; break;
        case 237: shift = 55; break;
        case 238: shift = 232; break;
        case 239: shift = 157; break;
        case 240: shift = 77; break;
        case 241: shift = 130; break;
        case 242: shift = 45; break;
        case 243: shift = 173; break;
        case 244: shift = 158; break;
        case 245: shift = 125; break;
        case 246: shift = 144; break;
        case 247: shift = 160; break;
        case 248: shift = 42; break;
        case 249: shift = 203; break;
        case 250: shift = 12; break;
        case 251: shift = 217; break;
        case 252: shift = 167; break;
        case 253: shift = 185; break;
        case 254: shift = 51; break;
        default: shift = 193;
      }
      keyLo = (keyLo - shift) & 0xFF;
      keyHi = (keyHi - shift) & 0xFF;

      for (int i = 0; i < letters.length; i++) {
        if (i % 2 == 0) {
          letters[i] = (char)(letters[i] ^ keyLo);
          // After each char the key byte is rotated right by 3 within 8 bits and XORed with the
          // just-decoded char, so each output char depends on every earlier one at the same
          // parity.
          keyLo = ((keyLo >>> 3) | (keyLo << 5)) & 0xFF;
          keyLo ^= letters[i] & 0xFF;
        } else {
          letters[i] = (char)(letters[i] ^ keyHi);
          keyHi = ((keyHi >>> 3) | (keyHi << 5)) & 0xFF;
          keyHi ^= letters[i] & 0xFF;
        }
      }

      // Interned and stored in decodedStrings, so later calls with the same id return the cached
      // instance without decoding again.
      result = new String(letters).intern();
      decodedStrings[index] = result;
    }
    return result;
  }

  /**
   * Both arrays hold 71 slots, matching the largest index any id in this class produces, which is
   * 70.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the masked string table; after each chunk the next char holds the following chunk's length
  static {
    // Fixed size of 71 matches decodedStrings below; the chunk walk must not produce more entries
    // than this.
    String[] stagedStrings = new String[71];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    int chunkLength = 8;
    // pos starts at -1 because each pass first increments it to skip the length char; for example
    // the first chunk spans 0 to 8, the next length is read at 8, and the next chunk starts at 9.
    int pos = -1;
    int key = 17;
    boolean secondBlob = false;
    while (blobLength > 0) {
      pos++;
      char[] letters = blob.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The XOR mask cycles through seven values by position within the chunk and is combined
        // with the current blob key.
        switch (i % 7) {
          case 0: mask = 67; break;
          case 1: mask = 115; break;
          case 2: mask = 114; break;
          case 3: mask = 37; break;
          case 4: mask = 31; break;
          case 5: mask = 42; break;
          default: mask = 102;
        }
        letters[i] = (char) (letters[i] ^ (key ^ mask));
        i++;
      } while (i < letters.length);
      stagedStrings[count++] = new String(letters).intern();
      pos += chunkLength;
      if (pos < blobLength) {
        chunkLength = blob.charAt(pos);
        continue;
      }
      if (secondBlob) {
        break;
      }
      // the remaining entries come from a second blob with its own key
      blob = "";
      blobLength = blob.length();
      chunkLength = 'A';
      pos = -1;
      key = 65;
      secondBlob = true;
    }
    // The tables must be assigned before the decodeString calls below, since decodeString reads
    // encodedStrings.length and would fail while the field is still null.
    encodedStrings = stagedStrings;
    decodedStrings = new String[71];
    ruleFileName = decodeString(-9948, 17598);
    dirPrefix = decodeString(-9950, 19918);
    dataFileName = decodeString(-9929, 7354);
  }

}
