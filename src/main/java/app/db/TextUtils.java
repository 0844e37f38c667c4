/*
 * Static text, number and process helpers: null-tolerant conversions and comparisons, array and
 * collection set operations, width-limited truncation that counts chars above 255 as two units,
 * delimited-substring extraction, wrapping, command execution and queries of the default TLS
 * setup. Many literals are not written inline but fetched through decodeString, such as regular
 * expressions, labels, property names and filter texts. decodeString picks an entry of the
 * encrypted table filled by the static initializer and XOR-decodes it on first use into the
 * parallel decrypted cache. Many helpers catch their own exceptions and fall back to an empty
 * string, zero or false instead of throwing.
 */
package app.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang3.StringEscapeUtils;

@SuppressWarnings("ALL")
public class TextUtils {


    /**
     * Encoded entries, filled once by the static initializer and indexed by decodeString; a slot
     * left null makes decodeString return an empty string for it.
     */
    private static final String[] encrypted;

    // Builds the encoded string table that decodeString reads from.
    static {
        // Capacity 75 bounds how many chunks the loop may store and also the valid decodeString
        // indexes, because decrypted is sized to match.
        final String[] table = new String[75];
        int count = 0;
        // Clears sharedInts during class initialization; the field's later declaration has no
        // initializer, so this value stays until setSharedInts is called again.
        setSharedInts(null);
        String data = "";
        int dataLength = data.length();
        // The first chunk length is given here; every later chunk length is read from the single
        // character that precedes that chunk in data.
        char chunkLength = '\3';
        // Starting at -1 lets the pos++ at the top of each pass step over the length character; on
        // the first pass it lands on 0, the start of the first chunk.
        int pos = -1;
        // The key differs per block, 33 for the first and 124 for the second, and is combined with
        // a per-position mask, so one plain character encodes differently in each block.
        int key = 33;
        boolean secondBlock = false;
        // The loop runs only while the current block has characters; any table slot it does not
        // reach stays null.
        while (dataLength > 0) {
            pos++;
            // Takes chunkLength characters starting at pos; with pos at 4 and a length character
            // of 5, this is the range from 4 up to 9.
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats with period 7 over chunk positions, so positions 0 and 7 both
                // use 51, positions 1 and 8 both use 61, and so on.
                switch (i % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // XOR with key^mask is its own inverse, so the same step applied again restores a
                // character; for key 33 at position 0 the combined value is 33^51 = 18.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Entries are stored in the order chunks appear, first block then second, and interned
            // so equal entries share one instance.
            table[count++] = new String(chars).intern();
            // Moves pos onto the length character of the next chunk; when that lies past the end,
            // the current block is used up.
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second block ends there is nothing left to read, so the loop stops instead
            // of resetting again.
            if (secondBlock) {
                break;
            }
            // Switches to the second block, resetting position, first-chunk length to 2 and key to
            // 124, while count keeps growing so its entries follow the first block's.
            data = "";
            dataLength = data.length();
            chunkLength = '\2';
            pos = -1;
            key = 124;
            secondBlock = true;
        }
        // Both arrays are set here during class initialization, before any method of the class can
        // run, so decodeString can rely on both being non-null and of equal length.
        encrypted = table;
        decrypted = new String[75];
    }

    public static boolean isEmpty(String str) {
        // Null and zero-length strings count as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

	public static String safeToString(Object obj) {
		// Maps null to an empty string so callers such as toInt can parse without their own null
		// check.
		return (null == obj) ? "" : obj.toString();
	}

	public static int toInt(Object obj) {
		// Null, non-numeric and out-of-int-range values all become 0, since safeToString turns
		// null into an empty string and toIntOrZero catches the parse failure: toInt(null) and
		// toInt("12x") give 0, toInt(42L) gives 42.
		return toIntOrZero(safeToString(obj));
	}

	public static boolean isKeywordOrBlank(Object obj) {
		// Null is answered false, yet an empty or whitespace-only value is answered true below, so
		// null and blank are not treated alike.
		if (obj == null) return false;
		String review;
		try {
			// toString runs inside the try, so an object whose toString throws also yields false.
			review = obj.toString().trim().toLowerCase();
		} catch (Exception e) {
			return false;
		}
		// The input is trimmed and lower-cased before comparing, so its surrounding spaces and
		// letter case do not matter, while the table entry is compared exactly as decoded.
		return (review.equals(decodeString(24219, -476)) || review.equals("")) ? true : false;
	}

	public static String toBoolString(Object obj) {
		Boolean b;
		try {
		    // requireNonNull rejects null and the cast rejects any non-Boolean, for example the
		    // String "true"; both failures go to the catch branch.
		    b = (Boolean) Objects.requireNonNull(obj);
		} catch (Exception e) {
	        // Fallback text for null or non-Boolean input, a separate table entry from the two
	        // returned for true and false.
	        return decodeString(24281, -18220);
        }
		return (b) ? decodeString(24203, 30134) : decodeString(24231, -27215);
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	public static boolean intToBool(int num) {
		// Any non-zero value is true, so intToBool(boolToInt(b)) equals b, but
		// boolToInt(intToBool(5)) is 1, not 5.
		return num != 0;
	}

	public static String bitSetToString( BitSet bitSet ) {
		if (bitSet == null) return "";
		// BitSet.toString lists set bits in ascending order in braces, like {1, 3}; the table
		// regex removes its matches from that text and the rest is kept.
		return bitSet.toString().replaceAll(decodeString(24286, 25900), "");
	}

	public static BitSet parseBitSet(String csvBitset) {
		// Null or empty input yields an empty BitSet rather than null, so callers can query the
		// result directly.
		if (isEmpty(csvBitset)) return new BitSet();
		BitSet bitset = new BitSet();
		// Splitting on the empty string gives one element per character, so each set bit comes
		// from one digit: "12" sets bits 1 and 2, and characters such as commas fail to parse and
		// are skipped by the empty catch.
		for (String idstr : csvBitset.split("")) {
			try { bitset.set(Integer.parseInt(idstr.trim())); } catch( Exception e) { }
		}
		return bitset;
	}

	public static void printAll( Collection list ) {
		for( Object obj : list ) {
			// A failure while printing one element is reported with a table prefix and the
			// message, and the loop goes on with the next element.
			try { System.out.println( obj ); } catch( Exception e ) { System.out.println(decodeString(24201, -5239) + e.getMessage()); }
		}
	}

    public static void printMap( Map map ) {
        for( Object key : map.keySet() ) {
            try {
                String keyText = key.toString();
                // A null value makes toString throw, which lands in the catch and prints a prefix
                // plus the exception message in place of the pair.
                String valueText = map.get(key).toString();
                System.out.println( keyText + decodeString(24195, -16176) + valueText );
            } catch( Exception e ) { System.out.println(decodeString(24243, 4328) + e.getMessage()); }
        }
    }

	public static String join( String[] list, String separator ) {
		StringBuilder result = new StringBuilder();
		// For an empty array the loop never runs and the result is an empty string.
		for(int i = 0; i < list.length; i++) {
			result.append(list[i]);
			// Breaking at the last element puts the separator only between elements: {"a","b","c"}
			// with "," gives "a,b,c".
			if (i == list.length - 1) break;
			result.append( separator );
		}
		return result.toString();
	}

	public static String join( Collection<String> collection, String separator ) {
		// Copies the collection into an array in its iteration order and reuses the array join, so
		// a HashSet joins in no fixed order.
		return join( collection.toArray( new String[0] ), separator );
	}

	public static String stackTraceToString(Exception ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// printStackTrace writes the full trace, including any causes, through pw into the
			// StringWriter.
			ex.printStackTrace(pw);
			return sw.toString();
		}
		catch(Exception e) {} return "";
	}

	public static String exceptionSummary(Exception ex, int charCount) {
		String summary = "";
		// Only the first line of toString is kept, which holds the exception class name and the
		// start of its message; further lines of a multi-line message are dropped.
		String[] details = ex.toString().split("\n");
		// Guards against an empty split result, which String.split returns when the text holds
		// nothing but line breaks.
		if (details.length <= 0) return summary;
		// The first line is cut to charCount chars, trimmed, and given a table suffix, so the
		// summary can be longer than charCount by the suffix length.
		return truncateWithSuffix(details[0], charCount, decodeString(24210, -23726));
	}

	public static String[] trimAll( String[] arr ) {
		for(int i = 0; i < arr.length; i++) {
			// Trims in place and returns the same array, so the caller's array changes too; a null
			// element throws NullPointerException.
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	public static boolean contains2( String[] arr, String find ) {
		for(String item : arr) {
			// Linear scan with equals; a null element in arr throws, while a null find simply
			// never matches a non-null item.
			if (item.equals(find)) return true;
		}
		return false;
	}

	public static String[] difference( String[] arr1, String[] arr2 ) {
		List<String> result = new ArrayList<String>();
		// Keeps order and duplicates from arr1: {"a","b","a"} minus {"b"} gives {"a","a"}. Each
		// lookup scans arr2, so the cost grows with the product of both lengths.
		for(String item : arr1) {
			boolean exists = contains2( arr2, item );
			if (exists) continue;
			result.add(item);
		}
		return result.toArray(new String[0]);
	}

	public static String[] difference2( String[] arr1, String[] arr2 ) {
		// Gives the same result as difference, but the hash set makes each lookup constant time on
		// average instead of a scan of arr2.
		Set<String> set = new HashSet(Arrays.asList(arr2));
		List<String> result = new ArrayList<String>();
		for(String item : arr1) {
			if (!set.contains(item)) result.add(item);
		}
		return result.toArray(new String[0]);
	}

    //=======================================================================================================================
    // Truncate a string to a specific number of characters.
    // Returns the truncated string with appended characters specified in pSuffix
    //
    public static String truncateWithSuffix(String pStr, int pLength, String pSuffix) {
        // "Hello world" with length 5 and suffix "..." becomes "Hello..."; a string no longer than
        // pLength comes back untouched with no suffix. The trim after cutting drops a trailing
        // space, so "Hi there" cut to 3 gives "Hi" plus the suffix.
        pStr = (pStr.length() > pLength ? left(pStr, pLength).trim() + pSuffix : pStr);
        return pStr;
    }
    //
    //=======================================================================================================================

    //=======================================================================================================================
    // Returns the substring, or the unchanged string when the indices are out of range.
    //
    public static String safeSubstring(String aString, int beginIndex, int endIndex) {
        try {
            // Any failure, such as an end past the string or begin after end, leaves aString as
            // given: ("abc", 0, 5) returns "abc". A null aString also comes back as null.
            aString = aString.substring(beginIndex,endIndex);
        } catch (Exception e) {}
        return aString;
    }
    //
    //=======================================================================================================================


    //=======================================================================================================================
    // Extracts the specified number of characters from the left of the string
    //
    public static String left(String pStr, int pLength)
    {
        // Inherits the out-of-range fallback, so left("abc", 10) returns "abc" instead of
        // throwing, and a negative length also returns the whole string.
        return safeSubstring(pStr, 0, pLength);
    }
    //
    //=======================================================================================================================

    public static int toIntOrZero (String aString) {
        try {
            // Integer.parseInt accepts an optional sign but no spaces, so " 7" gives 0 here, as do
            // null, overflow and non-digits.
            return Integer.parseInt( aString );
        } catch (Exception e) { }
        return 0;
    }

    public static long toLongOrZero (String aString) {
        try {
            // Same rules as toIntOrZero over the long range, so "3000000000" parses here while
            // toIntOrZero returns 0 for it.
            return Long.parseLong( aString );
        } catch (Exception e) { }
        return 0;
    }

    public static boolean nullSafeEquals(String aString,String bString) {
        try {
            // Two nulls are equal, exactly one null is unequal, and otherwise String.equals
            // decides.
            return (aString == null ? bString == null : aString.equals(bString));
        } catch (Exception e) { return false; }
    }

    public static boolean isAscii( String str ) {
        for( int i = 0; i < str.length(); i ++ ) {
            char charTest = str.charAt(i);
            // Any char above 127, including accented Latin letters, fails the test; an empty
            // string passes.
            if (charTest > 127) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesPatternA(String str) {
        // String.matches needs the whole string to match the table pattern, not just a part of it;
        // a null str throws NullPointerException.
        return str.matches(decodeString(24248, -11806));
    }

    public static boolean matchesPatternB(String str) {
        return str.matches(decodeString(24287, -26183));
    }

    public static void sleepMillis ( int millis ) {
        // Interruption and a negative delay are both swallowed, so the call returns early or at
        // once; an InterruptedException from sleep leaves the thread's interrupt flag cleared, and
        // this method does not set it again.
        try { Thread.sleep(millis); } catch( Exception e ) { }
    }

    public static String codeToString( int code ) {
        // Maps numeric codes to table text; code 1 maps to an empty string and codes without a
        // case fall through to the default.
        switch (code) {
            case 1:
                return "";
            case 2:
                return decodeString(24207, 28746);
            case 5:
                return decodeString(24206, 32411);
            case 6:
                return decodeString(24212, -27455);
            case 12:
                return decodeString(24244, 572);
            case 15:
                return decodeString(24245, 27065);
            case 16:
                return decodeString(24202, 5887);
            case 17:
                return decodeString(24240, -3852);
            case 18:
                return decodeString(24229, -6592);
            case 24:
                return decodeString(24223, -26867);
            case 25:
                return decodeString(24222, 19571);
            case 28:
                return decodeString(24220, 26210);
            case 29:
                return decodeString(24253, -12837);
            case 33:
                return decodeString(24200, 15093);
            case 35:
                return decodeString(24239, -13790);
            case 36:
                return decodeString(24279, -12199);
            case 37:
                return decodeString(24235, 25529);
            case 39:
                return decodeString(24250, -11611);
            case 41:
                return decodeString(24199, -27081);
            case 42:
                return decodeString(24230, 31163);
            case 43:
                return decodeString(24208, 12196);
            case 44:
                return decodeString(24226, -18701);
            case 45:
                return decodeString(24237, 31501);
            case 46:
                return decodeString(24205, -19216);
            case 47:
                return decodeString(24251, -23180);
            case 48:
                return decodeString(24282, 29050);
            case 49:
                return decodeString(24224, 1992);
            case 50:
                return decodeString(24193, -21044);
            case 51:
                return decodeString(24227, 18608);
            case 52:
                return decodeString(24192, -1575);
            case 55:
                return decodeString(24225, -29824);
            case 63:
                return decodeString(24216, -24112);
            case 64:
                return decodeString(24247, -19993);
            case 65:
                return decodeString(24213, -12609);
            case 99:
                return decodeString(24196, 1676);
            case 249:
                return decodeString(24236, -853);
            case 250:
                return decodeString(24218, 29811);
            case 251:
                return decodeString(24232, -18296);
            case 252:
                return decodeString(24217, -26594);
            case 255:
                return decodeString(24234, -4231);
            case 257:
                return decodeString(24209, -24031);
            case 19038:
                return decodeString(24233, -12340);
            case 32768:
                return decodeString(24214, -25242);
            case 32769:
                return decodeString(24204, 7644);
            default:
                // Codes without a case come back as their decimal text: 7 gives "7" and -1 gives
                // "-1".
                return code + "";
        }
    }

    static public int scaleExtra( int density, int scaleTo ) {
       // A non-positive scale is treated as 1, which makes the extra amount zero.
       scaleTo = ( scaleTo <= 0 ? 1 : scaleTo );
       // Computes density*(scaleTo-1): density 10 with scaleTo 3 gives 20. A negative result, as
       // from a negative density, becomes 0 on the next line.
       density = (density*scaleTo - density);
       return ( density >= 0 ? density : 0);
    }

    public static int clamp(int value, int min, int max ) {
        // The lower bound is applied before the upper, so when min exceeds max the result is max:
        // clamp(5, 10, 3) first becomes 10, then 3.
        value = value < min ? min : value;
        return value > max ? max : value;
    }

    public static long clamp( long value, long min, long max ) {
        // Same order of bounds as the int version, over long values.
        value = value < min ? min : value;
        return value > max ? max : value;
    }

    public static String normalizeSpaces( String text ) {
        // The two table regexes run in order: the first replaces its matches with a single space,
        // the second deletes its matches from that result.
        return text.replaceAll(decodeString(24276, -4345), " ").replaceAll(decodeString(24255, -9774), "");
    }

    public static boolean runCommand(String[] execParams, StringBuilder outputAndError) {

        // With no buffer to fill, the command is not started at all.
        if (outputAndError == null) { return false; }
        StringBuilder output = new StringBuilder();
        StringBuilder errors = new StringBuilder();
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        try {
            // The array form passes each element as one argument straight to the new process with
            // no shell, so pipes, globbing and quoting are not interpreted.
            Process p = Runtime.getRuntime().exec(execParams);

            int intval;
            // Both readers decode bytes with the platform default charset, and the text is
            // gathered one char at a time.
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // stderr is read beside stdout, so a child that fills either pipe never blocks
            BufferedReader errorSource = errorReader;
            // The drain thread fills errors while the calling thread reads output; the join below
            // makes sure the drain is done before errors is read.
            Thread errorDrain = new Thread(() -> {
                try {
                    int c;
                    while ((c = errorSource.read()) != -1) {
                        errors.append((char)c);
                    }
                } catch (Exception e) {
                }
            });
            errorDrain.start();
            // Blocks until the child closes its standard output, which normally happens when it
            // exits.
            while ((intval = reader.read()) != -1) {
                output.append((char)intval);
            }
            reader.close();
            // join must come before any use of errors, or its contents could still be growing.
            errorDrain.join();
            errorReader.close();
            // waitFor lets the exitValue call below read the status without an
            // IllegalThreadStateException.
            p.waitFor();

            // Only one stream reaches the caller: output if there is any, otherwise errors. A
            // command that writes to both returns only its standard output.
            if (output.length() > 0) {
                outputAndError.append(output);
            }
            else if (errors.length() > 0) {
                outputAndError.append(errors);
            }
            // Success means exit status 0, whichever stream, if any, produced text.
            return p.exitValue() == 0;
        }
        catch (Exception e) {
            // Start failures, such as an unknown program, and I/O errors are printed and answered
            // false, with nothing appended to the buffer.
            System.out.println(decodeString(24243, 4328) + e.toString());
        } finally {
            // Closes the readers when an exception skipped the normal close above; closing an
            // already closed reader again is harmless.
            if (reader != null) try { reader.close(); } catch (Exception e) {}
            if (errorReader != null) try { errorReader.close(); } catch (Exception e) {}
        }
        return false;
    }

    public static String runCommandOutput(String[] poParams) {
        StringBuilder output = new StringBuilder();
        // The success flag is dropped, so a failing command and one that prints nothing both look
        // like an empty string here.
        runCommand(poParams, output);
        return output.toString();
    }
    public static boolean runCommand(String params, StringBuilder outputAndError) {
        // Splits on runs of whitespace after trimming: "ls  -l /tmp" becomes {"ls","-l","/tmp"}.
        // Quotes are not honoured, so an argument containing a space turns into two arguments.
        return runCommand(params.trim().split("\\s+"), outputAndError);
    }
    public static String runCommandOutput( String params ) {
        StringBuilder output = new StringBuilder();
        // Returns whatever runCommand appended, without its success flag.
        runCommand(params, output);
        return output.toString();
    }

    public static boolean firstSystemPropertyMatches() {
        // The property is looked up by a table name and lower-cased before the substring test; an
        // unset property gives null and the call throws NullPointerException.
        return System.getProperty(decodeString(24211, -3226)).toLowerCase().contains(decodeString(24285, 21887));
    }

    public static boolean secondSystemPropertyMatches() {
        // Same test as firstSystemPropertyMatches, with other table entries for the property name
        // and the text sought.
        return System.getProperty(decodeString(24249, 2385)).toLowerCase().contains(decodeString(24215, -18935));
    }

    public static int countChar(String s, char c) {
        int charCount = 0;
        // Counts every position equal to c, adjacent ones included: "aaa" with 'a' gives 3.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                charCount++;
            }
        }
        return charCount;
    }

    public static int byteLength(String str) {
        // Counts chars up to 255 as one unit and all others as two, a width measure rather than an
        // encoded byte count: "aé中" gives 1+1+2 = 4.
        char[] chars = str.toCharArray();
        int size = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] < 0) {
                size += 2;
            } else if (chars[i] <= 255) {
                size++;
            } else {
                size += 2;
            }
        }
        return size;
    }

    public static String truncateWidth(String str, int maxByteCount) {
        char[] chars = str.toCharArray();
        int i = 0, bytes = 0;
        for (; i < chars.length; i++) {
            if (chars[i] < 0) {
                bytes += 2;
            } else if (chars[i] <= 255) {
                bytes++;
            } else {
                bytes += 2;
            }
            // The char that pushes the total past maxByteCount is left out: "ab中" with limit 3
            // counts 1, 2, then 4, stops at index 2 and returns "ab". A string within the limit
            // comes back whole.
            if (bytes > maxByteCount) break;
        }
        return new String(chars,0,i);
    }

    public static String truncateAtWord(String str, int maxByteCount) {
        char[] chars = str.toCharArray();
        int i = 0, bytes = 0;
        for (; i < chars.length; i++) {
            if (chars[i] < 0) {
                bytes += 2;
            } else if (chars[i] <= 255) {
                bytes++;
            } else {
                bytes += 2;
            }
            // Unlike truncateWidth, this can return more than maxByteCount units.
            if (bytes > maxByteCount) {
                // keep the rest of the current word
                while (i < chars.length && Character.isLetterOrDigit(chars[i])) {
                    i++;
                }
                break;
            }
        }
        return new String(chars,0,i);
    }

	public static String shrinkToByteLength(String str, int maxByteCount) {
		// Recomputes the full width after each single-char removal, so the cost grows with the
		// square of how many chars are dropped; the result is the longest prefix within the limit.
		while (byteLength(str) > maxByteCount) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

    public static boolean isAllDigits(String str) {
        char[] digits = str.toCharArray();
        for( int i=0; i < digits.length; i++ ) {
            // Character.isDigit also accepts digits from other scripts, so more than 0 to 9 pass;
            // an empty string passes too.
            boolean ok = Character.isDigit(digits[i]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static int countOccurrences(String haystack, String needle) {
        int count = 0;
        int lastIndex = 0;
        while (true) {
            // The search resumes after the end of each match, so matches never overlap: "aaaa"
            // with "aa" gives 2. needle must be non-empty, since lastIndex advances only by its
            // length.
            int idx = haystack.indexOf(needle, lastIndex);
            if (idx == -1) break;
            count++;
            lastIndex = idx + needle.length();
        }
        return count;
    }
    public static int countOccurrencesIgnoreCase(String haystack, String needle) {
        int count = 0;
        int lastIndex = 0;
        // Both texts are lower-cased with the default locale and then counted the same
        // non-overlapping way as countOccurrences.
        haystack = haystack.toLowerCase();
        needle = needle.toLowerCase();
        while (true) {
            int idx = haystack.indexOf(needle, lastIndex);
            if (idx == -1) break;
            count++;
            lastIndex = idx + needle.length();
        }
        return count;
    }

    public static boolean isAsciiLetter(char ch) {
        boolean isAsciiLetter = (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
        return isAsciiLetter;
    }

    public static boolean isAsciiLetters(String name) {
        char[] chars = name.toCharArray();
        for (int idx=0; idx < chars.length; idx ++ ) {
            char ch = chars[idx];
            // Two range tests stand in for per-letter checks: anything below 'A' or above 'z'
            // fails, then the gap between 'Z' and 'a', the six chars [ \ ] ^ _ and backquote,
            // fails. An empty name passes.
            if (ch < 'A' || ch > 'z') {
                return false;
            }
            if (ch > 'Z' && ch < 'a') {
                return false;
            }
        }
        return true;
    }

    public static boolean isAsciiDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static boolean isAsciiAlphanumeric(char ch) {
        boolean isAlphaNum = (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
        // ASCII letters and 0 to 9 only, unlike Character.isLetterOrDigit, which accepts letters
        // and digits of every script.
        return isAlphaNum || (ch >= '0' && ch <= '9');
    }

    public static boolean isGbkChar(char ch){
        // Encodes the single char in GBK; a char GBK cannot represent is replaced by the encoder's
        // replacement byte.
        byte[] b = String.valueOf(ch).getBytes(Charset.forName("GBK"));
        // The first byte must lie in 0xCA to 0xFD; ASCII results fall below that range and return
        // false here, before b[1] is read.
        if ((b[0] & 0xff) < 0xca || (b[0] & 0xff) > 0xfd) return false;
        // The second byte must lie in 0xA1 to 0xFE; only chars whose two bytes fall in both ranges
        // return true.
        if ((b[1] & 0xff) < 0xa1 || (b[1] & 0xff) > 0xfe) return false;
        return true;
    }

    public static String substringBetween( String text, String before, String after ) {
        return substringBetween( text, before, after, 0 );
    }

    public static String substringBetweenIgnoreCase( String text, String before, String after ) {
        return substringBetweenIgnoreCase( text, before, after, 0 );
    }

    public static String substringBetween( String text, String before, String after, int fromIndex ) {
        try {
            int startIndex = text.indexOf( before, fromIndex );
            // The end marker is looked for only after the start marker, so the same text can serve
            // as both: "a|b|c" with "|" and "|" gives "b".
            int endIndex = text.indexOf( after, startIndex + before.length() );
            // A missing marker yields an empty string, which looks the same as markers with
            // nothing between them.
            if (startIndex == -1 || endIndex == -1) return "";
            return text.substring(startIndex + before.length(), endIndex);
        } catch( Exception e ) {}
        return "";
    }

    public static String substringBetweenIgnoreCase( String text, String before, String after, int fromIndex ) {
        // Lower-cased copies are made before the try, so a null argument throws here instead of
        // returning empty.
        String lower = text.toLowerCase();
        String lowerBefore = before.toLowerCase();
        String lowerAfter = after.toLowerCase();
        try {
            int startIndex = lower.indexOf( lowerBefore, fromIndex );
            int endIndex = lower.indexOf( lowerAfter, startIndex + before.length() );
            if (startIndex == -1 || endIndex == -1) return "";
            // Positions found in the lower-cased copy cut the original text, so the result keeps
            // its original case: "<B>x</b>" with "<b>" and "</B>" gives "x".
            return text.substring(startIndex + lowerBefore.length(), endIndex);
        } catch( Exception e ) {}
        return "";
    }

    public static int randomInt( int min, int max ) {
        Random rand = new Random();
        // Both bounds are inclusive: (1, 6) calls nextInt(6) for 0 to 5, then adds 1. max below
        // min gives a non-positive bound and nextInt throws IllegalArgumentException. A new Random
        // is made on each call.
        return rand.nextInt((max - min) + 1) + min;
    }

    public static List<String> removeDuplicates(List<String> list) {
        // LinkedHashMap keeps insertion order and ignores repeated keys, so the first occurrence
        // of each string wins: {"b","a","b"} gives {"b","a"}.
        Map<String,String> map = new LinkedHashMap();
        for( String item : list ) {
            map.put( item, null );
        }
        // Builds a new list, so the list passed in is left unchanged.
        list = new ArrayList(map.keySet());
        return list;
    }

    public static String escapeHtml( String s ) {
        // Delegates to commons-lang3, which replaces characters such as < > & and double quotes
        // with HTML 4 entities.
        return StringEscapeUtils.escapeHtml4(s);
    }

    public static long maxMemoryMb() {
        // Integer division rounds down to whole mebibytes; maxMemory reports Long.MAX_VALUE when
        // the heap has no limit, which then gives a very large number.
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    public static List<String> findAllBetween( String text, String junctionA, String junctionB, boolean includeJunctions ) {

        // The junctions are quoted so regex metacharacters in them match literally; the part
        // between them comes from a table pattern.
        Pattern pattern = Pattern.compile( Pattern.quote(junctionA) + decodeString(24197, -8086) + Pattern.quote(junctionB) );
        // Builds a second pattern from a table format string with both quoted junctions put in,
        // used below to strip them from each match when they are not wanted.
        String removeSurroundings = String.format(decodeString(24194, -15264),Pattern.quote(junctionA),Pattern.quote(junctionB));

        List<String> output = new ArrayList();
        Matcher matcher = pattern.matcher(text);
        // Each find continues after the end of the previous match, so results do not overlap and
        // come in text order.
        while( matcher.find() ) {
            String found = matcher.group(0);
            found = includeJunctions ? found : found.replaceAll(removeSurroundings,"");
            output.add(found);
        }
        return output;
    }

    // Raises basePrice by ratePercent percent for each of the given times.
    public static double applyRate( double basePrice, double ratePercent, int times ) {
        // Simple, not compounded: 100 at 5 percent for 3 times gives 100 + 100*0.01*5*3 = 115. A
        // negative rate lowers the price.
        return basePrice + ( basePrice * .01 * ratePercent * times );
    }

    public static String[] splitAtSpace( String msg, int rightSectSize ) {
        String[] output = new String[] {"", ""};
        // Messages of up to rightSectSize+20 chars are not split and both halves come back empty,
        // so callers must check the length first, as wrapText does.
        if ( msg.length() <= rightSectSize + 20 ) return output;
        // Finds the first space at or after position rightSectSize-1: with rightSectSize 10 and a
        // space at 12, the parts are chars 0 to 11 and the rest from 12, which starts with that
        // space.
        int spaceAt = msg.indexOf(" ", rightSectSize - 1 );
        // With no space after that point, the cut falls at exactly rightSectSize chars, possibly
        // inside a word.
        if (spaceAt < 0) spaceAt = rightSectSize;
        output[0] = msg.substring(0, spaceAt);
        output[1] = msg.substring(spaceAt);
        return output;
    }

    public static String wrapText( String msg, String separator, int rightSectSize ) {
        List<String> chunks = new ArrayList();
        String current = msg;
        // Uses the same threshold as splitAtSpace, so each call here gets a string long enough to
        // split; the last remainder is added untrimmed after the loop.
        while (current.length() > rightSectSize + 20) {
            String[] chunk = splitAtSpace( current, rightSectSize );
            // Trimming removes the space that the previous split left at the start of current, so
            // wrapped lines do not begin with it.
            chunks.add( chunk[0].trim() );
            current = chunk[1];
        }
        chunks.add(current);
        // The separator goes only between chunks, as join places it.
        return join( chunks, separator );
    }

    public static String supportedProtocols() {
        try {
            // The protocol name comes from the table; passing null to init selects the default key
            // managers, trust managers and random source.
            SSLContext sslContext = SSLContext.getInstance(decodeString(24254, -32102));
            sslContext.init( null, null, null);
            // An unconnected socket is created only to ask which protocols the provider supports.
            SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            // Names are joined in the order the provider reports them.
            return TextUtils.join( socket.getSupportedProtocols(), "" );
        } catch (Exception e) {}
        return "";
    }

    public static String supportedCipherSuites() {
        try {
            SSLContext sslContext = SSLContext.getInstance(decodeString(24238, -1130));
            sslContext.init( null, null, null);
            // Each filter drops cipher suite names that contain a given table substring, so a
            // suite survives only if it contains none of the ten.
            List<String> list = Arrays.stream(sslContext.getSocketFactory().getSupportedCipherSuites())
                    .filter( n -> !n.contains(decodeString(24280, 6223)) )
                    .filter( n -> !n.contains(decodeString(24252, -22100)) )
                    .filter( n -> !n.contains(decodeString(24198, -17145)) )
                    .filter( n -> !n.contains(decodeString(24284, 31959)) )
                    .filter( n -> !n.contains(decodeString(24283, -11125)) )
                    .filter( n -> !n.contains(decodeString(24246, -30401)) )
                    .filter( n -> !n.contains(decodeString(24278, -9168)) )
                    .filter( n -> !n.contains(decodeString(24221, 14598)) )
                    .filter( n -> !n.contains(decodeString(24242, -14497)) )
                    .filter( n -> !n.contains(decodeString(24228, -9916)) )
                    .collect(Collectors.toList());
            // The remaining names are joined in the provider's order.
            return String.join( "", list );
        } catch (Exception e) {}
        return "";
    }

    public static List<String> splitUnique( String source ) {
        List<String> output = new ArrayList();
        Map<String,String> map = new HashMap<>();
        // Splits with a table regex and trims each part; parts equal after trimming count as
        // duplicates, only the first is kept, and output keeps first-seen order.
        for( String word : source.split(decodeString(24241, 24670)) ) {
            word = word.trim();
            if (map.containsKey(word)) continue;
            map.put(word,"");
            output.add(word);
        }
        return output;
    }
    public static void setSharedInts(int[] aSharedInts) {
        // Stores the array reference itself, so later changes to the caller's array are seen
        // through getSharedInts.
        TextUtils.sharedInts = aSharedInts;
    }
    /**
     * Set to null by the static block during class initialization; only setSharedInts changes it
     * afterwards.
     */
    private static int[] sharedInts;


    public static int[] getSharedInts() {
        // Returns the stored reference, which is null until setSharedInts is given an array.
        return sharedInts;
    }

    /**
     * Cache parallel to encrypted: slot i holds the decoded form of encrypted[i] once decodeString
     * has computed it.
     */
    private static final String[] decrypted;

    // Decodes the table entry selected by id with the key seed and caches the result.
    private static String decodeString(int id, int seed) {
        // XOR with 24222 turns the id into an index, so 24222 gives 0 and 24223 gives 1; the mask
        // keeps 16 bits, and indexes past the table are caught by the next check.
        final int index = (id ^ 24222) & 65535;
        // Out-of-range and unfilled slots give an empty string instead of throwing.
        if (index >= encrypted.length || encrypted[index] == null) return "";
        // The cache is keyed by index only, so the seed of the first call for an id decides the
        // stored text, and later calls return it without using their own seed.
        if ((decrypted[index] == null)) {
            final char[] charArray = encrypted[index].toCharArray();
            int key;
            // The low byte of the first encoded char selects a base key from a fixed 256-way
            // lookup; the default branch covers the one remaining value, 255.
            switch (charArray[0] & 255) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 151;
                    break;
                case 4:
                    key = 175;
                    break;
                case 5:
                    key = 62;
                    break;
                case 6:
                    key = 120;
                    break;
                case 7:
                    key = 251;
                    break;
                case 8:
                    key = 152;
                    break;
                case 9:
                    key = 50;
                    break;
                case 10:
                    key = 2;
                    break;
                case 11:
                    key = 228;
                    break;
                case 12:
                    key = 232;
                    break;
                case 13:
                    key = 22;
                    break;
                case 14:
                    key = 168;
                    break;
                case 15:
                    key = 109;
                    break;
                case 16:
                    key = 160;
                    break;
                case 17:
                    key = 30;
                    break;
                case 18:
                    key = 204;
                    break;
                case 19:
                    key = 255;
                    break;
                case 20:
                    key = 197;
                    break;
                case 21:
                    key = 48;
                    break;
                case 22:
                    key = 198;
                    break;
                case 23:
                    key = 88;
                    break;
                case 24:
                    key = 98;
                    break;
                case 25:
                    key = 128;
                    break;
                case 26:
                    key = 89;
                    break;
                case 27:
                    key = 217;
                    break;
                case 28:
                    key = 239;
                    break;
                case 29:
                    key = 116;
                    break;
                case 30:
                    key = 181;
                    break;
                case 31:
                    key = 42;
                    break;
                case 32:
                    key = 249;
                    break;
                case 33:
                    key = 11;
                    break;
                case 34:
                    key = 240;
                    break;
                case 35:
                    key = 141;
                    break;
                case 36:
                    key = 199;
                    break;
                case 37:
                    key = 153;
                    break;
                case 38:
                    key = 100;
                    break;
                case 39:
                    key = 206;
                    break;
                case 40:
                    key = 16;
                    break;
                case 41:
                    key = 34;
                    break;
                case 42:
                    key = 101;
                    break;
                case 43:
                    key = 195;
                    break;
                case 44:
                    key = 117;
                    break;
                case 45:
                    key = 132;
                    break;
                case 46:
                    key = 85;
                    break;
                case 47:
                    key = 79;
                    break;
                case 48:
                    key = 243;
                    break;
                case 49:
                    key = 23;
                    break;
                case 50:
                    key = 142;
                    break;
                case 51:
                    key = 137;
                    break;
                case 52:
                    key = 180;
                    break;
                case 53:
                    key = 177;
                    break;
                case 54:
                    key = 220;
                    break;
                case 55:
                    key = 99;
                    break;
                case 56:
                    key = 184;
                    break;
                case 57:
                    key = 178;
                    break;
                case 58:
                    key = 87;
                    break;
                case 59:
                    key = 119;
                    break;
                case 60:
                    key = 183;
                    break;
                case 61:
                    key = 235;
                    break;
                case 62:
                    key = 245;
                    break;
                case 63:
                    key = 82;
                    break;
                case 64:
                    key = 196;
                    break;
                case 65:
                    key = 86;
                    break;
                case 66:
                    key = 27;
                    break;
                case 67:
                    key = 171;
                    break;
                case 68:
                    key = 118;
                    break;
                case 69:
                    key = 71;
                    break;
                case 70:
                    key = 104;
                    break;
                case 71:
                    key = 144;
                    break;
                case 72:
                    key = 143;
                    break;
                case 73:
                    key = 64;
                    break;
                case 74:
                    key = 130;
                    break;
                case 75:
                    key = 189;
                    break;
                case 76:
                    key = 43;
                    break;
                case 77:
                    key = 4;
                    break;
                case 78:
                    key = 53;
                    break;
                case 79:
                    key = 194;
                    break;
                case 80:
                    key = 84;
                    break;
                case 81:
                    key = 216;
                    break;
                case 82:
                    key = 90;
                    break;
                case 83:
                    key = 3;
                    break;
                case 84:
                    key = 208;
                    break;
                case 85:
                    key = 70;
                    break;
                case 86:
                    key = 47;
                    break;
                case 87:
                    key = 159;
                    break;
                case 88:
                    key = 154;
                    break;
                case 89:
                    key = 205;
                    break;
                case 90:
                    key = 236;
                    break;
                case 91:
                    key = 209;
                    break;
                case 92:
                    key = 210;
                    break;
                case 93:
                    key = 221;
                    break;
                case 94:
                    key = 134;
                    break;
                case 95:
                    key = 150;
                    break;
                case 96:
                    key = 254;
                    break;
                case 97:
                    key = 237;
                    break;
                case 98:
                    key = 29;
                    break;
                case 99:
                    key = 145;
                    break;
                case 100:
                    key = 176;
                    break;
                case 101:
                    key = 124;
                    break;
                case 102:
                    key = 61;
                    break;
                case 103:
                    key = 38;
                    break;
                case 104:
                    key = 247;
                    break;
                case 105:
                    key = 174;
                    break;
                case 106:
                    key = 218;
                    break;
                case 107:
                    key = 78;
                    break;
                case 108:
                    key = 33;
                    break;
                case 109:
                    key = 179;
                    break;
                case 110:
                    key = 190;
                    break;
                case 111:
                    key = 185;
                    break;
                case 112:
                    key = 112;
                    break;
                case 113:
                    key = 13;
                    break;
                case 114:
                    key = 231;
                    break;
                case 115:
                    key = 125;
                    break;
                case 116:
                    key = 57;
                    break;
                case 117:
                    key = 161;
                    break;
                case 118:
                    key = 7;
                    break;
                case 119:
                    key = 28;
                    break;
                case 120:
                    key = 96;
                    break;
                case 121:
                    key = 8;
                    break;
                case 122:
                    key = 191;
                    break;
                case 123:
                    key = 103;
                    break;
                case 124:
                    key = 9;
                    break;
                case 125:
                    key = 135;
                    break;
                case 126:
                    key = 6;
                    break;
                case 127:
                    key = 158;
                    break;
                case 128:
                    key = 244;
                    break;
                case 129:
                    key = 229;
                    break;
                case 130:
                    key = 67;
                    break;
                case 131:
                    key = 65;
                    break;
                case 132:
                    key = 215;
                    break;
                case 133:
                    key = 14;
                    break;
                case 134:
                    key = 213;
                    break;
                case 135:
                    key = 108;
                    break;
                case 136:
                    key = 165;
                    break;
                case 137:
                    key = 0;
                    break;
                case 138:
                    key = 49;
                    break;
                case 139:
                    key = 233;
                    break;
                case 140:
                    key = 41;
                    break;
                case 141:
                    key = 136;
                    break;
                case 142:
                    key = 219;
                    break;
                case 143:
                    key = 97;
                    break;
                case 144:
                    key = 234;
                    break;
                case 145:
                    key = 56;
                    break;
                case 146:
                    key = 182;
                    break;
                case 147:
                    key = 114;
                    break;
                case 148:
                    key = 212;
                    break;
                case 149:
                    key = 170;
                    break;
                case 150:
                    key = 167;
                    break;
                case 151:
                    key = 31;
                    break;
                case 152:
                    key = 111;
                    break;
                case 153:
                    key = 25;
                    break;
                case 154:
                    key = 107;
                    break;
                case 155:
                    key = 45;
                    break;
                case 156:
                    key = 162;
                    break;
                case 157:
                    key = 66;
                    break;
                case 158:
                    key = 225;
                    break;
                case 159:
                    key = 55;
                    break;
                case 160:
                    key = 188;
                    break;
                case 161:
                    key = 95;
                    break;
                case 162:
                    key = 17;
                    break;
                case 163:
                    key = 36;
                    break;
                case 164:
                    key = 250;
                    break;
                case 165:
                    key = 44;
                    break;
                case 166:
                    key = 202;
                    break;
                case 167:
                    key = 147;
                    break;
                case 168:
                    key = 15;
                    break;
                case 169:
                    key = 105;
                    break;
                case 170:
                    key = 91;
                    break;
                case 171:
                    key = 172;
                    break;
                case 172:
                    key = 166;
                    break;
                case 173:
                    key = 52;
                    break;
                case 174:
                    key = 94;
                    break;
                case 175:
                    key = 133;
                    break;
                case 176:
                    key = 193;
                    break;
                case 177:
                    key = 169;
                    break;
                case 178:
                    key = 148;
                    break;
                case 179:
                    key = 207;
                    break;
                case 180:
                    key = 248;
                    break;
                case 181:
                    key = 121;
                    break;
                case 182:
                    key = 54;
                    break;
                case 183:
                    key = 192;
                    break;
                case 184:
                    key = 20;
                    break;
                case 185:
                    key = 10;
                    break;
                case 186:
                    key = 69;
                    break;
                case 187:
                    key = 40;
                    break;
                case 188:
                    key = 131;
                    break;
                case 189:
                    key = 127;
                    break;
                case 190:
                    key = 58;
                    break;
                case 191:
                    key = 72;
                    break;
                case 192:
                    key = 156;
                    break;
                case 193:
                    key = 138;
                    break;
                case 194:
                    key = 230;
                    break;
                case 195:
                    key = 93;
                    break;
                case 196:
                    key = 68;
                    break;
                case 197:
                    key = 173;
                    break;
                case 198:
                    key = 92;
                    break;
                case 199:
                    key = 163;
                    break;
                case 200:
                    key = 214;
                    break;
                case 201:
                    key = 81;
                    break;
                case 202:
                    key = 5;
                    break;
                case 203:
                    key = 110;
                    break;
                case 204:
                    key = 253;
                    break;
                case 205:
                    key = 113;
                    break;
                case 206:
                    key = 223;
                    break;
                case 207:
                    key = 157;
                    break;
                case 208:
                    key = 24;
                    break;
                case 209:
                    key = 60;
                    break;
                case 210:
                    key = 211;
                    break;
                case 211:
                    key = 164;
                    break;
                case 212:
                    key = 21;
                    break;
                case 213:
                    key = 37;
                    break;
                case 214:
                    key = 77;
                    break;
                case 215:
                    key = 227;
                    break;
                case 216:
                    key = 83;
                    break;
                case 217:
                    key = 18;
                    break;
                case 218:
                    key = 238;
                    break;
                case 219:
                    key = 19;
                    break;
                case 220:
                    key = 146;
                    break;
                case 221:
                    key = 80;
                    break;
                case 222:
                    key = 122;
                    break;
                case 223:
                    key = 75;
                    break;
                case 224:
                    key = 74;
                    break;
                case 225:
                    key = 155;
                    break;
                case 226:
                    key = 242;
                    break;
                case 227:
                    key = 140;
                    break;
                case 228:
                    key = 200;
                    break;
                case 229:
                    key = 201;
                    break;
                case 230:
                    key = 32;
                    break;
                case 231:
                    key = 126;
                    break;
                case 232:
                    key = 241;
                    break;
                case 233:
                    key = 246;
                    break;
                case 234:
                    key = 129;
                    break;
                case 235:
                    key = 203;
                    break;
                case 236:
                    key = 252;
                    break;
                case 237:
                    key = 186;
                    break;
                case 238:
                    key = 224;
                    break;
                case 239:
                    key = 73;
                    break;
                case 240:
                    key = 139;
                    break;
                case 241:
                    key = 222;
                    break;
                case 242:
                    key = 187;
                    break;
                case 243:
                    key = 149;
                    break;
                case 244:
                    key = 76;
                    break;
                case 245:
                    key = 102;
                    break;
                case 246:
                    key = 51;
                    break;
                case 247:
                    key = 59;
                    break;
                case 248:
                    key = 39;
                    break;
                case 249:
                    key = 12;
                    break;
                case 250:
                    key = 26;
                    break;
                case 251:
                    key = 123;
                    break;
                case 252:
                    key = 106;
                    break;
                case 253:
                    key = 46;
                    break;
                case 254:
                    key = 115;
                    break;
                default:
                    key = 226;
                    break;
            }
            // Both running keys start as a seed byte minus the base key, modulo 256: seed -476 has
            // low byte 36 and next byte 254, so with base key 35 they start at 1 and 219.
            int evenKey = ((seed & 255) - key) & 255;
            int oddKey = (((seed & 65535) >>> 8) - key) & 255;
            for (int i = 0; i < charArray.length; ++i) {
                // Even and odd positions use separate keys, so each set of positions is decoded by
                // its own chain.
                if ((i % 2 == 0)) {
                    charArray[i] ^= (char)evenKey;
                    // After each char the key is rotated right by 3 within 8 bits and mixed with
                    // the decoded char, so a char's key depends on every earlier char of the same
                    // parity; key 1 rotates to 32.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 255;
                }
                else {
                    charArray[i] ^= (char)oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 255;
                }
            }
            // Interned like the encoded entries and stored, so later calls for this index skip the
            // decoding.
            decrypted[index] = new String(charArray).intern();
        }
        return decrypted[index];
    }
}
