/*
 * A command-line client whose first argument picks an action: most actions send a single text line
 * over a new TCP connection and compare the one-line reply with an expected string, while serve
 * runs a database-backed handler locally. Each exchange runs connect, write, optionally read, then
 * disconnect, reusing the socket, reader and writer fields, so one instance handles one exchange
 * at a time. Every literal string goes through decrypt, which unpacks a keyed table built once by
 * the static initializer and caches each result.
 */
package app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import dns.resolver.Catalog;
import app.db.Database;
import app.db.TextUtils;
import nxd.config.DatabaseFactory;
import nxd.config.Settings;
import app.crawl.CsvFiles;
import app.crawl.ClientHandler;

public class RemoteClient {

	/**
	 * Set by connect and cleared only by being overwritten; disconnect closes them but leaves the
	 * references in place.
	 */
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	private Settings config = null;

	public RemoteClient() {

		config = Settings.getInstance();
	}

	/**
	 * Returns false instead of throwing when name lookup or the socket fails, so callers skip
	 * writing and the failure is silent.
	 */
	private boolean connect() {

		boolean result = false;

		try {

			String host = decrypt(25856, -11207);

			// The configured host replaces the built-in default unless it equals one particular
			// value.
			if (!config.host.equals(decrypt(25868, 29204))) {
				host = config.host;
			}

			socket = new Socket(InetAddress.getByName(host), config.port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush is on, so each println reaches the socket without an explicit flush.
			writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
			result = true;
		}
		catch (Exception se) {
		}

		return result;
	}

	private void disconnect() {
		try {
			if (reader != null) {
				reader.close();
			}

			if (writer != null) {
				writer.close();
			}

			if (socket != null) {
				socket.close();
			}
		}
		catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Fire-and-forget send: the connection is opened for this one line and closed in finally
	 * whether or not writing failed.
	 */
	private boolean sendLine(String text) {
		boolean success = false;

		if (connect()) {
			try {
				writer.println(text);
				success = true;					
			}
			catch (Exception se) {
				System.out.println(decrypt(25898, 9034) + se.getMessage());			
			}
			finally {
				disconnect();
			}
		}

		return success;
	}

	/**
	 * Returns null when the connection fails, when reading throws, or when the peer closes before
	 * sending a line; callers test for this with isNotEmpty before comparing.
	 */
	private String request(String text) {
		String result = null;

		if (connect()) {
			try {
				writer.println(text);
				result = reader.readLine();
			}
			catch (Exception se) {
				System.out.println(decrypt(25893, 10786) + se.getMessage());			
			}
			disconnect();
		}

		return result;
	}

	public void run() {

		if (sendLine(decrypt(25903, -24984))) {
			System.out.println(decrypt(25866, 31114));
		}
		else {
			System.out.println(decrypt(25870, 325));
		}
	}

	public boolean isReady() {
		String result = request(decrypt(25908, 872));
		return TextUtils.isNotEmpty(result) && result.equals(decrypt(25872, 17576));
	}

	/**
	 * isIdle, isBusy and isOnline differ only in the request they send; all three accept the same
	 * reply as success.
	 */
	public boolean isIdle() {

		String result = request(decrypt(25904, 5380));		
		return TextUtils.isNotEmpty(result) && result.equals(decrypt(25890, 28135));
	}

	public boolean isBusy() {

		String result = request(decrypt(25877, 18136));		
		return TextUtils.isNotEmpty(result) && result.equals(decrypt(25890, 28135));
	}

	public boolean isOnline() {

		String result = request(decrypt(25894, -27642));		
		return TextUtils.isNotEmpty(result) && result.equals(decrypt(25890, 28135));
	}

	/**
	 * args[0] is the command that main already matched, so the scan starts at index 1. A later
	 * all-digit argument overrides an earlier one, e.g. [cmd, "3", "7"] sends 7; the default count
	 * is 1.
	 */
	public void processArgs(String[] args) {

		boolean interrupt = false;
		boolean restart = false;
		boolean removeMatches = false;
		String arg = "";
		int count = 1;

		for (int i = 1; i < args.length; i++) {
			if (args[i].equals(decrypt(25861, -31038))) {
				interrupt = true;
			}

			if (args[i].equals(decrypt(25875, 7947))) {
				restart = true;
			}

			// This argument sets both flags, so one of the combined branches below runs, or both
			// bare requests are sent.
			if (args[i].equals(decrypt(25873, 30655))) {
				interrupt = true;
				restart = true;
			}

			if (args[i].equals(decrypt(25917, -30741))) {
				removeMatches = true;
			}

			if (TextUtils.isAllDigits(args[i])) {
				count = TextUtils.toIntOrZero(args[i]);
			}
			else {
				arg = args[i].startsWith("") ? arg : args[i];
			}
		}

		// When arg is set, only one request goes out, chosen in the order removeMatches, then
		// interrupt, then restart; each branch returns.
		if (TextUtils.isNotEmpty(arg) && removeMatches) {
			String msg = request(String.format(decrypt(25906, -15863), arg, count));

			if (TextUtils.isEmpty(msg)) {
				System.out.println(decrypt(25891, -19982));
			}
			else {
				System.out.println(msg.replaceAll(Catalog.lineBreakPattern, System.lineSeparator()));
			}

			return;
		}

		if (TextUtils.isNotEmpty(arg) && interrupt) {
			String msg = request(String.format(decrypt(25907, -28), arg, count));

			if (TextUtils.isEmpty(msg)) {
				System.out.println(decrypt(25912, 7606));
			}
			else if (msg.equals(decrypt(25890, 28135))) {
				System.out.printf(decrypt(25897, -14228), arg, count, System.lineSeparator());
			}
			else {
			  System.out.println(msg);
			}

			return;
		}

		if (TextUtils.isNotEmpty(arg) && restart) {
			String msg = request(String.format(decrypt(25915, 20437), arg, count));

			if (TextUtils.isEmpty(msg)) {
				System.out.println(decrypt(25912, 7606));
			}
			else if (msg.equals(decrypt(25890, 28135))) {
				System.out.printf(decrypt(25916, -31246), arg, count, System.lineSeparator());
			}
			else {
			  System.out.println(msg);
			}

			return;
		}

		// Without an arg, interrupt and restart are independent, and each sends its own request,
		// interrupt first.
		if (interrupt) {
			request(decrypt(25863, 22464));
			System.out.println(decrypt(25889, -28939));
		}

		if (restart) {
			request(decrypt(25919, 16070));
			System.out.println(decrypt(25867, 14243));
		}
	}

	/**
	 * Probes the database before starting anything; on failure it prints and returns, so
	 * AutoWakeup is never started.
	 */
	public void serve() {

		try (Database db = DatabaseFactory.open(decrypt(25902, -12651))) {
			db.queryInt(decrypt(25918, 27112));
		}
		catch (NullPointerException e) {
			System.out.println(decrypt(25871, -21350));
			return;
		}
		catch (Exception e) {
			System.out.println(e.toString());
			return;
		}

		System.out.println(decrypt(25862, 21242));

		// Receives this instance, so it can reuse the request methods while the handler below is
		// running.
		AutoWakeup autoWakeup = new AutoWakeup(this);
		autoWakeup.start();

		// A second database handle is opened for the handler and closed by try-with-resources once
		// handle returns or throws.
		try (Database db = DatabaseFactory.open(decrypt(25900, -5280))) {
			ClientHandler client = new ClientHandler(false);
			client.attach(db);
			client.handle(db);
		}
		catch (Exception e) {
			System.out.println(e.toString());		
		}

		System.out.println(decrypt(25857, -9350));		
		// Exits explicitly so the process ends even if something AutoWakeup started is still
		// running.
		System.exit(0);
	}

	public void showStatus() {

		String response = request(decrypt(25899, 225));

		if (!(TextUtils.isNotEmpty(response) && response.equals(decrypt(25890, 28135)))) {
			System.out.println(decrypt(25870, 325));
		}
	}

	/**
	 * With no arguments it exits with -1; the ready check also sets exit code 0 or -1, so a script
	 * can test the result without parsing output.
	 */
	public static void main(String[] args) {

		if (args.length < 1) {
			System.out.println(decrypt(25864, 23667));
			System.exit(-1);
		}

		String command = args[0];

		if (command.equals(decrypt(25859, 25026))) {
			new RemoteClient().run();
		}
		else if (command.equals(decrypt(25905, -10475))) {
			boolean isReady = new RemoteClient().isReady();

			if (isReady) {
				System.out.println(decrypt(25860, 26017));
				System.exit(0);
			}
			else {
				System.out.println(decrypt(25896, 22133));
				System.exit(-1);
			}
		}
		else if (command.equals(decrypt(25901, -25220))) {
			if (new RemoteClient().isIdle()) {
				System.out.println(decrypt(25911, 20166));
			}
			else {
				System.out.println(decrypt(25870, 325));
			}
		}
		else if (command.equals(decrypt(25892, 25925))) {
			if (new RemoteClient().isBusy()) {
				System.out.println(decrypt(25909, 10962));
			}
			else {
				System.out.println(decrypt(25870, 325));
			}
		}
		else if (command.equals(decrypt(25874, 32605))) {
			CsvFiles.checkConnectivity();
		}
		else if (command.equals(decrypt(25869, 16031))) {
			new RemoteClient().processArgs(args);
		}
		else if (command.equals(decrypt(25913, 20085))) {
			new RemoteClient().serve();
		}
		else if (command.equals(decrypt(25888, -646))) {
			System.out.println(decrypt(25910, -8558));
		}
		else if (command.equals(decrypt(25914, -21248))) {
			System.out.println(decrypt(25858, 19757));
		}
		else if (command.equals(decrypt(25895, -8979))) {
			new RemoteClient().showStatus();
		}
		else {
			System.out.println(decrypt(25865, 22862));
		}
	}

/**** STRING ENCRYPTION | START ****/
private static final String[] encrypted;
/**
 * Filled in lazily by decrypt, one index at a time; shares its indices with encrypted.
 */
private static final String[] decrypted;

// Start value of the per-string key, chosen by the first character of the encrypted string.
private static final int[] SEED_TABLE = {
	205, 121, 123, 246, 62, 76, 35, 251, 1, 97,
	154, 83, 122, 81, 50, 10, 94, 152, 115, 232,
	55, 157, 165, 169, 6, 38, 11, 105, 32, 86,
	128, 229, 100, 129, 98, 29, 132, 59, 109, 156,
	218, 12, 47, 111, 214, 110, 134, 143, 182, 9,
	167, 58, 18, 231, 52, 144, 215, 48, 203, 26,
	138, 103, 67, 210, 208, 163, 125, 227, 34, 253,
	56, 54, 87, 226, 120, 216, 161, 22, 207, 135,
	201, 179, 184, 237, 250, 164, 222, 39, 187, 24,
	255, 190, 147, 211, 113, 185, 25, 117, 49, 0,
	234, 206, 92, 31, 68, 192, 176, 23, 142, 127,
	197, 191, 212, 189, 173, 133, 13, 194, 243, 198,
	240, 124, 130, 60, 107, 235, 70, 75, 53, 99,
	209, 181, 162, 21, 140, 175, 238, 248, 146, 14,
	168, 5, 73, 131, 178, 104, 244, 74, 245, 41,
	7, 51, 151, 213, 108, 20, 16, 217, 44, 252,
	3, 223, 224, 88, 239, 148, 149, 112, 136, 77,
	102, 36, 150, 141, 85, 199, 153, 236, 71, 196,
	65, 118, 171, 63, 139, 45, 119, 174, 15, 46,
	193, 204, 159, 195, 225, 230, 219, 186, 27, 188,
	254, 200, 90, 202, 2, 66, 42, 183, 177, 106,
	180, 33, 40, 57, 220, 17, 72, 28, 69, 4,
	37, 91, 8, 145, 30, 242, 158, 172, 101, 228,
	95, 160, 170, 241, 19, 116, 79, 166, 43, 96,
	84, 249, 233, 247, 89, 82, 137, 221, 64, 93,
	78, 155, 80, 61, 114, 126
};

static {
	// Two packed blocks of length-prefixed chunks; each chunk is one encrypted string.
	int[] mask = {10, 100, 99, 11, 6, 38, 122};
	// Holds at most 53 entries; the decoded strings are stored in order of appearance across both
	// blocks.
	String[] strings = new String[53];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	int chunkLength = '!';
	int key = 21;
	boolean lastBlock = false;
	int pos = -1;
	// Each chunk is XORed with the block key and the 7-entry mask, then the next char gives the
	// next chunk's length. When the first block ends, the loop switches to the second block with
	// key 92 and starting length 8.
	while (packedLength > 0) {
		pos++;
		char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
		int j = 0;
		do {
			// The mask repeats every 7 chars, e.g. j = 8 uses mask[1] = 100.
			chars[j] ^= key ^ mask[j % 7];
			j++;
		} while (j < chars.length);
		strings[count++] = new String(chars).intern();
		pos += chunkLength;
		if (pos < packedLength) {
			chunkLength = packed.charAt(pos);
			continue;
		}
		if (lastBlock) {
			break;
		}
		packed = "";
		packedLength = "".length();
		chunkLength = '\b';
		key = 92;
		pos = -1;
		lastBlock = true;
	}
	encrypted = strings;
	decrypted = new String[53];
}

/**
 * Decodes only on the first call for an index; later calls return the cached string whatever key
 * they pass.
 */
private static String decrypt(int id, int key) {
	// For example, id 25856 is 0x6500, and XOR with 0x6521 gives index 33.
	int index = (id ^ 0x6521) & 0xffff;
	// An index past the table or an unfilled slot yields the empty string instead of an exception.
	if (index >= encrypted.length || encrypted[index] == null) return "";
	if (decrypted[index] == null) {
		char[] chars = encrypted[index].toCharArray();
		// The first char picks a start value, so strings beginning with different chars start from
		// different keys.
		int seed = SEED_TABLE[chars[0] & 0xff];
		int evenKey = (key & 0xff) - seed;
		if (evenKey < 0) {
			evenKey += 256;
		}
		// The even and odd keys come from the low and high bytes of the key's low 16 bits. For
		// -11207, these are 0xD439, low 57 and high 212, each minus the seed modulo 256.
		int oddKey = ((key & 0xffff) >>> 8) - seed;
		if (oddKey < 0) {
			oddKey += 256;
		}
		for (int j = 0; j < chars.length; j++) {
			if (j % 2 == 0) {
				chars[j] = (char) (chars[j] ^ evenKey);
				// The 8-bit key rotates right by 3 and mixes in the decoded char, so each char
				// depends on every earlier char of the same parity.
				evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
			} else {
				chars[j] = (char) (chars[j] ^ oddKey);
				oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
			}
		}
		decrypted[index] = new String(chars).intern();
	}
	return decrypted[index];
}
/**** STRING ENCRYPTION | END ****/
}
