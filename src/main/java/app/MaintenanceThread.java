package app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nxd.cache.CacheManager;
import nxd.config.AppSettings;
import nxd.core.Config;
import nxd.core.DatabasePool;
import nxd.core.RequestStats;
import nxd.dao.D1ReportDao;
import nxd.dao.D7ReportDao;
import nxd.dao.DaoUtil;
import nxd.data.OperatorData;
import nxd.engine.BlockCache;
import nxd.engine.ClientRegistry;
import nxd.engine.DomainCache;
import nxd.engine.PolicyLoader;
import nxd.engine.SessionTracker;
import nxd.engine.TrafficMonitor;
import nxd.engine.UsageCounter;
import nxd.engine.UserSessions;
import nxd.filter.FilterEngine;
import nxd.filter.FilterManager;
import nxd.license.LicenseInfo;
import nxd.mail.Crypto;
import nxd.mail.MailSender;
import nxd.mail.MailSettings;
import nxd.runtime.Environment;
import nxd.runtime.Watchdog;
import nxd.stats.StatsCollector;
import nxd.task.Cleaner;
import nxd.task.ReleaseInfo;
import nxd.task.SyncThread;
import nxd.task.TableRebuilder;
import nxd.util.Clock;
import nxd.util.Database;
import app.db.FileUtils;
import nxd.util.NetworkUtils;
import app.db.QueryResult;
import app.db.TextUtils;

class MaintenanceThread extends Thread {
    final Server owner;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table.
    static {
        String[] table = new String[128];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0019';
        int pos = -1;
        outer: while (true) {
            int seed = 118;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = key;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String decoded = new String(buffer).intern();
                            int limitAgain = limit;
                            switch (currentStage) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    encodedStrings = table;
                                    decodedStrings = new String[128];
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0002';
                                    pos = -1;
                                    break;
                            }
                            seed = 84;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mask = key;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char[] out = target;
                        int slot = at;
                        int mix = mask;
                        char ch = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 124;
                                break;
                            case 1:
                                salt = 59;
                                break;
                            case 2:
                                salt = 69;
                                break;
                            case 3:
                                salt = 96;
                                break;
                            case 4:
                                salt = 77;
                                break;
                            case 5:
                                salt = 124;
                                break;
                            default:
                                salt = 109;
                                break;
                        }
                        out[slot] = (char) (ch ^ (mix ^ salt));
                        index++;
                        if (key != 0) {
                            decoding = 1;
                            break;
                        }
                        mask = key;
                        target = buffer;
                        at = key;
                    }
                }
            }
        }
    }

    private MaintenanceThread(Server owner) {
        this.owner = owner;
    }

    private void purgeOldFiles() {
        try {
            int mode = Main.getMode();
            Server.getLogger(owner).info(decrypt(-17511, -31230));
            int flag = mode;
            String cutoff = String.format(decrypt(-17498, -21632), Config.baseDir, Clock.format(decrypt(-17486, 1694)));
            Database db = DatabasePool.getInstance().primary();
            boolean deleted = db.execute(String.format(decrypt(-17413, 29442), cutoff));
            resultLogged: {
                resultChecked: {
                    Exception error;
                    try {
                        db.close();
                        if (flag == 0) {
                            break resultLogged;
                        }
                        try {
                            if (!deleted) {
                                return;
                            }
                            break resultChecked;
                        } catch (Exception caught) {
                            error = caught;
                        }
                    } catch (Exception caught) {
                        try {
                            throw passThrough(caught);
                        } catch (Exception failure) {
                            error = failure;
                        }
                    }
                    throw passThrough(error);
                }
                Server.getLogger(owner).info(decrypt(-17472, 19946) + cutoff);
            }
            String fileCutoff = String.format(decrypt(-17532, -4851), Config.baseDir,
                    Clock.formatRelative(decrypt(-17482, 26524), 86400 * Server.getSettings(owner).retentionDays * -1));
            String[] files = FileUtils.listFiles(Config.baseDir);
            int length = files.length;
            int i = 0;
            while (i < length) {
                String file = files[i];
                nextFile: {
                    keepFile: {
                        deleteFile: {
                            Exception error;
                            checkFailed: {
                                Exception caught;
                                try {
                                    if (flag == 0) {
                                        break nextFile;
                                    }
                                    try {
                                        if (file.contains(decrypt(-17490, -2810))) {
                                            try {
                                                int compareTo = file.compareTo(fileCutoff);
                                                if (flag != 0 && compareTo < 0) {
                                                    break deleteFile;
                                                }
                                            } catch (Exception failure) {
                                                error = failure;
                                                break checkFailed;
                                            }
                                        }
                                        break keepFile;
                                    } catch (Exception failure) {
                                        caught = failure;
                                    }
                                } catch (Exception failure) {
                                    try {
                                        throw passThrough(failure);
                                    } catch (Exception nested) {
                                        caught = nested;
                                    }
                                }
                                try {
                                    throw passThrough(caught);
                                } catch (Exception failure) {
                                    error = failure;
                                }
                            }
                            throw passThrough(error);
                        }
                        try {
                            new File(file).delete();
                        } catch (Exception ignored) {}
                    }
                    i++;
                }
                if (flag == 0) {
                    break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private void cleanupDatabases(boolean startup) {
        try {
            int mode = Main.getMode();
            Server.getLogger(owner).info(decrypt(-17496, -4090));
            String[] files = FileUtils.listFiles(Config.workDir);
            int length = files.length;
            int i = 0;
            int flag = mode;
            while (i < length) {
                String file = files[i];
                nextFile: {
                    keepFile: {
                        try {
                            if (flag == 0) {
                                break nextFile;
                            }
                            if (!file.contains(decrypt(-17417, -11662))) {
                                break keepFile;
                            }
                        } catch (Exception error) {
                            throw passThrough(error);
                        }
                        try {
                            new File(file).delete();
                        } catch (Exception error) {
                            Server.getLogger(owner).error(decrypt(-17445, 25813), error.toString());
                        }
                    }
                    i++;
                }
                if (flag == 0) {
                    break;
                }
            }
            Database logDb = DatabasePool.getInstance().logDb();
            logDb.execute(decrypt(-17422, 17069));
            logDb.execute(decrypt(-17415, 2423));
            logDb.close();
            Database configDb = DatabasePool.getInstance().configDb();
            String prefix = decrypt(-17485, -9711);
            configDb.execute(prefix + String.format(decrypt(-17510, 8871), Integer.valueOf(AppSettings.getInstance().keepDays)));
            String statement = decrypt(-17464, -5855);
            int value;
            settingsChecked: {
                try {
                    configDb.execute(statement);
                    configDb.close();
                    value = Server.getSettings(owner).paused ? 1 : 0;
                    if (flag == 0) {
                        break settingsChecked;
                    }
                    if (value != 0) {
                        return;
                    }
                } catch (Exception error) {
                    throw passThrough(error);
                }
                Database reportDb = DatabasePool.getInstance().reportDb();
                reportDb.execute(decrypt(-17409, 5914));
                reportDb.close();
                Database primary = DatabasePool.getInstance().primary();
                primary.execute(decrypt(-17514, 3900));
                primary.execute(decrypt(-17508, 8506));
                primary.close();
                value = Server.getSettings(owner).skipRebuild ? 1 : 0;
            }
            try {
                if (flag != 0) {
                    if (value != 0) {
                        return;
                    }
                    value = startup ? 1 : 0;
                }
            } catch (Exception error) {
                throw passThrough(error);
            }
            waitChosen: {
                rebuildDue: {
                    Exception error;
                    try {
                        if (flag == 0) {
                            break waitChosen;
                        }
                        if (value == 0) {
                            break rebuildDue;
                        }
                    } catch (Exception caught) {
                        try {
                            throw passThrough(caught);
                        } catch (Exception failure) {
                            error = failure;
                            throw passThrough(error);
                        }
                    }
                    try {
                        Server.getLogger(owner).info(decrypt(-17507, -4863));
                        return;
                    } catch (Exception caught) {
                        error = caught;
                    }
                    throw passThrough(error);
                }
                value = 1000;
            }
            TextUtils.sleepMillis(value);
            Database secondary = DatabasePool.getInstance().secondary();
            TableRebuilder rebuilder = new TableRebuilder(true);
            rebuilder.prepare(secondary);
            rebuilder.rebuild(secondary);
            secondary.close();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private void purgeOldRecords() {
        try {
            int mode = Main.getMode();
            try {
                Database trafficDb = DatabasePool.getInstance().trafficDb();
                Throwable error = null;
                try {
                    try {
                        trafficDb.execute(String.format(decrypt(-17446, -29181), Integer.valueOf(Clock.nowSeconds() - 604800)));
                    } catch (Throwable caught) {
                        error = caught;
                        throw caught;
                    }
                } catch (Throwable caught) {
                    closed: {
                        Throwable failure;
                        closeQuietly: {
                            try {
                                if (trafficDb == null) {
                                    break closed;
                                }
                                if (error == null) {
                                    break closeQuietly;
                                }
                            } catch (Throwable nested) {
                                throw passThrough(nested);
                            }
                            try {
                                trafficDb.close();
                                break closed;
                            } catch (Throwable nested) {
                                try {
                                    error.addSuppressed(nested);
                                    if (mode != 0) {
                                        break closed;
                                    }
                                } catch (Throwable inner) {
                                    failure = inner;
                                    throw passThrough(failure);
                                }
                            }
                        }
                        try {
                            trafficDb.close();
                            break closed;
                        } catch (Throwable nested) {
                            failure = nested;
                        }
                        throw passThrough(failure);
                    }
                    throw caught;
                }
                if (trafficDb != null) {
                    if (error != null) {
                        try {
                            trafficDb.close();
                        } catch (Throwable caught) {
                            error.addSuppressed(caught);
                        }
                    } else {
                        trafficDb.close();
                    }
                }
            } catch (Exception ignored) {}
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private void generateReports() {
        int state = Main.getState();
        int value = Server.getSettings(owner).paused ? 1 : 0;
        if (state == 0) {
            if (value != 0) {
                return;
            }
            Server.getLogger(owner).info(decrypt(-17484, 25706));
            value = Server.getSettings(owner).checkEnabled ? 1 : 0;
        }
        if (state == 0) {
            if (value != 0) {
                Server.getLogger(owner).info(decrypt(-17483, 13503));
                return;
            }
            value = 2000;
        }
        TextUtils.sleepMillis(value);
        D1ReportDao dailyDao = new D1ReportDao("", "");
        dailyDao.getStats();
        dailyDao.getRequestTrend();
        dailyDao.getDomainTop(5);
        dailyDao.getCategoryTop(5);
        dailyDao.getUserTop(5);
        dailyDao.getCltIpTop(5);
        dailyDao.getOperatorTop(5);
        TextUtils.sleepMillis(2000);
        D7ReportDao weeklyDao = new D7ReportDao("", "");
        weeklyDao.getStats();
        weeklyDao.getRequestTrend();
        weeklyDao.getDomainTop(5);
        weeklyDao.getCategoryTop(5);
        weeklyDao.getUserTop(5);
        weeklyDao.getCltIpTop(5);
        weeklyDao.getOperatorTop(5);
    }

    private void updateDailyStats() {
        int mode = Main.getMode();
        Server server = this.owner;
        if (mode != 0) {
            if (Server.getSettings(server).paused) {
                return;
            }
            server = this.owner;
        }
        Server.getLogger(server).info(decrypt(-17529, -16475));
        String day = Clock.formatRelative(decrypt(-17436, -18889), -86400);
        Map map = new HashMap<>();
        Database db = DatabasePool.getInstance().secondary();
        String sql = decrypt(-17513, -24581);
        int existing = db.queryInt(sql, new Object[]{day});
        if (mode != 0) {
            if (existing > 0) {
                db.close();
                return;
            }
            String prefix = String.format(decrypt(-17534, -8902), day);
            sql = prefix + decrypt(-17499, -30955);
        }
        QueryResult requests = db.openQuery(sql);
        while (true) {
            if (requests.next()) {
                int key = requests.getInt(decrypt(-17451, -25340));
                int total = requests.getInt(decrypt(-17414, -25776));
                int blocked = requests.getInt(decrypt(-17430, -27144));
                int[] counts = {total, blocked, 0, 0, 0, 0, 0, 0};
                map.put(key, counts);
                if (mode == 0) {
                    break;
                }
                if (mode != 0) {
                    continue;
                }
            }
            requests.close();
            String head = decrypt(-17531, 925);
            String columns = head + decrypt(-17433, -12353);
            String filtered = columns + String.format(decrypt(-17530, -2640), day);
            sql = filtered + decrypt(-17473, -14717);
            break;
        }
        QueryResult activity = db.openQuery(sql);
        while (true) {
            if (activity.next()) {
                int key = activity.getInt(decrypt(-17476, -10520));
                int count2 = activity.getInt(decrypt(-17435, 7756));
                int count3 = activity.getInt(decrypt(-17488, -7484));
                int count4 = activity.getInt(decrypt(-17460, -24541));
                int count5 = activity.getInt(decrypt(-17495, -5158));
                int count6 = activity.getInt(decrypt(-17458, -22616));
                int count7 = activity.getInt(decrypt(-17477, 20158));
                int[] counts = (int[]) map.get(key);
                if (mode == 0) {
                    break;
                }
                int[] target = counts;
                stored: {
                    if (mode != 0) {
                        if (target == null) {
                            counts = new int[]{0, 0, count2, count3, count4, count5, count6, count7};
                            if (mode != 0) {
                                break stored;
                            }
                        }
                        counts[2] = count2;
                        counts[3] = count3;
                        counts[4] = count4;
                        counts[5] = count5;
                        counts[6] = count6;
                        target = counts;
                    }
                    target[7] = count7;
                }
                map.put(key, counts);
                if (mode != 0) {
                    continue;
                }
            }
            activity.close();
            break;
        }
        for (Integer integer : (Set<Integer>) map.keySet()) {
            int key = integer;
            int[] counts = (int[]) map.get(key);
            int previous = db.queryInt(String.format(decrypt(-17429, 57), day, Integer.valueOf(key)));
            String insert = decrypt(-17524, -2534);
            db.execute(insert + decrypt(-17447, 14909),
                    new Object[]{day, Integer.valueOf(key), Integer.valueOf(counts[0]), Integer.valueOf(counts[1]),
                    Integer.valueOf(counts[2]), Integer.valueOf(counts[3]), Integer.valueOf(counts[4]), Integer.valueOf(counts[5]),
                    Integer.valueOf(counts[6]), Integer.valueOf(counts[7]), Integer.valueOf(previous)});
            if (mode == 0) {
                return;
            }
            if (mode == 0) {
                break;
            }
        }
        db.close();
    }

    private void runDelayedTask(boolean randomDelay) {
        int state = Main.getState();
        int value = Server.getSettings(owner).runMode;
        if (state == 0) {
            if (value != 5) {
                Server.getLogger(owner).debug(decrypt(-17467, 5894));
                return;
            }
            value = randomDelay ? 1 : 0;
        }
        int delay;
        if (state == 0) {
            if (value != 0) {
                value = TextUtils.randomInt(0, 120);
                delay = value;
                Server.getLogger(owner).info(decrypt(-17462, 20768), Integer.valueOf(delay));
                TextUtils.sleepMillis(delay * 1000);
            }
        } else {
            delay = value;
            Server.getLogger(owner).info(decrypt(-17462, 20768), Integer.valueOf(delay));
            TextUtils.sleepMillis(delay * 1000);
        }
        Cleaner cleaner = new Cleaner();
        Server.getLogger(owner).info(decrypt(-17427, -7515));
        cleaner.execute();
        Server.getLogger(owner).info(decrypt(-17523, 15627));
    }

    private void haltIfRequested() {
        int mode = Main.getMode();
        File file = new File(Config.haltFilePath);
        int flag = mode;
        boolean exists = file.exists();
        if (flag != 0) {
            if (!exists) {
                return;
            }
            Server.getLogger(owner).info(decrypt(-17441, 24784));
            file.delete();
        }
        Runtime.getRuntime().halt(0);
    }

    private void checkTrialLicenses() {
        try {
            int mode = Main.getMode();
            Server owner;
            ownerSelected: {
                pauseChecked: {
                    Throwable error;
                    try {
                        owner = this.owner;
                        if (mode == 0) {
                            break ownerSelected;
                        }
                        try {
                            if (Server.getSettings(owner).paused) {
                                return;
                            }
                            break pauseChecked;
                        } catch (Throwable caught) {
                            error = caught;
                        }
                    } catch (Throwable caught) {
                        try {
                            throw passThrough(caught);
                        } catch (Throwable failure) {
                            error = failure;
                        }
                    }
                    throw passThrough(error);
                }
                owner = this.owner;
            }
            Server.getLogger(owner).info(decrypt(-17535, -7697));
            MailSettings mail = MailSettings.getInstance();
            LicenseInfo license = LicenseInfo.getInstance();
            String today = Clock.format(decrypt(-17436, -18889));
            Database db = DatabasePool.getInstance().primary();
            Throwable error = null;
            accountsDone: {
                try {
                    try {
                        QueryResult accounts = db.openQuery(String.format(decrypt(-17518, 24038)));
                        Throwable caught = null;
                        rowsDone: {
                            try {
                                try {
                                    do {
                                        if (!accounts.next()) {
                                            break rowsDone;
                                        }
                                        String accountId = accounts.getString(decrypt(-17512, -27848));
                                        String accountName = accounts.getString(decrypt(-17457, -14165));
                                        String trialExpDate = OperatorData.getTrialExpDate(accounts.getString(decrypt(-17515, 30630)));
                                        int compareTo;
                                        compared: {
                                            Throwable failure;
                                            compareFailed: {
                                                Throwable nested;
                                                try {
                                                    Server.getLogger(this.owner)
                                                            .debug(decrypt(-17418, -19956), new Object[]{accountName, today, trialExpDate});
                                                    if (mode == 0) {
                                                        break accountsDone;
                                                    }
                                                    try {
                                                        compareTo = today.compareTo(trialExpDate);
                                                        if (mode != 0) {
                                                            try {
                                                                if (compareTo <= 0) {
                                                                    continue;
                                                                }
                                                                compareTo = mail.isActive() ? 1 : 0;
                                                            } catch (Throwable inner) {
                                                                failure = inner;
                                                                break compareFailed;
                                                            }
                                                        }
                                                        break compared;
                                                    } catch (Throwable inner) {
                                                        nested = inner;
                                                    }
                                                } catch (Throwable inner) {
                                                    try {
                                                        throw passThrough(inner);
                                                    } catch (Throwable deeper) {
                                                        nested = deeper;
                                                    }
                                                }
                                                try {
                                                    throw passThrough(nested);
                                                } catch (Throwable inner) {
                                                    failure = inner;
                                                }
                                            }
                                            throw passThrough(failure);
                                        }
                                        String updateSql;
                                        sqlChosen: {
                                            String planSql;
                                            planChosen: {
                                                planLookup: {
                                                    defaultPlan: {
                                                        sendNotice: {
                                                            Throwable failure;
                                                            noticeFailed: {
                                                                Throwable nested;
                                                                try {
                                                                    if (mode == 0) {
                                                                        break planLookup;
                                                                    }
                                                                    try {
                                                                        if (compareTo != 0) {
                                                                            try {
                                                                                compareTo = TextUtils.isNotEmpty(mail.fromAddress) ? 1 : 0;
                                                                                if (mode == 0) {
                                                                                    break planLookup;
                                                                                }
                                                                                if (compareTo != 0) {
                                                                                    break sendNotice;
                                                                                }
                                                                            } catch (Throwable inner) {
                                                                                failure = inner;
                                                                                break noticeFailed;
                                                                            }
                                                                        }
                                                                        break defaultPlan;
                                                                    } catch (Throwable inner) {
                                                                        nested = inner;
                                                                    }
                                                                } catch (Throwable inner) {
                                                                    try {
                                                                        throw passThrough(inner);
                                                                    } catch (Throwable deeper) {
                                                                        nested = deeper;
                                                                    }
                                                                }
                                                                try {
                                                                    throw passThrough(nested);
                                                                } catch (Throwable inner) {
                                                                    failure = inner;
                                                                }
                                                            }
                                                            throw passThrough(failure);
                                                        }
                                                        String message = Crypto.encrypt(String.format(decrypt(-17528, 5209), accountName));
                                                        MailSender.getInstance().send(decrypt(-17420, -21245) + accountName, message,
                                                                mail.fromAddress, mail.fromAddress, mail.toAddress);
                                                    }
                                                    planSql = "";
                                                    if (mode == 0) {
                                                        break planChosen;
                                                    }
                                                    String previousPlan = planSql;
                                                    compareTo = license.planType;
                                                }
                                                Throwable failure;
                                                if (compareTo == 3) {
                                                    updateSql = decrypt(-17509, 19604) + accountId;
                                                    try {
                                                        if (mode != 0) {
                                                            break sqlChosen;
                                                        }
                                                    } catch (Throwable nested) {
                                                        failure = nested;
                                                        throw passThrough(failure);
                                                    }
                                                }
                                                try {
                                                    planSql = decrypt(-17487, 14742) + accountId;
                                                    break planChosen;
                                                } catch (Throwable nested) {
                                                    failure = nested;
                                                }
                                                throw passThrough(failure);
                                            }
                                            updateSql = planSql;
                                        }
                                        limitChecked: {
                                            overLimit: {
                                                try {
                                                    db.execute(updateSql);
                                                    boolean checkMaxUserForLicense = DaoUtil.checkMaxUserForLicense(0);
                                                    if (mode == 0) {
                                                        break overLimit;
                                                    }
                                                    if (!checkMaxUserForLicense) {
                                                        break limitChecked;
                                                    }
                                                } catch (Throwable failure) {
                                                    throw passThrough(failure);
                                                }
                                                String cleanupSql = decrypt(-17440, 30620);
                                                DaoUtil.getDbConfig().executeUpdateAndClose(cleanupSql, new Object[]{accountId});
                                            }
                                            Server.getLogger(this.owner).error(decrypt(-17522, 4498));
                                        }
                                        Server.getLogger(this.owner).info(decrypt(-17425, 23954), accountName);
                                    } while (mode != 0);
                                } catch (Throwable failure) {
                                    caught = failure;
                                    throw failure;
                                }
                            } catch (Throwable failure) {
                                resultClosed: {
                                    Throwable nested;
                                    closeQuietly: {
                                        try {
                                            if (accounts == null) {
                                                break resultClosed;
                                            }
                                            if (caught == null) {
                                                break closeQuietly;
                                            }
                                        } catch (Throwable inner) {
                                            throw passThrough(inner);
                                        }
                                        try {
                                            accounts.close();
                                            break resultClosed;
                                        } catch (Throwable inner) {
                                            try {
                                                caught.addSuppressed(inner);
                                                if (mode != 0) {
                                                    break resultClosed;
                                                }
                                            } catch (Throwable deeper) {
                                                nested = deeper;
                                                throw passThrough(nested);
                                            }
                                        }
                                    }
                                    try {
                                        accounts.close();
                                        break resultClosed;
                                    } catch (Throwable inner) {
                                        nested = inner;
                                    }
                                    throw passThrough(nested);
                                }
                                throw failure;
                            }
                        }
                        Throwable failure;
                        closeAfterRows: {
                            try {
                                if (accounts == null) {
                                    break accountsDone;
                                }
                                if (caught == null) {
                                    break closeAfterRows;
                                }
                            } catch (Throwable nested) {
                                throw passThrough(nested);
                            }
                            try {
                                accounts.close();
                                break accountsDone;
                            } catch (Throwable nested) {
                                try {
                                    caught.addSuppressed(nested);
                                    if (mode != 0) {
                                        break accountsDone;
                                    }
                                } catch (Throwable inner) {
                                    failure = inner;
                                    throw passThrough(failure);
                                }
                            }
                        }
                        try {
                            accounts.close();
                            break accountsDone;
                        } catch (Throwable nested) {
                            failure = nested;
                        }
                        throw passThrough(failure);
                    } catch (Throwable caught) {
                        error = caught;
                        throw caught;
                    }
                } catch (Throwable caught) {
                    dbClosed: {
                        Throwable failure;
                        dbCloseQuietly: {
                            try {
                                if (db == null) {
                                    break dbClosed;
                                }
                                if (error == null) {
                                    break dbCloseQuietly;
                                }
                            } catch (Throwable nested) {
                                throw passThrough(nested);
                            }
                            try {
                                db.close();
                                break dbClosed;
                            } catch (Throwable nested) {
                                try {
                                    error.addSuppressed(nested);
                                    if (mode != 0) {
                                        break dbClosed;
                                    }
                                } catch (Throwable inner) {
                                    failure = inner;
                                    throw passThrough(failure);
                                }
                            }
                        }
                        try {
                            db.close();
                            break dbClosed;
                        } catch (Throwable nested) {
                            failure = nested;
                        }
                        throw passThrough(failure);
                    }
                    throw caught;
                }
            }
            closeDb: {
                try {
                    if (db == null) {
                        return;
                    }
                    if (error == null) {
                        break closeDb;
                    }
                } catch (Throwable caught) {
                    throw passThrough(caught);
                }
                try {
                    db.close();
                    return;
                } catch (Throwable caught) {
                    error.addSuppressed(caught);
                    return;
                }
            }
            db.close();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void sendExpiryNotices() {
        int mode = Main.getMode();
        if (Server.getSettings(owner).paused) {
            return;
        }
        LicenseInfo license = LicenseInfo.getInstance();
        if (mode != 0) {
            if (license.notifyMode == 0) {
                return;
            }
            Server.getLogger(owner).info(decrypt(-17459, 31258));
        }
        MailSender sender = MailSender.getInstance();
        MailSettings mail = MailSettings.getInstance();
        Environment.getInstance();
        String today = Clock.format(decrypt(-17516, -31498));
        String sql = decrypt(-17421, 239);
        Database db = DatabasePool.getInstance().primary();
        QueryResult accounts = db.openQuery(sql);
        while (accounts.next()) {
            String accountName = accounts.getString(decrypt(-17466, 16717));
            String expiry = accounts.getString(decrypt(-17502, -5915));
            String plan = accounts.getString(decrypt(-17527, -1088));
            int columnNull = accounts.isColumnNull(decrypt(-17419, -4524)) ? 1 : 0;
            String recipient = accounts.getString(decrypt(-17504, -31448));
            int count = 0;
            if (mode == 0) {
                return;
            }
            int value = TextUtils.isNotEmpty(expiry) ? 1 : 0;
            int daysLeft;
            computed: {
                if (mode != 0) {
                    if (value != 0) {
                        daysLeft = Clock.daysBetween(decrypt(-17436, -18889), expiry, today);
                        if (mode != 0) {
                            break computed;
                        }
                    }
                    value = columnNull;
                }
                if (mode != 0) {
                    if (value == 0) {
                        continue;
                    }
                    expiry = OperatorData.getTrialExpDate(plan);
                    value = OperatorData.calcTrialDaysLeft(plan);
                }
                daysLeft = value;
            }
            int remaining = daysLeft;
            noticeSent: {
                if (mode != 0) {
                    if (remaining < 0) {
                        break noticeSent;
                    }
                    remaining = daysLeft;
                }
                int divisor = 15;
                if (mode != 0) {
                    if (remaining > divisor) {
                        break noticeSent;
                    }
                    remaining = daysLeft;
                    divisor = 3;
                }
                if (remaining % divisor == 0) {
                    String body = Crypto.encrypt(String.format(decrypt(-17519, 29641),
                            Clock.reformat(decrypt(-17436, -18889), decrypt(-17475, -1043), expiry)));
                    Server.getLogger(owner).info(decrypt(-17449, 20999), accountName);
                    sender.send(decrypt(-17461, 8182), body, recipient, mail.fromAddress, "");
                    String adminBody = Crypto.encrypt(String.format(decrypt(-17481, -18313), accountName,
                            Clock.reformat(decrypt(-17436, -18889), decrypt(-17456, -21925), expiry)));
                    Server.getLogger(owner).info(decrypt(-17505, -30563));
                    sender.send(decrypt(-17491, 24707) + accountName + decrypt(-17412, 5703), adminBody,
                            mail.fromAddress, mail.fromAddress, mail.toAddress);
                }
            }
            if (mode == 0) {
                break;
            }
        }
        accounts.close();
        db.close();
    }

    private void writeStatusFiles() {
        String primary = TextUtils.stringify(NetworkUtils.fetchRecords(decrypt(-17411, -23500), 6, 6, decrypt(-17455, 6413), 1024));
        FileUtils.writeFile(Config.primaryOutputPath, primary, decrypt(-17416, -31426));
        String secondary = TextUtils.stringify(NetworkUtils.fetchRecords(decrypt(-17526, -29653), 6, 6, decrypt(-17416, -31426), 1024));
        FileUtils.writeFile(Config.secondaryOutputPath, secondary, decrypt(-17416, -31426));
    }

    private void registerHost(boolean randomDelay) {
        int mode = Main.getMode();
        int value = Server.getSettings(owner).paused ? 1 : 0;
        if (mode != 0) {
            if (value != 0) {
                return;
            }
            value = randomDelay ? 1 : 0;
        }
        int delay;
        if (mode != 0) {
            if (value != 0) {
                value = TextUtils.randomInt(0, 120);
                delay = value;
                Server.getLogger(owner).info(decrypt(-17479, 9887), Integer.valueOf(delay));
                TextUtils.sleepMillis(delay * 1000);
            }
        } else {
            delay = value;
            Server.getLogger(owner).info(decrypt(-17479, 9887), Integer.valueOf(delay));
            TextUtils.sleepMillis(delay * 1000);
        }
        String host = Server.getSettings(owner).hostAddress.replaceAll(decrypt(-17438, -27473), "");
        if (mode != 0) {
            if (!NetworkUtils.isValidHost(host)) {
                Server.getLogger(owner).info(decrypt(-17470, -10803));
                return;
            }
            host = String.format(decrypt(-17442, 14587), Server.getSettings(owner).hostAddress);
        }
        String request = host;
        NetworkUtils.sendRequest(request, 6);
    }

    private void updateReleaseDate() {
        try {
            int mode = Main.getMode();
            String date = ReleaseInfo.getDate();
            int flag = mode;
            int value;
            dateChecked: {
                dateFallback: {
                    try {
                        value = TextUtils.isEmpty(date) ? 1 : 0;
                        if (flag == 0) {
                            break dateChecked;
                        }
                        if (value == 0) {
                            break dateFallback;
                        }
                    } catch (Throwable error) {
                        throw passThrough(error);
                    }
                    date = Clock.format(decrypt(-17489, 26698));
                }
                value = TextUtils.isNotEmpty(date) ? 1 : 0;
            }
            compared: {
                Throwable error;
                try {
                    if (flag == 0) {
                        break compared;
                    }
                    try {
                        if (value != 0) {
                            value = date.compareTo(Server.getSettings(owner).referenceDate);
                            break compared;
                        }
                        return;
                    } catch (Throwable caught) {
                        error = caught;
                    }
                } catch (Throwable caught) {
                    try {
                        throw passThrough(caught);
                    } catch (Throwable failure) {
                        error = failure;
                    }
                }
                throw passThrough(error);
            }
            if (value < 0) {
                try {
                    Database db = DatabasePool.getInstance().primary();
                    Throwable error = null;
                    try {
                        try {
                            db.execute(decrypt(-17434, -15794), new Object[]{date});
                        } catch (Throwable caught) {
                            error = caught;
                            throw caught;
                        }
                    } catch (Throwable caught) {
                        closed: {
                            Throwable failure;
                            closeQuietly: {
                                try {
                                    if (db == null) {
                                        break closed;
                                    }
                                    if (error == null) {
                                        break closeQuietly;
                                    }
                                } catch (Throwable nested) {
                                    throw passThrough(nested);
                                }
                                try {
                                    db.close();
                                    break closed;
                                } catch (Throwable nested) {
                                    try {
                                        error.addSuppressed(nested);
                                        if (flag != 0) {
                                            break closed;
                                        }
                                    } catch (Throwable inner) {
                                        failure = inner;
                                        throw passThrough(failure);
                                    }
                                }
                            }
                            try {
                                db.close();
                                break closed;
                            } catch (Throwable nested) {
                                failure = nested;
                            }
                            throw passThrough(failure);
                        }
                        throw caught;
                    }
                    if (db != null) {
                        if (error != null) {
                            try {
                                db.close();
                            } catch (Throwable caught) {
                                error.addSuppressed(caught);
                            }
                        } else {
                            db.close();
                        }
                    }
                } catch (Exception ignored) {}
                Server.getLogger(owner).debug(decrypt(-17428, 4522));
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private boolean checkPorts() {
        int state = Main.getState();
        int value = NetworkUtils.isPortReachable(decrypt(-17503, -11391), 80, 2000) ? 1 : 0;
        if (state == 0) {
            if (value == 0) {
                Server.getLogger(owner).error(decrypt(-17517, -25191));
                Server.getLogger(owner).error(decrypt(-17432, 19624));
            }
            value = NetworkUtils.isPortReachable(decrypt(-17424, -16421), 443, 2000) ? 1 : 0;
        }
        if (state == 0) {
            if (value == 0) {
                Server.getLogger(owner).error(decrypt(-17453, -9740));
                Server.getLogger(owner).error(decrypt(-17494, 2037));
            }
            value = 2000;
        }
        if (state == 0) {
            if (NetworkUtils.lookupPublicAddress(value) == null) {
                Server.getLogger(owner).error(decrypt(-17453, -9740));
                Server.getLogger(owner).error(decrypt(-17506, -512));
            }
            value = 1;
        }
        return value != 0;
    }

    // Runs startup tasks, then loops once per second dispatching periodic and time-of-day tasks.
    @Override
    public void run() {
        try {
            registerHost(false);
            writeStatusFiles();
            cleanupDatabases(true);
            checkPorts();
            int mode = Main.getMode();
            runDelayedTask(false);
            checkTrialLicenses();
            DomainCache domainCache = DomainCache.getInstance();
            RequestStats requestStats = RequestStats.getInstance();
            CacheManager cacheManager = CacheManager.getInstance();
            StatsCollector statsCollector = StatsCollector.getInstance();
            int flag = mode;
            UsageCounter usageCounter = UsageCounter.getInstance();
            FilterEngine filterEngine = FilterEngine.getInstance();
            ClientRegistry clientRegistry = ClientRegistry.getInstance();
            TrafficMonitor trafficMonitor = TrafficMonitor.getInstance();
            String[] pendingFiles = null;
            int dailyDone = 0;
            int seconds = 0;
            while (true) {
                int matched;
                dayReset: {
                    dailyRun: {
                        int result;
                        afterSessions: {
                            sessionsCleared: {
                                UserSessions sessions;
                                sessionsReady: {
                                    minuteDone: {
                                        Exception caught;
                                        try {
                                            TextUtils.sleepMillis(1000);
                                            seconds++;
                                            if (seconds % 60 != 0) {
                                                break minuteDone;
                                            }
                                            try {
                                                FilterManager.getInstance().sync();
                                                Server.getLogger(owner).info(decrypt(-17533, 2817), requestStats.toString(), statsCollector.summary());
                                                Server.getLogger(owner).info(decrypt(-17426, 11585), filterEngine.getStatus());
                                                trafficMonitor.sample();
                                                sessions = UserSessions.getInstance();
                                                if (flag != 0) {
                                                    sessions.refresh();
                                                    break minuteDone;
                                                }
                                                break sessionsReady;
                                            } catch (Exception failure) {
                                                caught = failure;
                                            }
                                        } catch (Exception failure) {
                                            try {
                                                throw passThrough(failure);
                                            } catch (Exception nested) {
                                                caught = nested;
                                            }
                                        }
                                        throw passThrough(caught);
                                    }
                                    statsDone: {
                                        reportsDue: {
                                            Exception caught;
                                            wrapFirst: {
                                                Exception failure;
                                                wrapSecond: {
                                                    Exception nested;
                                                    wrapThird: {
                                                        Exception inner;
                                                        wrapFourth: {
                                                            Exception deeper;
                                                            try {
                                                                matched = Clock.format(decrypt(-17448, -26886)).equals(decrypt(-17500, 8863))
                                                                        ? 1 : 0;
                                                                if (flag == 0) {
                                                                    break dayReset;
                                                                }
                                                                try {
                                                                    if (matched != 0) {
                                                                        try {
                                                                            matched = dailyDone;
                                                                            if (flag != 0) {
                                                                                try {
                                                                                    if (matched == 0) {
                                                                                        try {
                                                                                            Server.getLogger(owner).info(decrypt(-17478, -24411));
                                                                                            updateDailyStats();
                                                                                            result = Clock.format(decrypt(-17501, 12954))
                                                                                                    .equals(decrypt(-17423, -15491)) ? 1 : 0;
                                                                                            if (flag != 0) {
                                                                                                try {
                                                                                                    if (result != 0) {
                                                                                                        Server.getLogger(owner).info(decrypt(-17536, -31288));
                                                                                                        requestStats.reset();
                                                                                                        usageCounter.flush();
                                                                                                        usageCounter.trim();
                                                                                                        usageCounter.archive();
                                                                                                        statsCollector.rotate();
                                                                                                        statsCollector.compact();
                                                                                                        statsCollector.purge();
                                                                                                        clientRegistry.prune();
                                                                                                        trafficMonitor.reset();
                                                                                                        checkTrialLicenses();
                                                                                                    }
                                                                                                    break reportsDue;
                                                                                                } catch (Exception innermost) {
                                                                                                    caught = innermost;
                                                                                                    break wrapFirst;
                                                                                                }
                                                                                            }
                                                                                            break statsDone;
                                                                                        } catch (Exception innermost) {
                                                                                            failure = innermost;
                                                                                            break wrapSecond;
                                                                                        }
                                                                                    }
                                                                                    break dailyRun;
                                                                                } catch (Exception innermost) {
                                                                                    nested = innermost;
                                                                                    break wrapThird;
                                                                                }
                                                                            }
                                                                            break dayReset;
                                                                        } catch (Exception innermost) {
                                                                            inner = innermost;
                                                                            break wrapFourth;
                                                                        }
                                                                    }
                                                                    break dailyRun;
                                                                } catch (Exception innermost) {
                                                                    deeper = innermost;
                                                                }
                                                            } catch (Exception innermost) {
                                                                try {
                                                                    throw passThrough(innermost);
                                                                } catch (Exception rethrown) {
                                                                    deeper = rethrown;
                                                                }
                                                            }
                                                            try {
                                                                throw passThrough(deeper);
                                                            } catch (Exception innermost) {
                                                                inner = innermost;
                                                            }
                                                        }
                                                        try {
                                                            throw passThrough(inner);
                                                        } catch (Exception deeper) {
                                                            nested = deeper;
                                                        }
                                                    }
                                                    try {
                                                        throw passThrough(nested);
                                                    } catch (Exception inner) {
                                                        failure = inner;
                                                    }
                                                }
                                                try {
                                                    throw passThrough(failure);
                                                } catch (Exception nested) {
                                                    caught = nested;
                                                }
                                            }
                                            throw passThrough(caught);
                                        }
                                        result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17525, -15251)) ? 1 : 0;
                                    }
                                    policyGroup: {
                                        syncStarted: {
                                            pauseChecked: {
                                                purgeDone: {
                                                    Exception caught;
                                                    purgeFailed: {
                                                        Exception failure;
                                                        maintenanceFailed: {
                                                            Exception nested;
                                                            try {
                                                                if (flag == 0) {
                                                                    break policyGroup;
                                                                }
                                                                try {
                                                                    if (result != 0) {
                                                                        try {
                                                                            Server.getLogger(owner).info(decrypt(-17497, 9162));
                                                                            requestStats.reset();
                                                                            usageCounter.flush();
                                                                            usageCounter.trim();
                                                                            statsCollector.rotate();
                                                                            statsCollector.compact();
                                                                            statsCollector.purge();
                                                                            result = Server.getSettings(owner).retentionDays;
                                                                            if (flag != 0) {
                                                                                try {
                                                                                    if (result > 0) {
                                                                                        purgeOldFiles();
                                                                                    }
                                                                                    break purgeDone;
                                                                                } catch (Exception inner) {
                                                                                    caught = inner;
                                                                                    break purgeFailed;
                                                                                }
                                                                            }
                                                                            break pauseChecked;
                                                                        } catch (Exception inner) {
                                                                            failure = inner;
                                                                            break maintenanceFailed;
                                                                        }
                                                                    }
                                                                    break syncStarted;
                                                                } catch (Exception inner) {
                                                                    nested = inner;
                                                                }
                                                            } catch (Exception inner) {
                                                                try {
                                                                    throw passThrough(inner);
                                                                } catch (Exception deeper) {
                                                                    nested = deeper;
                                                                }
                                                            }
                                                            try {
                                                                throw passThrough(nested);
                                                            } catch (Exception inner) {
                                                                failure = inner;
                                                            }
                                                        }
                                                        try {
                                                            throw passThrough(failure);
                                                        } catch (Exception nested) {
                                                            caught = nested;
                                                        }
                                                    }
                                                    throw passThrough(caught);
                                                }
                                                result = Server.getSettings(owner).paused ? 1 : 0;
                                            }
                                            Exception caught;
                                            try {
                                                if (flag == 0) {
                                                    break policyGroup;
                                                }
                                                try {
                                                    if (result == 0) {
                                                        new SyncThread().start();
                                                    }
                                                    break syncStarted;
                                                } catch (Exception failure) {
                                                    caught = failure;
                                                }
                                            } catch (Exception failure) {
                                                try {
                                                    throw passThrough(failure);
                                                } catch (Exception nested) {
                                                    caught = nested;
                                                }
                                            }
                                            throw passThrough(caught);
                                        }
                                        result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17431, -15836)) ? 1 : 0;
                                    }
                                    cleanupGroup: {
                                        cleanupDone: {
                                            Exception caught;
                                            try {
                                                if (flag == 0) {
                                                    break cleanupGroup;
                                                }
                                                try {
                                                    if (result != 0) {
                                                        Server.getLogger(owner).info(decrypt(-17444, -32373));
                                                        cleanupDatabases(false);
                                                        runDelayedTask(true);
                                                        PolicyLoader.getInstance().reload();
                                                    }
                                                    break cleanupDone;
                                                } catch (Exception failure) {
                                                    caught = failure;
                                                }
                                            } catch (Exception failure) {
                                                try {
                                                    throw passThrough(failure);
                                                } catch (Exception nested) {
                                                    caught = nested;
                                                }
                                            }
                                            throw passThrough(caught);
                                        }
                                        result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17474, 1596)) ? 1 : 0;
                                    }
                                    reportGroup: {
                                        reportDone: {
                                            Exception caught;
                                            try {
                                                if (flag == 0) {
                                                    break reportGroup;
                                                }
                                                try {
                                                    if (result != 0) {
                                                        Server.getLogger(owner).info(decrypt(-17469, -21296));
                                                        generateReports();
                                                    }
                                                    break reportDone;
                                                } catch (Exception failure) {
                                                    caught = failure;
                                                }
                                            } catch (Exception failure) {
                                                try {
                                                    throw passThrough(failure);
                                                } catch (Exception nested) {
                                                    caught = nested;
                                                }
                                            }
                                            throw passThrough(caught);
                                        }
                                        result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17450, 10190)) ? 1 : 0;
                                    }
                                    cacheGroup: {
                                        cacheDone: {
                                            Exception caught;
                                            try {
                                                if (flag == 0) {
                                                    break cacheGroup;
                                                }
                                                try {
                                                    if (result != 0) {
                                                        Server.getLogger(owner).info(decrypt(-17520, -9033));
                                                        cacheManager.clear();
                                                        domainCache.purge();
                                                        domainCache.compact();
                                                        registerHost(true);
                                                        purgeOldRecords();
                                                    }
                                                    break cacheDone;
                                                } catch (Exception failure) {
                                                    caught = failure;
                                                }
                                            } catch (Exception failure) {
                                                try {
                                                    throw passThrough(failure);
                                                } catch (Exception nested) {
                                                    caught = nested;
                                                }
                                            }
                                            throw passThrough(caught);
                                        }
                                        result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17480, -9292)) ? 1 : 0;
                                    }
                                    Exception caught;
                                    try {
                                        if (flag == 0) {
                                            break afterSessions;
                                        }
                                        try {
                                            if (result != 0) {
                                                Server.getLogger(owner).info(decrypt(-17454, 18507));
                                                filterEngine.resetDaily();
                                                sendExpiryNotices();
                                                sessions = UserSessions.getInstance();
                                                break sessionsReady;
                                            }
                                            break sessionsCleared;
                                        } catch (Exception failure) {
                                            caught = failure;
                                        }
                                    } catch (Exception failure) {
                                        try {
                                            throw passThrough(failure);
                                        } catch (Exception nested) {
                                            caught = nested;
                                        }
                                    }
                                    throw passThrough(caught);
                                }
                                sessions.clear();
                            }
                            result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17443, -13007)) ? 1 : 0;
                        }
                        statusGroup: {
                            statusDone: {
                                Exception caught;
                                try {
                                    if (flag == 0) {
                                        break statusGroup;
                                    }
                                    try {
                                        if (result != 0) {
                                            Server.getLogger(owner).info(decrypt(-17493, 15074));
                                            writeStatusFiles();
                                        }
                                        break statusDone;
                                    } catch (Exception failure) {
                                        caught = failure;
                                    }
                                } catch (Exception failure) {
                                    try {
                                        throw passThrough(failure);
                                    } catch (Exception nested) {
                                        caught = nested;
                                    }
                                }
                                throw passThrough(caught);
                            }
                            result = Clock.format(decrypt(-17521, 21138)).equals(decrypt(-17437, -5233)) ? 1 : 0;
                        }
                        releaseGroup: {
                            releaseDone: {
                                Exception caught;
                                try {
                                    if (flag == 0) {
                                        break releaseGroup;
                                    }
                                    try {
                                        if (result != 0) {
                                            Server.getLogger(owner).info(decrypt(-17471, 30038));
                                            updateReleaseDate();
                                        }
                                        break releaseDone;
                                    } catch (Exception failure) {
                                        caught = failure;
                                    }
                                } catch (Exception failure) {
                                    try {
                                        throw passThrough(failure);
                                    } catch (Exception nested) {
                                        caught = nested;
                                    }
                                }
                                throw passThrough(caught);
                            }
                            result = 1;
                        }
                        dailyDone = result;
                    }
                    matched = Clock.format(decrypt(-17463, -31171)).equals(decrypt(-17423, -15491)) ? 1 : 0;
                }
                try {
                    if (flag == 0) {
                        dailyDone = matched;
                    } else if (matched == 0) {
                        matched = 0;
                        dailyDone = matched;
                    }
                } catch (Exception caught) {
                    throw passThrough(caught);
                }
                String[] files;
                filesLoaded: {
                    filesKnown: {
                        String dir;
                        importDue: {
                            Exception caught;
                            importFailed: {
                                Exception failure;
                                listFailed: {
                                    Exception nested;
                                    try {
                                        files = pendingFiles;
                                        if (flag == 0) {
                                            break filesLoaded;
                                        }
                                        try {
                                            if (files == null) {
                                                try {
                                                    dir = Clock.format(decrypt(-17452, -8890));
                                                    if (flag != 0) {
                                                        try {
                                                            if (!dir.equals(decrypt(-17410, 19284))) {
                                                                break filesKnown;
                                                            }
                                                            Server.getLogger(owner).info(decrypt(-17465, -16995));
                                                            dir = Config.importDir;
                                                        } catch (Exception inner) {
                                                            caught = inner;
                                                            break importFailed;
                                                        }
                                                    }
                                                    break importDue;
                                                } catch (Exception inner) {
                                                    failure = inner;
                                                    break listFailed;
                                                }
                                            }
                                            break filesKnown;
                                        } catch (Exception inner) {
                                            nested = inner;
                                        }
                                    } catch (Exception inner) {
                                        try {
                                            throw passThrough(inner);
                                        } catch (Exception deeper) {
                                            nested = deeper;
                                        }
                                    }
                                    try {
                                        throw passThrough(nested);
                                    } catch (Exception inner) {
                                        failure = inner;
                                    }
                                }
                                try {
                                    throw passThrough(failure);
                                } catch (Exception nested) {
                                    caught = nested;
                                }
                            }
                            throw passThrough(caught);
                        }
                        pendingFiles = FileUtils.listFiles(dir);
                    }
                    files = pendingFiles;
                }
                int result;
                deleteChecked: {
                    deleteSkipped: {
                        deleteDue: {
                            Exception caught;
                            try {
                                if (files == null) {
                                    break deleteSkipped;
                                }
                                try {
                                    result = Clock.format(decrypt(-17439, 6566)).equals(decrypt(-17492, 12651)) ? 1 : 0;
                                    if (flag != 0) {
                                        if (result != 0) {
                                            break deleteDue;
                                        }
                                        break deleteSkipped;
                                    }
                                    break deleteChecked;
                                } catch (Exception failure) {
                                    caught = failure;
                                }
                            } catch (Exception failure) {
                                try {
                                    throw passThrough(failure);
                                } catch (Exception nested) {
                                    caught = nested;
                                }
                            }
                            throw passThrough(caught);
                        }
                        Server.getLogger(owner).info(decrypt(-17468, 22256));
                        String[] toDelete = pendingFiles;
                        int length = toDelete.length;
                        int index = 0;
                        while (true) {
                            if (index < length) {
                                String path = toDelete[index];
                                nextFile: {
                                    try {
                                        new File(path).delete();
                                    } catch (Exception caught) {
                                        break nextFile;
                                    }
                                    if (flag == 0) {
                                        break;
                                    }
                                }
                                index++;
                                if (flag != 0) {
                                    continue;
                                }
                            }
                            pendingFiles = null;
                            break;
                        }
                    }
                    result = seconds % 900;
                }
                refreshChecked: {
                    refreshDone: {
                        Exception caught;
                        try {
                            if (flag == 0) {
                                break refreshChecked;
                            }
                            if (result != 0) {
                                break refreshDone;
                            }
                        } catch (Exception failure) {
                            try {
                                throw passThrough(failure);
                            } catch (Exception nested) {
                                caught = nested;
                                throw passThrough(caught);
                            }
                        }
                        try {
                            filterEngine.refresh();
                            break refreshDone;
                        } catch (Exception failure) {
                            caught = failure;
                        }
                        throw passThrough(caught);
                    }
                    result = seconds % 5;
                }
                periodicChecked: {
                    periodicDone: {
                        Exception caught;
                        try {
                            if (flag == 0) {
                                break periodicChecked;
                            }
                            if (result != 0) {
                                break periodicDone;
                            }
                        } catch (Exception failure) {
                            try {
                                throw passThrough(failure);
                            } catch (Exception nested) {
                                caught = nested;
                                throw passThrough(caught);
                            }
                        }
                        try {
                            SessionTracker.getInstance().expireSessions();
                            BlockCache.getInstance().expire();
                            Watchdog.getInstance().check();
                            haltIfRequested();
                            break periodicDone;
                        } catch (Exception failure) {
                            caught = failure;
                        }
                        throw passThrough(caught);
                    }
                    result = seconds;
                }
                try {
                    if (flag != 0) {
                        if (result < 86400) {
                            continue;
                        }
                        result = 0;
                    }
                } catch (Exception caught) {
                    throw passThrough(caught);
                }
                seconds = result;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    MaintenanceThread(Server owner, AccessTag tag) {
        this(owner);
    }

    // Returns the given throwable unchanged.
    private static Throwable passThrough(Throwable thrown) {
        return thrown;
    }

    // Returns the string with the given id, decoding it on first use.
    private static String decrypt(int id, int seed) {
        int index = (id ^ 0xffffbbc0) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0:
                    base = 77;
                    break;
                case 1:
                    base = 224;
                    break;
                case 2:
                    base = 106;
                    break;
                case 3:
                    base = 90;
                    break;
                case 4:
                    base = 214;
                    break;
                case 5:
                    base = 235;
                    break;
                case 6:
                    base = 201;
                    break;
                case 7:
                    base = 72;
                    break;
                case 8:
                    base = 243;
                    break;
                case 9:
                    base = 177;
                    break;
                case 10:
                    base = 255;
                    break;
                case 11:
                    base = 132;
                    break;
                case 12:
                    base = 13;
                    break;
                case 13:
                    base = 232;
                    break;
                case 14:
                    base = 244;
                    break;
                case 15:
                    base = 46;
                    break;
                case 16:
                    base = 133;
                    break;
                case 17:
                    base = 138;
                    break;
                case 18:
                    base = 51;
                    break;
                case 19:
                    base = 43;
                    break;
                case 20:
                    base = 221;
                    break;
                case 21:
                    base = 60;
                    break;
                case 22:
                    base = 74;
                    break;
                case 23:
                    base = 99;
                    break;
                case 24:
                    base = 8;
                    break;
                case 25:
                    base = 145;
                    break;
                case 26:
                    base = 234;
                    break;
                case 27:
                    base = 176;
                    break;
                case 28:
                    base = 140;
                    break;
                case 29:
                    base = 136;
                    break;
                case 30:
                    base = 135;
                    break;
                case 31:
                    base = 160;
                    break;
                case 32:
                    base = 227;
                    break;
                case 33:
                    base = 188;
                    break;
                case 34:
                    base = 236;
                    break;
                case 35:
                    base = 208;
                    break;
                case 36:
                    base = 249;
                    break;
                case 37:
                    base = 109;
                    break;
                case 38:
                    base = 155;
                    break;
                case 39:
                    base = 230;
                    break;
                case 40:
                    base = 223;
                    break;
                case 41:
                    base = 167;
                    break;
                case 42:
                    base = 75;
                    break;
                case 43:
                    base = 217;
                    break;
                case 44:
                    base = 166;
                    break;
                case 45:
                    base = 55;
                    break;
                case 46:
                    base = 170;
                    break;
                case 47:
                    base = 128;
                    break;
                case 48:
                    base = 96;
                    break;
                case 49:
                    base = 143;
                    break;
                case 50:
                    base = 34;
                    break;
                case 51:
                    base = 252;
                    break;
                case 52:
                    base = 154;
                    break;
                case 53:
                    base = 168;
                    break;
                case 54:
                    base = 107;
                    break;
                case 55:
                    base = 9;
                    break;
                case 56:
                    base = 218;
                    break;
                case 57:
                    base = 129;
                    break;
                case 58:
                    base = 120;
                    break;
                case 59:
                    base = 112;
                    break;
                case 60:
                    base = 89;
                    break;
                case 61:
                    base = 23;
                    break;
                case 62:
                    base = 79;
                    break;
                case 63:
                    base = 95;
                    break;
                case 64:
                    base = 117;
                    break;
                case 65:
                    base = 64;
                    break;
                case 66:
                    base = 195;
                    break;
                case 67:
                    base = 248;
                    break;
                case 68:
                    base = 231;
                    break;
                case 69:
                    base = 247;
                    break;
                case 70:
                    base = 85;
                    break;
                case 71:
                    base = 94;
                    break;
                case 72:
                    base = 45;
                    break;
                case 73:
                    base = 253;
                    break;
                case 74:
                    base = 185;
                    break;
                case 75:
                    base = 250;
                    break;
                case 76:
                    base = 233;
                    break;
                case 77:
                    base = 212;
                    break;
                case 78:
                    base = 118;
                    break;
                case 79:
                    base = 203;
                    break;
                case 80:
                    base = 121;
                    break;
                case 81:
                    base = 116;
                    break;
                case 82:
                    base = 237;
                    break;
                case 83:
                    base = 127;
                    break;
                case 84:
                    base = 181;
                    break;
                case 85:
                    base = 131;
                    break;
                case 86:
                    base = 25;
                    break;
                case 87:
                    base = 41;
                    break;
                case 88:
                    base = 42;
                    break;
                case 89:
                    base = 162;
                    break;
                case 90:
                    base = 198;
                    break;
                case 91:
                    base = 3;
                    break;
                case 92:
                    base = 98;
                    break;
                case 93:
                    base = 125;
                    break;
                case 94:
                    base = 209;
                    break;
                case 95:
                    base = 190;
                    break;
                case 96:
                    base = 88;
                    break;
                case 97:
                    base = 11;
                    break;
                case 98:
                    base = 97;
                    break;
                case 99:
                    base = 126;
                    break;
                case 100:
                    base = 169;
                    break;
                case 101:
                    base = 147;
                    break;
                case 102:
                    base = 178;
                    break;
                case 103:
                    base = 53;
                    break;
                case 104:
                    base = 114;
                    break;
                case 105:
                    base = 246;
                    break;
                case 106:
                    base = 122;
                    break;
                case 107:
                    base = 156;
                    break;
                case 108:
                    base = 22;
                    break;
                case 109:
                    base = 2;
                    break;
                case 110:
                    base = 192;
                    break;
                case 111:
                    base = 134;
                    break;
                case 112:
                    base = 4;
                    break;
                case 113:
                    base = 174;
                    break;
                case 114:
                    base = 251;
                    break;
                case 115:
                    base = 48;
                    break;
                case 116:
                    base = 76;
                    break;
                case 117:
                    base = 146;
                    break;
                case 118:
                    base = 52;
                    break;
                case 119:
                    base = 82;
                    break;
                case 120:
                    base = 205;
                    break;
                case 121:
                    base = 54;
                    break;
                case 122:
                    base = 159;
                    break;
                case 123:
                    base = 80;
                    break;
                case 124:
                    base = 142;
                    break;
                case 125:
                    base = 62;
                    break;
                case 126:
                    base = 165;
                    break;
                case 127:
                    base = 71;
                    break;
                case 128:
                    base = 49;
                    break;
                case 129:
                    base = 47;
                    break;
                case 130:
                    base = 182;
                    break;
                case 131:
                    base = 6;
                    break;
                case 132:
                    base = 191;
                    break;
                case 133:
                    base = 68;
                    break;
                case 134:
                    base = 59;
                    break;
                case 135:
                    base = 0;
                    break;
                case 136:
                    base = 92;
                    break;
                case 137:
                    base = 144;
                    break;
                case 138:
                    base = 238;
                    break;
                case 139:
                    base = 16;
                    break;
                case 140:
                    base = 153;
                    break;
                case 141:
                    base = 86;
                    break;
                case 142:
                    base = 31;
                    break;
                case 143:
                    base = 65;
                    break;
                case 144:
                    base = 26;
                    break;
                case 145:
                    base = 123;
                    break;
                case 146:
                    base = 172;
                    break;
                case 147:
                    base = 32;
                    break;
                case 148:
                    base = 254;
                    break;
                case 149:
                    base = 180;
                    break;
                case 150:
                    base = 56;
                    break;
                case 151:
                    base = 39;
                    break;
                case 152:
                    base = 213;
                    break;
                case 153:
                    base = 241;
                    break;
                case 154:
                    base = 193;
                    break;
                case 155:
                    base = 101;
                    break;
                case 156:
                    base = 206;
                    break;
                case 157:
                    base = 113;
                    break;
                case 158:
                    base = 245;
                    break;
                case 159:
                    base = 219;
                    break;
                case 160:
                    base = 149;
                    break;
                case 161:
                    base = 228;
                    break;
                case 162:
                    base = 239;
                    break;
                case 163:
                    base = 18;
                    break;
                case 164:
                    base = 24;
                    break;
                case 165:
                    base = 57;
                    break;
                case 166:
                    base = 58;
                    break;
                case 167:
                    base = 50;
                    break;
                case 168:
                    base = 196;
                    break;
                case 169:
                    base = 87;
                    break;
                case 170:
                    base = 225;
                    break;
                case 171:
                    base = 183;
                    break;
                case 172:
                    base = 242;
                    break;
                case 173:
                    base = 220;
                    break;
                case 174:
                    base = 67;
                    break;
                case 175:
                    base = 151;
                    break;
                case 176:
                    base = 35;
                    break;
                case 177:
                    base = 210;
                    break;
                case 178:
                    base = 12;
                    break;
                case 179:
                    base = 141;
                    break;
                case 180:
                    base = 20;
                    break;
                case 181:
                    base = 187;
                    break;
                case 182:
                    base = 211;
                    break;
                case 183:
                    base = 81;
                    break;
                case 184:
                    base = 69;
                    break;
                case 185:
                    base = 15;
                    break;
                case 186:
                    base = 102;
                    break;
                case 187:
                    base = 44;
                    break;
                case 188:
                    base = 17;
                    break;
                case 189:
                    base = 229;
                    break;
                case 190:
                    base = 38;
                    break;
                case 191:
                    base = 115;
                    break;
                case 192:
                    base = 111;
                    break;
                case 193:
                    base = 204;
                    break;
                case 194:
                    base = 179;
                    break;
                case 195:
                    base = 63;
                    break;
                case 196:
                    base = 139;
                    break;
                case 197:
                    base = 137;
                    break;
                case 198:
                    base = 189;
                    break;
                case 199:
                    base = 104;
                    break;
                case 200:
                    base = 199;
                    break;
                case 201:
                    base = 14;
                    break;
                case 202:
                    base = 216;
                    break;
                case 203:
                    base = 70;
                    break;
                case 204:
                    base = 91;
                    break;
                case 205:
                    base = 83;
                    break;
                case 206:
                    base = 28;
                    break;
                case 207:
                    base = 108;
                    break;
                case 208:
                    base = 171;
                    break;
                case 209:
                    base = 186;
                    break;
                case 210:
                    base = 161;
                    break;
                case 211:
                    base = 36;
                    break;
                case 212:
                    base = 226;
                    break;
                case 213:
                    base = 222;
                    break;
                case 214:
                    base = 100;
                    break;
                case 215:
                    base = 7;
                    break;
                case 216:
                    base = 78;
                    break;
                case 217:
                    base = 61;
                    break;
                case 218:
                    base = 202;
                    break;
                case 219:
                    base = 33;
                    break;
                case 220:
                    base = 5;
                    break;
                case 221:
                    base = 21;
                    break;
                case 222:
                    base = 184;
                    break;
                case 223:
                    base = 119;
                    break;
                case 224:
                    base = 207;
                    break;
                case 225:
                    base = 158;
                    break;
                case 226:
                    base = 84;
                    break;
                case 227:
                    base = 240;
                    break;
                case 228:
                    base = 73;
                    break;
                case 229:
                    base = 194;
                    break;
                case 230:
                    base = 152;
                    break;
                case 231:
                    base = 40;
                    break;
                case 232:
                    base = 124;
                    break;
                case 233:
                    base = 173;
                    break;
                case 234:
                    base = 19;
                    break;
                case 235:
                    base = 148;
                    break;
                case 236:
                    base = 10;
                    break;
                case 237:
                    base = 175;
                    break;
                case 238:
                    base = 150;
                    break;
                case 239:
                    base = 93;
                    break;
                case 240:
                    base = 37;
                    break;
                case 241:
                    base = 27;
                    break;
                case 242:
                    base = 157;
                    break;
                case 243:
                    base = 1;
                    break;
                case 244:
                    base = 105;
                    break;
                case 245:
                    base = 110;
                    break;
                case 246:
                    base = 200;
                    break;
                case 247:
                    base = 29;
                    break;
                case 248:
                    base = 215;
                    break;
                case 249:
                    base = 103;
                    break;
                case 250:
                    base = 164;
                    break;
                case 251:
                    base = 130;
                    break;
                case 252:
                    base = 197;
                    break;
                case 253:
                    base = 163;
                    break;
                case 254:
                    base = 66;
                    break;
                default:
                    base = 30;
                    break;
            }
            int offset = base;
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int at = pos;
                char ch = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (ch ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[at] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // Rethrows a throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
