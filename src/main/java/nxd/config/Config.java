package nxd.config;

/** Paths of the files the programs read and write, all under the data folder of the settings. */
public class Config {

    public static final String baseDir = Settings.getInstance().get("data.dir", "data");
    // where the downloaded zip is unpacked; nothing else is kept there
    public static final String dataDir = baseDir + "/unzip/";
    public static final String dataPrefix = baseDir + "/";
    public static final String dbDir = baseDir + "/db/";
    public static final String zipFilePath = baseDir + "/rules.zip";
    public static final String rulesFilePath = baseDir + "/rules.txt";
    public static final String versionFilePath = baseDir + "/version.txt";
    public static final String blockFilePath = baseDir + "/block.txt";
    public static final String exportBasePath = baseDir + "/export/";
    public static final String exportPath = exportBasePath;
    public static final String exportRulesPath = exportPath;
    public static final String exportDataPath = exportBasePath + "done/";
}
