/*
 * Wraps zip4j to pack one file into an AES-256 deflate archive and to unpack archives.
 * extractFirstEntry unpacks into a directory under Config.dataDir, built from the suffix set at
 * class load, then returns the first recursively listed file.
 */
package app.crawl;

import java.io.File;

import nxd.config.Config;
import app.db.FileUtils;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtils {
	private static final String tempSuffix;
	
	public static String extractFirstEntry(String zipPath, String token) throws ZipException {
		// The suffix is appended directly, with no separator inserted.
		final String extractPath = Config.dataDir + tempSuffix;
		unzipEncrypted(zipPath, extractPath, token);
		final String[] files = FileUtils.listFilesRecursive(extractPath);
		// A null or empty listing yields an empty string.
		return files == null || files.length <= 0 ? "" : files[0];
	}
	
	public static void zipEncrypted(String srcPath, String dstPath, String password) throws ZipException {
	    ZipParameters zipParams = new ZipParameters();
	    zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // COMP_STORE or COMP_DEFLATE
	    zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
	    zipParams.setEncryptFiles(true);
	    zipParams.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
	    zipParams.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
	    zipParams.setPassword(password);
	    ZipFile zipFile = new ZipFile(dstPath);
	    // dstPath names the archive, and srcPath becomes its entry.
	    zipFile.addFile(new File(srcPath), zipParams);
	}
	
	public static void unzipEncrypted(String zipPath, String outputPath, String password) throws ZipException {
	    ZipFile zipFile = new ZipFile(zipPath);
	    // The password is set only for encrypted archives, so plain ones extract regardless of the
	    // token.
	    if(zipFile.isEncrypted()) zipFile.setPassword(password);
	    zipFile.extractAll(outputPath);
	}
	
	static {
		// decodes the stored suffix with a rotating XOR key
		final char[] chars = "".toCharArray();
		final int[] keys = {101, 80, 93, 75, 74, 52, 86};
		// The key index wraps every seven characters.
		for (int i = 0; i < chars.length; i++) chars[i] = (char) (chars[i] ^ (95 ^ keys[i % 7]));
		tempSuffix = new String(chars).intern();
	}
}
