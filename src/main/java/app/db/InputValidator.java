/*
 * Static helpers that check and convert network identifiers (host names, IPv4 and IPv6 text, MAC
 * addresses, DNS names, address ranges) and do simple network I/O: TCP reachability probes, DNS A
 * lookups, HTTP text and file downloads, HTTP status checks and NTP time queries. Most patterns,
 * header names, hosts and format strings come from decode(), which reads a table built once by the
 * static initializer and caches each entry. The static block comes first in source order, so it
 * finishes before the field initializers below call decode. Fetch failures are stored in the
 * shared static lastError, which takeLastError reads and clears. Most methods catch exceptions and
 * return null, 0, false or a fallback value instead of throwing.
 */
package app.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class InputValidator {

	/**
	 * Filled by the static block and indexed by the slot computed in decode; slots for which no
	 * chunk was unpacked stay null, and decode returns an empty string for them.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache with the same length as encodedStrings, so the bounds check decode makes
	 * against encodedStrings also covers this array.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table read by decode()
	static {
		// One slot per unpacked chunk; count advances by one for each chunk.
		String[] strings = new String[46];
		int count = 0;

		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int seed = 111;
		// pos starts one before the data because the loop increments it first; at later chunks
		// that increment skips the length character.
		int pos = -1;
		boolean secondPart = false;
		// Two packed parts are processed in turn, with secondPart telling them apart; each part
		// has its own first chunk length and seed.
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				// The key cycles through seven values by position within the chunk, and each
				// character is XORed with seed ^ key.
				switch (j % 7) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 124;
					break;
				case 4:
					key = 19;
					break;
				case 5:
					key = 35;
					break;
				default:
					key = 75;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			// Interned, so equal decoded entries share one String instance.
			strings[count++] = new String(chars).intern();

			// After a chunk, pos points at the character holding the next chunk's length. Example:
			// a first chunk at 0..15 leaves pos at 16, chunkLength becomes charAt(16), and the
			// next pass reads from 17.
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}

			// When the first part is used up, the loop restarts on the second part with chunk
			// length 2 and seed 92; once the second part ends, it stops.
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 2;
			seed = 92;
			pos = -1;
		}

		encodedStrings = strings;
		decodedStrings = new String[46];
	}

	/**
	 * Shared, mutable request header value used by fetchUrlWithHeader, downloadFile and
	 * getHttpStatus when the caller gives no value of its own; setUserAgent replaces it for all
	 * later calls.
	 */
	private static String defaultUserAgent = decode(-29522, -32380);
	/**
	 * Written by fetchUrlWithHeader when setup or reading fails; takeLastError returns it and
	 * resets it.
	 */
	private static String lastError = "";

	/**
	 * Case-insensitive and used with matches(), so the whole host name must fit the pattern, not
	 * just part of it.
	 */
	private static Pattern hostPattern = Pattern.compile(
	    decode(-29507, -24690),
	Pattern.CASE_INSENSITIVE);

	/**
	 * Matched against the trimmed input with matches(), so it must cover the entire string.
	 */
	final private static Pattern macAddrPattern = Pattern.compile(decode(-29537, 3106));

	public static void setUserAgent(String agent) {
		defaultUserAgent = agent;
	}

	/**
	 * Returns false without running the matcher when TextUtils.isNotEmpty rejects the input.
	 */
	public static boolean isHostname(String hostName) {
		boolean result = TextUtils.isNotEmpty(hostName);

		if (result) {
			Matcher hostMatcher = hostPattern.matcher(hostName);
			result = hostMatcher.matches();
		}
		return result;
	}

	/**
	 * Three gates in order: non-empty, no '%' (so a scoped address such as fe80::1%eth0 is
	 * rejected), and at least one ':' plus a successful parse.
	 */
	public static boolean isIpv6Address(String ipAddress) {
		boolean v6Addr = !TextUtils.isEmpty(ipAddress);

		if (v6Addr) {
			v6Addr = ipAddress.indexOf('%') == -1;
		}

		if (v6Addr) {
			v6Addr = false;
			if (ipAddress.indexOf(':') > -1) {
				try {
					// This is the inherited InetAddress.getByName, so the returned object's type
					// is not checked; only whether an exception is thrown decides the result.
					Inet6Address.getByName(ipAddress);
					v6Addr = true;
				} catch (Exception e) {
					v6Addr = false;
				}
			}
		}

		return v6Addr;
	}

	// Validate MAC address format
	public static boolean isUnicastMac(String macAddress) {
		// Unicast means not a multicast address
		if (macAddress == null)
			return false;
		// Trimming happens before the full-string match, so surrounding whitespace does not cause
		// a rejection.
		macAddress = macAddress.trim();

		Matcher macMatcher = macAddrPattern.matcher(macAddress);
		boolean looksLikeMac = macMatcher.matches();

		if (looksLikeMac) {
			// Removes every match of a decoded pattern and lowercases the rest, so the two
			// special-value comparisons below and the hex parse work on one canonical form.
			String macNodups = macAddress.replaceAll(
			decode(-29533, -15695), "")
					.toLowerCase();

			if (macNodups.equals(decode(-29525, -25114))) {
				looksLikeMac = false;
			} else if (macNodups.equals(decode(-29547, 25861))) {
				looksLikeMac = false;
			} else {
				// Reads the first two characters as a hex byte; for text starting "01" the octet
				// is 1, so the check below gives false, while "02" gives 2 and keeps true.
				// substring needs two characters and parseInt throws on non-hex text; neither is
				// caught here.
				int octet = Integer.parseInt(macNodups.substring(0, 2), 16);

				// Least significant bit of MSB means this is a multicast address
				if ((octet & 1) == 1)
					looksLikeMac = false;
			}
		}

		return looksLikeMac;
	}

	/**
	 * Checks in order: non-empty, at most 255 characters, no '*' except at index 0, no decoded
	 * forbidden substring, then a full match against a decoded pattern.
	 */
	public static boolean isValidDnsName(String dnsName) {

		boolean looksValid = TextUtils.isNotEmpty(dnsName);

		if (looksValid) {
			if (dnsName.length() > 255) {
				looksValid = false;
			} else {
				// Searching from index 1 allows one leading '*' but rejects any later one, e.g.
				// "*.a" passes this step and "a.*" fails it.
				if (dnsName.indexOf('*', 1) != -1) {
					looksValid = false;
				} else {
					looksValid = !dnsName.contains(decode(
							-29513, -26782));
				}

				if (looksValid) {
					looksValid = !dnsName.startsWith("");
				}

				if (looksValid) {
					looksValid = dnsName
							.matches(
							decode(-29543, 13425));
				}
			}
		}

		return looksValid;
	}

	/**
	 * Same length, '*' position and forbidden-substring steps as isValidDnsName, but the last step
	 * passes only when the name does not match its decoded pattern.
	 */
	public static boolean isValidWildcardName(String dnsName) {
		boolean looksValid = TextUtils.isNotEmpty(dnsName);

		if (looksValid) {

			if (dnsName.length() > 255) {
				looksValid = false;
			} else {
				if (dnsName.indexOf('*', 1) != -1) {
					looksValid = false;
				} else {
					looksValid = !dnsName.contains(decode(
							-29528, 10776));
				}

				if (looksValid) {
					looksValid = !dnsName.startsWith("");
				}

				if (looksValid) {
					looksValid = !dnsName
							.matches(decode(-29535,
									-32398));
				}
			}
		}

		return looksValid;
	}

	/**
	 * Null or empty input and names shorter than three characters give false.
	 */
	public static boolean isDottedName(String dnsName) {
		boolean looksValid = TextUtils.isNotEmpty(dnsName);

		if (looksValid) {
			if (dnsName.length() < 3) {
				looksValid = false;
			} else {
				looksValid = dnsName.contains("");
			}
		}

		return looksValid;
	}

	/**
	 * True when ip starts with either decoded prefix or its numeric value lies in the inclusive
	 * decoded range; ipv4ToLong is called twice on ip, and a null ip throws.
	 */
	public static boolean isReservedIpv4(String ip) {
		return ip.startsWith(decode(-29550, -31412))
				|| ip.startsWith(decode(-29515, -8321))
				|| ((ipv4ToLong(ip) >= ipv4ToLong(decode(
						-29524, -19121)))
				&& (ipv4ToLong(ip) <= ipv4ToLong(decode(
						-29510, -7345))));
	}

	/**
	 * Needs exactly four parts after splitting on the decoded pattern; the parts go to the decoded
	 * format in order 3, 2, 1, 0 so the last part comes first. Any other count gives null.
	 */
	public static String reverseIpv4(String ip) {
		String reverse = null;

		String[] plain = ip.split(decode(-29506, -29884));
		if (plain.length == 4) {
			reverse = String.format(decode(-29548, -5266),
					plain[3], plain[2], plain[1], plain[0]);
		}

		return reverse;
	}

	/**
	 * Big-endian packing of four decimal parts: 192, 168, 1, 10 gives 192<<24 | 168<<16 | 1<<8 |
	 * 10 = 3232235786. Any unparsable part, or a part count other than four, gives 0. Parts above
	 * 255 are not rejected, and their extra high bits OR into the next byte.
	 */
	public static long parseIpv4Long(String ip) {
		long ipv4 = 0;

		String[] plain = ip.split(decode(-29542, -18368));
		if (plain.length == 4) {
			long[] quad = new long[plain.length];

			try {
				for (int i = 0; i < plain.length; ++i) {
					quad[i] = Long.parseLong(plain[i]);
				}
			} catch (Exception nfe) {
				return 0;
			}
			ipv4 = (quad[3]) | (quad[2] << 8) | (quad[1] << 16)
					| (quad[0] << 24);
		}
		return ipv4;
	}

	/**
	 * Same packing as parseIpv4Long, but only NumberFormatException is caught; a wrong part count
	 * also returns 0, so 0 cannot be told apart from an all-zero address.
	 */
	public static long ipv4ToLong(String ip) {

		long ipv4 = 0;

		String[] plain = ip.split(decode(-29542, -18368));
		if (plain.length == 4) {
			try {
				ipv4 = Long.parseLong(plain[0]) << 24;
				ipv4 |= Long.parseLong(plain[1]) << 16;
				ipv4 |= Long.parseLong(plain[2]) << 8;
				ipv4 |= Long.parseLong(plain[3]);
			} catch (NumberFormatException nfe) {
				return 0;
			}
		}
		return ipv4;
	}

	/**
	 * Takes the four low bytes from high to low, each masked to 0..255, so 3232235786 yields 192,
	 * 168, 1, 10 for the decoded format; bits above 32 are ignored.
	 */
	public static String longToIpv4(long ipv4) {

		return String.format(
				decode(-29540, 23160), (ipv4 >> 24) & 0xff,
				(ipv4 >> 16) & 0xff, (ipv4 >> 8) & 0xff, ipv4 & 0xff);
	}

	/**
	 * Inclusive count of addresses between the two endpoints: 3232235786 to 3232235796 gives 11.
	 * Returns 0 when either endpoint parses to 0 or the second lies below the first.
	 */
	public static long ipRangeCount(String first, String second) {

		long firstLong = InputValidator.ipv4ToLong(first);
		long secondLong = InputValidator.ipv4ToLong(second);

		if (firstLong == 0) {
			return firstLong;
		} else if (secondLong == 0) {
			return secondLong;
		} else {
			if (secondLong < firstLong) {
				return 0;
			} else {
				return (secondLong - firstLong) + 1;
			}
		}
	}

	/**
	 * Returns an empty string when the URL cannot be parsed; otherwise whatever
	 * java.net.URL.getHost reports.
	 */
	public static String getUrlHost(String theUrl) {
		String host = "";

		try {
			URL url = new URL(theUrl);
			host = url.getHost();
		} catch (Exception e) {
		}
		return host;
	}

	public static String stripPath(String theUrl) {
		String shortUrl = theUrl;

		// The +2 moves past the decoded marker; when the marker is absent, indexOf gives -1 and
		// the position becomes 1.
		int idx = theUrl.indexOf(decode(-29549, 3008)) + 2;
		idx = theUrl.indexOf("", idx);

		if (idx > -1) {
			shortUrl = theUrl.substring(0, idx);
		}

		return shortUrl;
	}

	/**
	 * Looks up the interface that owns the local host address and formats each hardware byte with
	 * the decoded format. Any exception, including one caused by a missing interface or hardware
	 * address, leaves the result null.
	 */
	public static String getLocalMacAddress() {
		String hwMac = null;

		try {
			InetAddress ip = InetAddress.getLocalHost();
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);
			byte[] mac = network.getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				sb.append(String
						.format(
								decode(-29545, 3378),
								mac[i], (i < mac.length - 1 ? "" : "")));
			}
			hwMac = sb.toString();
		} catch (Exception e) {
		}

		return hwMac;
	}

	/**
	 * Case-sensitive prefix test against three decoded prefixes; a null argument throws.
	 */
	public static boolean isLocalIpv6(String ipv6) {
		boolean isLink = ipv6.startsWith(decode(-29519, -26422))
				|| ipv6.startsWith(decode(-29512, -24757))
				|| ipv6.startsWith(decode(-29544, -2653));

		return isLink;
	}

	/**
	 * Case-sensitive suffix test against three decoded suffixes; a null argument throws.
	 */
	public static boolean isLocalHostName(String hostname) {
		boolean isLocalHost = hostname.endsWith(decode(
				-29530, -2716))
				|| hostname
						.endsWith(decode(-29511, 21199))
				|| hostname.endsWith(decode(-29541,
						-17457));

		return isLocalHost;
	}

	/**
	 * Only a TCP connect is attempted; a null socket from SocketUtil.connect means unreachable,
	 * and an open socket is closed at once.
	 */
	public static boolean isHostReachable(String hostname, int port,
			int timeout) {

		Socket socket = SocketUtil.connect(hostname,
				port, timeout);
		if (socket == null) {
			return false;
		}
		SocketUtil.closeQuietly(socket);
		return true;
	}

	/**
	 * Asks a fixed decoded DNS server, through dnsjava, for A records with a 6-second timeout and
	 * returns the text of the first record. When run() yields no array, the loop throws; the catch
	 * prints a message and the result stays null, as it does for a bad name or a network error.
	 */
	public static String resolveHost(String hostname) {
		Lookup gLookup = null;
		String ip = null;
		try {
			gLookup = new Lookup(hostname, Type.A);
			Resolver gResolver = new SimpleResolver(
					decode(-29508, 17074));
			gResolver.setTimeout(6);
			gLookup.setResolver(gResolver);
			Record[] gRecords = gLookup.run();

			for (Record r : gRecords) {
				ip = r.rdataToString();
				break;
			}

		} catch (Exception e) {
			System.out
					.println(decode(-29521, 791) + e);
		}

		return ip;
	}

	/**
	 * Probes a decoded host with a 1000 timeout first; only if that fails does it resolve a second
	 * decoded host through resolveHost and probe the address it returns.
	 */
	public static boolean isPortReachable(int port) {
		boolean live = isHostReachable(
		decode(-29523, -10636), port, 1000);
		if (!live) {
			String ip = resolveHost(
			decode(-29509, -32493));
			if (ip != null) {
				live = isHostReachable(ip, port, 1000);
			}
		}
		return live;
	}

	/**
	 * Uses the same decoded host entry that getLocalHostName and getPublicIp use as their fallback
	 * value, with a short 100 timeout.
	 */
	public static boolean isLocalPortOpen(int port) {
		return InputValidator.isHostReachable(decode(-29519, -26422), port, 100);
	}

	/**
	 * Connects to port 80 with a 1-second timeout so that the operating system picks the outgoing
	 * interface; that socket's local address is returned. On failure it prints the error and
	 * returns null, and the finally block always closes the socket.
	 */
	public static String getLocalAddressFor(String hostName) {
		Socket socket = null;
		String ip = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostName, 80), 1_000);
			ip = socket.getLocalAddress().getHostAddress();

			if (ip == null) {
				InetAddress inetAddress = InetAddress.getLocalHost();
				ip = inetAddress.getHostAddress();
			}
		} catch (Exception e) {
			System.out.println(decode(-29546, -13863)
					+ e.toString());
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}
		}
		return ip;
	}

	/**
	 * Tries the decoded host by name, then by the address resolveHost gives, and finally falls
	 * back to a decoded default; decode never returns null, so neither does this method.
	 */
	public static String getPublicIp() {
		String ip = getLocalAddressFor(decode(-29509,
				-32493));
		if (ip == null) {
			String someIp = resolveHost(decode(-29509,
					-32493));
			if (someIp != null) {
				ip = getLocalAddressFor(someIp);
			}
		}

		if (ip == null) {
			ip = decode(-29519, -26422);
		}

		return ip;
	}

	/**
	 * Timeouts are given in seconds and converted to milliseconds, so 0 means no timeout for
	 * HttpURLConnection. A non-empty headerValue goes under one decoded header name; otherwise
	 * defaultUserAgent is sent instead. Setup and read failures both set lastError and return
	 * null.
	 */
	public static String fetchUrlWithHeader(String theUrl, int connectSecs,
			int readSecs, String charsetName, int lineLimit, String headerValue) {

		HttpURLConnection conn = null;
		try {
			URL url = new URL(theUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectSecs * 1_000);
			conn.setReadTimeout(readSecs * 1_000);
			if (TextUtils.isNotEmpty(headerValue)) {
				conn.setRequestProperty(decode(-29539,
						-4873), headerValue);
			} else {
				conn.setRequestProperty(decode(-29532,
						-17504), defaultUserAgent);
			}

			// User info embedded in the URL is Base64-encoded from its platform-default bytes,
			// prefixed with a decoded string, and sent as one more request header.
			String userInfo = url.getUserInfo();
			if (userInfo != null) {
				userInfo = decode(-29516, 23816)
						+ new String(new Base64().encode(url.getUserInfo()
								.getBytes()));
				conn.setRequestProperty(
						decode(-29526, -18617), userInfo);
			}
		} catch (Exception ex) {
			lastError = ex.toString();
			return null;
		}
		StringBuilder result = new StringBuilder();

		BufferedReader rd = null;
		try {
			// A blank charsetName falls back to the platform default charset.
			if (TextUtils.isNotEmpty(charsetName)) {
				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), charsetName));
			} else {
				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
			}

			String line;
			int lineCnt = 0;
			while ((line = rd.readLine()) != null) {
				result.append(line);
				result.append("\n");

				// A lineLimit of 0 or less reads the whole body; a positive limit stops after that
				// many lines.
				if (lineLimit > 0) {
					lineCnt++;

					if (lineCnt >= lineLimit) {
						break;
					}
				}
			}
		} catch (Exception e) {
			lastError = e.toString();
			System.out.println(lastError);
			return null;
		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} catch (Exception e) {
			}
		}

		// Each line was stored with a '\n' after it; trim removes the last one, so lines "a" and
		// "b" become "a\nb".
		return result.toString().trim();
	}

	public static String fetchUrl(String theUrl, int connectSecs, int readSecs,
			String charsetName, int lineLimit) {
		// The empty header value makes fetchUrlWithHeader send defaultUserAgent.
		return InputValidator.fetchUrlWithHeader(theUrl, connectSecs,
				readSecs, charsetName, lineLimit, "");
	}

	public static String fetchUrlWithTimeouts(String theUrl, int connectSecs,
			int readSecs) {
		// Platform charset and no line limit.
		return InputValidator.fetchUrl(theUrl, connectSecs, readSecs, null, 0);
	}

	public static String fetchUrlSimple(String theUrl, int timeOut) {
		// The same number of seconds is used for both the connect and the read timeout.
		return InputValidator.fetchUrl(theUrl, timeOut, timeOut, null, 0);
	}

	public static String fetchUrlDefault(String theUrl) {
		// Zero timeouts mean the request can wait without limit.
		return InputValidator.fetchUrl(theUrl, 0, 0, null, 0);
	}

	/**
	 * The timeout goes to NTPUDPClient.setDefaultTimeout; the server's transmit timestamp is used
	 * as is, without round-trip correction. The first decoded server is tried first; only if it
	 * fails is a second decoded host resolved through resolveHost and queried with the same
	 * client. Returns null when both attempts fail.
	 */
	public static java.util.Date getNtpTime(int timeOut) {
		java.util.Date ntpTime = null;
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(timeOut);
		try {
			InetAddress inetAddress = InetAddress
					.getByName(decode(-29531, -25362));
			TimeInfo timeInfo = client.getTime(inetAddress);
			long returnTime = timeInfo.getMessage().getTransmitTimeStamp()
					.getTime();
			ntpTime = new Date(returnTime);
		} catch (Exception e) {
			System.out
					.println(decode(-29534, -18828) + e.toString());
		}

		if (ntpTime == null) {
			String ip = resolveHost(
			decode(-29517, 18431));
			try {
				InetAddress inetAddress = InetAddress.getByName(ip);
				TimeInfo timeInfo = client.getTime(inetAddress);
				long returnTime = timeInfo.getMessage()
						.getTransmitTimeStamp().getTime();
				ntpTime = new Date(returnTime);
			} catch (Exception e) {
				System.out.println(decode(-29505, 6291)
						+ e.toString());
			}
		}
		client.close();

		return ntpTime;
	}

	/**
	 * Drops everything up to and including the first '.', so "a.b.c" becomes "b.c"; with no dot,
	 * indexOf gives -1 and the whole string comes back.
	 */
	public static String stripFirstLabel(String theHost) {

		int idx = theHost.indexOf('.');

		return theHost.substring(idx + 1);
	}

	public static String stripUrlPath(String theUrl) {
		String shortUrl = theUrl;
		int totoIdx = theUrl.indexOf('/', 8);

		if (totoIdx > -1) {
			shortUrl = theUrl.substring(0, totoIdx);
		}

		return shortUrl;
	}

	/**
	 * Sets up the request the same way as fetchUrlWithHeader, then streams the body in 1024-byte
	 * reads to localFile, overwriting it. Any failure returns false and may leave a partial file
	 * behind.
	 */
	public static boolean downloadFile(String theUrl, String localFile,
			int connectSecs, int readSecs, long limitBytes, boolean doClick) {

		HttpURLConnection conn = null;
		try {
			URL url = new URL(theUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectSecs * 1_000);
			conn.setReadTimeout(readSecs * 1_000);
			conn.setRequestProperty(decode(-29532,
					-17504), defaultUserAgent);
			String userInfo = url.getUserInfo();
			if (userInfo != null) {
				userInfo = decode(-29514, 15759)
						+ new String(new Base64().encode(url.getUserInfo()
								.getBytes()));
				conn.setRequestProperty(
						decode(-29520, 1066), userInfo);
			}
		} catch (Exception ex) {
			return false;
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(new File(localFile));
			long totalRead = 0;
			byte[] buffer = new byte[1024];
			int len = in.read(buffer);
			int totalCnt = 0;
			while (len != -1) {
				out.write(buffer, 0, len);

				totalRead += len;
				if (limitBytes > 0) {
					// The check runs after a whole buffer has been written, so the file can exceed
					// limitBytes by less than one buffer; the early return still runs the finally
					// block that closes both streams.
					if (totalRead >= limitBytes) {
						return true;
					}
				}

				totalCnt++;

				// With doClick set, one '#' is printed every 50 reads, which is about every 50 KB
				// when reads fill the buffer.
				if (totalCnt % 50 == 0) {
					if (doClick) {
						System.out.print('#');
					}
				}

				len = in.read(buffer);
			}
			if (doClick) {
				System.out.println("");
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * The userName value, when non-empty, is sent under the same decoded header name that
	 * otherwise carries defaultUserAgent. Any exception is printed, the connection is
	 * disconnected, and 0 is returned, which is not a valid HTTP status.
	 */
	public static int getHttpStatus(String theUrl, int connectSecs,
			int readSecs, String userName) {
		int statusCode = 0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(theUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectSecs * 1_000);
			conn.setReadTimeout(readSecs * 1_000);
			if (TextUtils.isNotEmpty(userName)) {
				conn.setRequestProperty(decode(-29532,
						-17504), userName);
			} else {
				conn.setRequestProperty(decode(-29532,
						-17504), defaultUserAgent);
			}

			conn.connect();
			statusCode = conn.getResponseCode();
			conn.disconnect();
		} catch (Exception ex) {
			if (conn != null) {
				conn.disconnect();
			}
			ex.printStackTrace();
		}

		return statusCode;
	}

	/**
	 * Starts from a decoded default, which is kept when the local host cannot be looked up.
	 */
	public static String getLocalIpAddress() {
		String ipAddress = decode(-29527, 11757);

		try {

			InetAddress inetAddress = InetAddress.getLocalHost();
			ipAddress = inetAddress.getHostAddress();
		} catch (Exception e) {

		}

		return ipAddress;
	}

	public static String getLocalHostName() {

		// Decoded fallback, kept when the local host lookup fails.
		String hostname = decode(-29519, -26422);

		try {
			InetAddress inetAddress = InetAddress.getLocalHost();

			hostname = inetAddress.getHostName();
		} catch (Exception e) {

		}

		return hostname;
	}

	public static boolean isValidIpv4Range(String dottedRange) {

		// Input ending with either of two decoded suffixes is accepted at once, with no further
		// checks.
		if (dottedRange
				.endsWith(decode(-29529, 2767))
				|| dottedRange
						.endsWith(decode(-29538, -23201))) {
			return true;
		}

		boolean isIpv4Range = dottedRange
				.endsWith(decode(-29518, -32664));

		if (isIpv4Range) {
			String[] octets = dottedRange.split(decode(-29542, -18368));

			if (octets.length >= 4) {
				// Reads the fourth part from the end, which is the first part when there are
				// exactly four: "20" passes, while "15" and "32" fail the inclusive 16..31 bounds.
				// Fewer than four parts are rejected.
				int masked = TextUtils
						.toIntOrZero(octets[octets.length - 4]);

				if (masked < 16) {
					isIpv4Range = false;
				} else if (masked > 31) {
					isIpv4Range = false;
				}
			} else {
				isIpv4Range = false;
			}
		}

		return isIpv4Range;
	}

	/**
	 * Read and reset are two separate steps, so an error set in between by another thread is lost.
	 */
	public static String takeLastError() {
		String error = InputValidator.lastError;

		InputValidator.lastError = "";

		return error;
	}

	/**
	 * Keeps any number of parts, formats each with the decoded format after TextUtils.toIntOrZero,
	 * and joins them with '.'.
	 */
	public static String normalizeIpv4(String ipv4) {
		StringBuilder normal = new StringBuilder();

		String[] quads = ipv4.split(decode(-29542, -18368));
		for (int ii = 0; ii < quads.length; ++ii) {
			if (ii > 0) {
				normal.append('.');
			}

			normal.append(String
					.format(
							decode(-29536, 6427),
							TextUtils.toIntOrZero(quads[ii])));
		}

		return normal.toString();
	}

	// Decodes one entry of the encoded string table and caches the result
	private static String decode(int index, int seed) {
		// The index is XORed with a fixed constant and cut to 16 bits to find the slot; an
		// out-of-range slot or a null entry returns an empty string.
		int slot = (index ^ 0xffff8cbf) & 0xffff;
		if (slot >= encodedStrings.length || encodedStrings[slot] == null) return "";
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int mask;
			// The switch reads the low byte of the still-encoded first character, before the loop
			// below overwrites it, and maps it to a mask through a fixed 256-case table.
			switch (chars[0] & 0xff) {
			case 0: mask = 6; break;
			case 1: mask = 48; break;
			case 2: mask = 180; break;
			case 3: mask = 136; break;
			case 4: mask = 14; break;
			case 5: mask = 229; break;
			case 6: mask = 230; break;
			case 7: mask = 232; break;
			case 8: mask = 77; break;
			case 9: mask = 30; break;
			case 10: mask = 190; break;
			case 11: mask = 212; break;
			case 12: mask = 68; break;
			case 13: mask = 132; break;
			case 14: mask = 128; break;
			case 15: mask = 86; break;
			case 16: mask = 202; break;
			case 17: mask = 141; break;
			case 18: mask = 192; break;
			case 19: mask = 81; break;
			case 20: mask = 49; break;
			case 21: mask = 211; break;
			case 22: mask = 75; break;
			case 23: mask = 2; break;
			case 24: mask = 47; break;
			case 25: mask = 246; break;
			case 26: mask = 227; break;
			case 27: mask = 200; break;
			case 28: mask = 71; break;
			case 29: mask = 193; break;
			case 30: mask = 44; break;
			case 31: mask = 181; break;
			case 32: mask = 23; break;
			case 33: mask = 46; break;
			case 34: mask = 62; break;
			case 35: mask = 108; break;
			case 36: mask = 191; break;
			case 37: mask = 255; break;
			case 38: mask = 170; break;
			case 39: mask = 215; break;
			case 40: mask = 29; break;
			case 41: mask = 135; break;
			case 42: mask = 160; break;
			case 43: mask = 139; break;
			case 44: mask = 67; break;
			case 45: mask = 50; break;
			case 46: mask = 124; break;
			case 47: mask = 231; break;
			case 48: mask = 32; break;
			case 49: mask = 249; break;
			case 50: mask = 73; break;
			case 51: mask = 65; break;
			case 52: mask = 196; break;
			case 53: mask = 194; break;
			case 54: mask = 88; break;
			case 55: mask = 238; break;
			case 56: mask = 70; break;
			case 57: mask = 45; break;
			case 58: mask = 189; break;
			case 59: mask = 209; break;
			case 60: mask = 94; break;
			case 61: mask = 3; break;
			case 62: mask = 79; break;
			case 63: mask = 222; break;
			case 64: mask = 1; break;
			case 65: mask = 218; break;
			case 66: mask = 91; break;
			case 67: mask = 5; break;
			case 68: mask = 247; break;
			case 69: mask = 174; break;
			case 70: mask = 8; break;
			case 71: mask = 213; break;
			case 72: mask = 254; break;
			case 73: mask = 187; break;
			case 74: mask = 164; break;
			case 75: mask = 0; break;
			case 76: mask = 112; break;
			case 77: mask = 15; break;
			case 78: mask = 152; break;
			case 79: mask = 235; break;
			case 80: mask = 37; break;
			case 81: mask = 250; break;
			case 82: mask = 41; break;
			case 83: mask = 223; break;
			case 84: mask = 153; break;
			case 85: mask = 162; break;
			case 86: mask = 21; break;
			case 87: mask = 154; break;
			case 88: mask = 242; break;
			case 89: mask = 166; break;
			case 90: mask = 125; break;
			case 91: mask = 78; break;
			case 92: mask = 220; break;
			case 93: mask = 117; break;
			case 94: mask = 101; break;
			case 95: mask = 207; break;
			case 96: mask = 42; break;
			case 97: mask = 54; break;
			case 98: mask = 245; break;
			case 99: mask = 51; break;
			case 100: mask = 122; break;
			case 101: mask = 176; break;
			case 102: mask = 168; break;
			case 103: mask = 83; break;
			case 104: mask = 199; break;
			case 105: mask = 236; break;
			case 106: mask = 171; break;
			case 107: mask = 243; break;
			case 108: mask = 96; break;
			case 109: mask = 183; break;
			case 110: mask = 167; break;
			case 111: mask = 104; break;
			case 112: mask = 93; break;
			case 113: mask = 9; break;
			case 114: mask = 147; break;
			case 115: mask = 116; break;
			case 116: mask = 102; break;
			case 117: mask = 19; break;
			case 118: mask = 22; break;
			case 119: mask = 66; break;
			case 120: mask = 214; break;
			case 121: mask = 216; break;
			case 122: mask = 241; break;
			case 123: mask = 240; break;
			case 124: mask = 121; break;
			case 125: mask = 26; break;
			case 126: mask = 10; break;
			case 127: mask = 100; break;
			case 128: mask = 188; break;
			case 129: mask = 182; break;
			case 130: mask = 165; break;
			case 131: mask = 205; break;
			case 132: mask = 177; break;
			case 133: mask = 33; break;
			case 134: mask = 131; break;
			case 135: mask = 239; break;
			case 136: mask = 20; break;
			case 137: mask = 72; break;
			case 138: mask = 12; break;
			case 139: mask = 84; break;
			case 140: mask = 161; break;
			case 141: mask = 111; break;
			case 142: mask = 120; break;
			case 143: mask = 186; break;
			case 144: mask = 55; break;
			case 145: mask = 126; break;
			case 146: mask = 87; break;
			case 147: mask = 173; break;
			case 148: mask = 27; break;
			case 149: mask = 63; break;
			case 150: mask = 144; break;
			case 151: mask = 36; break;
			case 152: mask = 118; break;
			case 153: mask = 172; break;
			case 154: mask = 110; break;
			case 155: mask = 159; break;
			case 156: mask = 57; break;
			case 157: mask = 163; break;
			case 158: mask = 89; break;
			case 159: mask = 178; break;
			case 160: mask = 185; break;
			case 161: mask = 143; break;
			case 162: mask = 204; break;
			case 163: mask = 109; break;
			case 164: mask = 148; break;
			case 165: mask = 244; break;
			case 166: mask = 217; break;
			case 167: mask = 237; break;
			case 168: mask = 248; break;
			case 169: mask = 226; break;
			case 170: mask = 151; break;
			case 171: mask = 103; break;
			case 172: mask = 149; break;
			case 173: mask = 76; break;
			case 174: mask = 59; break;
			case 175: mask = 195; break;
			case 176: mask = 219; break;
			case 177: mask = 252; break;
			case 178: mask = 198; break;
			case 179: mask = 251; break;
			case 180: mask = 25; break;
			case 181: mask = 206; break;
			case 182: mask = 221; break;
			case 183: mask = 129; break;
			case 184: mask = 97; break;
			case 185: mask = 184; break;
			case 186: mask = 90; break;
			case 187: mask = 169; break;
			case 188: mask = 142; break;
			case 189: mask = 53; break;
			case 190: mask = 210; break;
			case 191: mask = 99; break;
			case 192: mask = 11; break;
			case 193: mask = 61; break;
			case 194: mask = 40; break;
			case 195: mask = 58; break;
			case 196: mask = 127; break;
			case 197: mask = 95; break;
			case 198: mask = 52; break;
			case 199: mask = 74; break;
			case 200: mask = 233; break;
			case 201: mask = 140; break;
			case 202: mask = 123; break;
			case 203: mask = 114; break;
			case 204: mask = 225; break;
			case 205: mask = 115; break;
			case 206: mask = 56; break;
			case 207: mask = 31; break;
			case 208: mask = 107; break;
			case 209: mask = 39; break;
			case 210: mask = 203; break;
			case 211: mask = 4; break;
			case 212: mask = 34; break;
			case 213: mask = 138; break;
			case 214: mask = 201; break;
			case 215: mask = 228; break;
			case 216: mask = 69; break;
			case 217: mask = 137; break;
			case 218: mask = 175; break;
			case 219: mask = 158; break;
			case 220: mask = 224; break;
			case 221: mask = 43; break;
			case 222: mask = 208; break;
			case 223: mask = 80; break;
			case 224: mask = 24; break;
			case 225: mask = 156; break;
			case 226: mask = 150; break;
			case 227: mask = 179; break;
			case 228: mask = 18; break;
			case 229: mask = 13; break;
			case 230: mask = 38; break;
			case 231: mask = 130; break;
			case 232: mask = 98; break;
			case 233: mask = 119; break;
			case 234: mask = 17; break;
			case 235: mask = 113; break;
			case 236: mask = 28; break;
			case 237: mask = 16; break;
			case 238: mask = 60; break;
			case 239: mask = 146; break;
			case 240: mask = 134; break;
			case 241: mask = 7; break;
			case 242: mask = 253; break;
			case 243: mask = 92; break;
			case 244: mask = 133; break;
			case 245: mask = 155; break;
			case 246: mask = 85; break;
			case 247: mask = 157; break;
			case 248: mask = 64; break;
			case 249: mask = 234; break;
			case 250: mask = 105; break;
			case 251: mask = 106; break;
			case 252: mask = 35; break;
			case 253: mask = 197; break;
			case 254: mask = 82; break;
			default: mask = 145; break;
			}

			// Both starting keys subtract the mask modulo 256: with seed 0x1234 and mask 0x20,
			// evenKey is 0x34-0x20 = 0x14 and oddKey is 0x12-0x20 = -14, which becomes 242.
			// Masking with 0xffff first keeps negative seeds within range.
			int evenKey = (seed & 0xff) - mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - mask;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Even and odd positions use separate running keys, so each character depends on the
			// decoded characters before it at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Rotates the 8-bit key right by 3 and mixes in the decoded character: key
					// 0x01 rotates to 0x20 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Stores the interned result so later calls for this slot skip decoding.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}
