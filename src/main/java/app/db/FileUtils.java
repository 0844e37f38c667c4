/*
 * Wraps java.io.File and java.nio.file.Files so that each helper returns false, an empty value or
 * null on failure, and the write and rename helpers create missing parent folders first.
 */
package app.db;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** File helpers that report failure by their result instead of throwing. */
public class FileUtils {

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static boolean makeDirectories(String path) {
        File dir = new File(path);
        // mkdirs is false for a folder that already exists, so the isDirectory check makes that
        // case a success too.
        return dir.mkdirs() || dir.isDirectory();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            // The mkdirs result is ignored; a failure here shows up as renameTo returning false.
            target.getParentFile().mkdirs();
        }
        return new File(from).renameTo(target);
    }

    // The whole file as text, or "" when it can't be read.
    public static String readFile(String path) {
        try {
            // An empty file and an unreadable one both give an empty string.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // The file's lines, or none when it can't be read.
    public static String[] readLines(String path, String charset) {
        try {
            // An empty charset name means UTF-8; an unknown name throws and ends in the empty
            // result.
            Charset cs = TextUtils.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
            return Files.readAllLines(new File(path).toPath(), cs).toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    public static boolean writeFile(String path, String content) {
        // The empty charset selects UTF-8.
        return writeFile(path, content, "");
    }

    public static boolean writeFile(String path, String content, String charset) {
        try {
            Charset cs = TextUtils.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Files.write creates the file or truncates an existing one before writing.
            Files.write(file.toPath(), content.getBytes(cs));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Paths of all files below the folder, sorted; null when it is not a folder.
    public static String[] listFilesRecursive(String path) {
        if (!isDirectory(path)) {
            return null;
        }
        try (Stream<Path> files = Files.walk(new File(path).toPath())) {
            // Only regular files are kept, sorted as plain strings, so data/a/z.txt comes before
            // data/b/a.txt; an empty folder gives an empty array, not null.
            List<String> list = files.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
            return list.toArray(new String[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
