/*
 * Exercises RuleImporter and CsvFiles against the real paths, zip password and update server of
 * the settings file, so results depend on that file and on network access.
 */
package app.crawl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.db.Database;
import app.db.FileUtils;
import nxd.dao.DaoUtil;
import nxd.config.Config;
import nxd.secret.Secrets;

class RuleImporterTest {

    @Test
    void importFileDataUnpacksThePasswordZipAndRemovesTheFile() throws Exception {
        String source = "target/test-data/source/list.txt";
        FileUtils.writeFile(source, "a.test,5\nb.test,x\n");
        new File(Config.zipFilePath).delete();
        // Encrypted with the password the importer reads from the settings; the second zip below
        // uses another one, and the import must then fail.
        ZipUtils.zipEncrypted(source, Config.zipFilePath, Secrets.zipPassword);
        assertTrue(new RuleImporter().importFileData());
        String[] left = FileUtils.listFilesRecursive(Config.dataDir);
        assertEquals(0, left.length, "the unpacked file is deleted after the import");

        new File(Config.zipFilePath).delete();
        ZipUtils.zipEncrypted(source, Config.zipFilePath, "another password");
        assertFalse(new RuleImporter().importFileData());
    }

    @Test
    void missingZipIsAnError() {
        new File(Config.zipFilePath).delete();
        assertFalse(new RuleImporter().importFileData());
    }

    @Test
    void mainSavesTheVersionItRead() {
        new File(Config.versionFilePath).delete();
        RuleImporter.main(new String[0]);
        assertArrayEquals(new String[] { "1" }, RuleImporter.readVersionLines());
    }

    @Test
    void importRunsWhileTheServerProcessHoldsTheDatabase() throws Exception {
        try (Database held = DaoUtil.getDbConfig()) {
            // A second JVM with the same class path and settings runs the importer while this
            // process holds the database open, relying on the AUTO_SERVER mode set in
            // DatabaseFactory.
            Process importer = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                    "-cp", System.getProperty("java.class.path"), "-Dbackend.settings=" + System.getProperty("backend.settings"),
                    "app.crawl.RuleImporter").redirectErrorStream(true).start();
            // Reading all output before waitFor keeps the child from blocking on a full pipe; the
            // merged stderr serves as the failure message.
            String output = new String(importer.getInputStream().readAllBytes());
            assertEquals(0, importer.waitFor(), output);
            assertTrue(output.contains("jahaslist rows imported"), output);
        }
    }

    @Test
    void connectivityCheckReachesTheUpdateServer() {
        assertTrue(CsvFiles.checkConnectivity());
    }
}
