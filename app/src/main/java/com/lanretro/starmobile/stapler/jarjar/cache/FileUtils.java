package com.lanretro.starmobile.stapler.jarjar.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** This class manages all file based functions.
 *
 */
public final class FileUtils {

    /** Gets a string with all characters in lower case.
     * @param string the source string
     * @return the string with all characters in lower case
     */
    public static String toLower(String string) {
        // Locale.ENGLISH makes the result the same on every device locale, so "I" always becomes
        // "i" and never a dotless i, as it would under a Turkish locale.
        return string.toLowerCase(Locale.ENGLISH);
    }

    /** Gets a string with all characters in upper case.
     * @param string the source string
     * @return the string with all characters in upper case
     */
    public static String toUpper(String string) {
        return string.toUpperCase(Locale.ENGLISH);
    }

    /** Gets a behavior or threat name for display: surrounding blanks removed.
     * @param name the name
     * @return the trimmed name (null if name is null)
     */
    public static String formatName(String name) {
        return name == null ? null : name.trim();
    }

    /** Characters used by hex method. */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Convert an array of bytes into a string hex values.
     * @param bytes the source array of bytes
     * @return the converted string of hex values (null if bytes is null)
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Each byte is split into two nibbles; the high one is shifted unsigned. For example, byte
        // 0xAB (-85) gives 'a' then 'b', so the output is always twice the input length.
        int mask = 0xf0;

        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b & mask) >>> 4]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /** Close a Closeable object quietly.
     * @param closeable a Closeable object
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // ignored
                String error = "Failed to close " + closeable.toString()
                    + ": " + ignored.getMessage();
            }
        }
    }

    /** Deletes a file or directory.
     * @param file the file to delete
     * @throws IOException if failed to delete the file
     */
    public static void deleteRecursively(File file) throws IOException {
        // A null or missing file does nothing. Children are deleted before their directory,
        // because a non-empty directory cannot be deleted.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            // A failed delete counts as an error only if the file is still there. If it vanished
            // in the meantime, that is not a failure.
            if (!file.delete()) {
                if (file.exists()) {
                    throw new IOException("failed to delete file: "
                            + file.getAbsolutePath());
                }
            }
        }
    }

    /** Deletes a folder with everything in it; a failure is only logged.
     * @param path the folder path
     */
    public static void deleteFolder(String path) {
        try {
            deleteRecursively(new File(path));
        } catch (IOException e) {
            String error = "Failed to delete " + path + ": " + e.getMessage();
        }
    }

    /** Copies a local source file to the specific destination file.
     * @param src source file
     * @param dest destination file
     * @throws IOException if failed to copy
     */
    public static void copyFile(File src, File dest) throws IOException {
        // createNewFile returns false when dest already exists. An existing regular file is
        // accepted and overwritten, but a directory at that path is rejected.
        if (!dest.createNewFile()) {
            if (!dest.isFile()) {
                throw new IOException("failed to create file: " + dest.getAbsolutePath());
            }
        }

        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            copy(fis, fos);
        } finally {
            // Both streams are closed even if copy throws, and errors while closing are ignored.
            closeQuietly(fos);
            closeQuietly(fis);
        }
    }

    /** Copies all bytes from an {@code InputStream} to an {@code OutputStream}.
     * @param from the input stream to read from
     * @param to the output stream to write to
     * @throws IOException  if an I/O error occurs
     */
    public static void copy(InputStream from, OutputStream to)
            throws IOException {
        int length = 8196;
        byte[] b = new byte[length];
        int bytesReadThisTime;
        // Only the count actually read is written, since read may fill less than the buffer.
        // Neither stream is closed here.
        while ((bytesReadThisTime = from.read(b)) != -1) {
            to.write(b, 0, bytesReadThisTime);
        }
        to.flush();
    }
}
