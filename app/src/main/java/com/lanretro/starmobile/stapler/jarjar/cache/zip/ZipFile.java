package com.lanretro.starmobile.stapler.jarjar.cache.zip;

import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipException;

/** This class manages the contents of a ZIP file.
 *
 */
public final class ZipFile {

    /** UTF_8 character set. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /** .ZIP End Of Central Directory Signature. */
    static final long ENDSIG = 0x06054b50L;

    /** .ZIP Central Directory Entry Signature. */
    static final long CENSIG = 0x02014b50L;

    /** .ZIP Local File Header Signature. */
    static final long LOCSIG = 0x04034b50L;

    /** Mapping between zip entry names and their entries. */
    private HashMap entriesByName;

    /** The first format error found in the central directory. */
    ZipFormatException firstError = null;

    /** Zip index. */
    ZipIndex zipIndex = null;

    /** Path of the zip file. */
    final String path;

    /** Indicates if lookup operation is enabled. */
    private boolean lookupEnabled = true;

    /** Random file access. */
    private RandomAccessFile raf;

    /** File to delete upon close. */
    private File fileToDeleteOnClose;

    /** Checks if specific bounds are outside an array.
     * @param arrayLength length of the array
     * @param offset offset in the array
     * @param count length of the desired slice
     * @throws ZipException if the specific bounds are outside the array
     */
    public static void checkBounds(int arrayLength, int offset, int count)
            throws ZipException {
        // (offset | count) < 0 is true if either value is negative. Comparing arrayLength - offset
        // with count cannot overflow, whereas offset + count could: offset 10 plus count
        // Integer.MAX_VALUE wraps negative.
        if ((offset | count) < 0 || offset > arrayLength
                || arrayLength - offset < count) {
            throw new ZipException("ArrayIndexOutOfBoundsException: length="
                    + arrayLength + ";regionStart=" + offset +
                    ";regionLength=" + count);
        }
    }

    /** Opens a zip file for reading given the specified File object.
     * @param file the zip file
     * @throws IOException if an IOError occurs creating the ZIP file
     */
    private ZipFile(File file) throws IOException {
        path = file.getPath();
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(path);
        }

        fileToDeleteOnClose = null;
        raf = new RandomAccessFile(path, "r");

        // If parsing fails, the file is closed and raf cleared before rethrowing, so a failed
        // constructor leaves no open descriptor.
        try {
            readCentralDirectory();
        } catch (IOException e) {
            raf.close();
            raf = null;
            throw e;
        }
    }

    /** Opens a zip file for reading given the specified File object. The
     * {@code byte} parameter is ignored.
     * @param file the zip file
     * @param ignored a flag that has no affect
     * @throws IOException if an IOError occurs creating the ZIP file
     */
    public ZipFile(File file, byte ignored) throws IOException {
        this(file);
    }

    /** Seeks to the start of the Central Directory, and then reads all entries.
     * @throws IOException when failed to read all entries
     */
    private void readCentralDirectory() throws IOException {
        // ================ Scan for the End Of Central Directory =============
        // Scan back, looking for the End Of Central Directory field. If the zip
        // file doesn't have an overall comment (unrelated to any per-entry
        // comments), we'll hit the EOCD on the first try.
        long scanOffset = raf.length() - 22;
        // 22 bytes is the smallest End Of Central Directory record: a 4-byte signature plus 18
        // fixed bytes and no comment. Anything shorter cannot be an archive.
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: "
                    + raf.length());
        }

        // The file pointer is still at offset 0, so this reads the first four bytes. readInt is
        // big-endian and reverseBytes converts to the ZIP little-endian order. Files that do not
        // start with a local file header are rejected.
        int myint = Integer.reverseBytes(raf.readInt());

        if (myint != LOCSIG) {
            throw new ZipException("File is not a valid ZipFile for the " +
                    "wrong LOCSIG bytes: 0x" + Integer.toHexString(myint));
        }

        // The archive comment is at most 65535 bytes, so the backward scan stops that far before
        // the last possible record start. The limit is clamped to 0 for small files.
        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        while (true) {
            raf.seek(scanOffset);
            myint = Integer.reverseBytes(raf.readInt());

            if (myint == ENDSIG) {
                break;
            }

            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("EOCD not found; not a Zip archive?");
            }
        }
        // Read the fixed part of the End Of Central Directory after its
        // signature; the variable length "zip file comment" is not read.
        byte[] eocdrTmp = new byte[18];
        // After the signature readInt, the pointer sits right after the signature, so these 18
        // bytes are the fixed record fields.
        raf.readFully(eocdrTmp);
        ByteReader reader = ByteReaders.wrap(eocdrTmp, eocdrTmp.length,
                Endianness.LITTLE_ENDIAN);

        int diskNumber = reader.readShort() & 0xffff;
        int diskWithCentralDir = reader.readShort() & 0xffff;

        int numEntries = reader.readShort() & 0xffff;
        int totalNumEntries = reader.readShort() & 0xffff;
        reader.skipInt(); // size
        int centralDirOffset = reader.readInt();

        // Seek to the first CDE and read all entries.
        RandomAccessInputStream rafin = null;
        BufferedInputStream bin = null;
        // Only single-disk archives are accepted: both disk numbers must be 0 and the count on
        // this disk must equal the total.
        if (numEntries != totalNumEntries
                || diskNumber != 0 || diskWithCentralDir != 0) {
            throw new ZipException("spanned archives not supported");
        }
        // A capacity of 1.5 times numEntries stays under the default 0.75 load factor, so 100
        // entries get 150 slots and no rehash. LinkedHashMap keeps central directory order.
        entriesByName = new LinkedHashMap(numEntries / 2
                + numEntries);

        try {
            rafin = new RandomAccessInputStream(raf, centralDirOffset);
            bin = new BufferedInputStream(rafin, 4096);

            // Read the directory entries, and store them for later.
            byte[] entryBuf = new byte[46];
            for (int i = 0; i < numEntries; ++i) {
                CentralDirectoryEntry newEntry = new CentralDirectoryEntry(
                        entryBuf, bin);
                // Parsing continues past format errors, and only the first entry error is kept.
                if (firstError == null) {
                    firstError = newEntry.pendingError;
                }
                String entryName = newEntry.getName();
                // Entries with duplicate names are all kept in a list in directory order, and
                // getEntry returns the last one.
                if (entriesByName.containsKey(entryName)) {
                    List chain = (List) entriesByName.get(entryName);
                    chain.add(newEntry);
                } else {
                    List chain = new ArrayList();
                    chain.add(newEntry);
                    entriesByName.put(entryName, chain);
                }
            }
        } finally {
            // RandomAccessInputStream has no close of its own, so closing these wrappers leaves
            // raf open for later use.
            FileUtils.closeQuietly(bin);
            FileUtils.closeQuietly(rafin);
        }
    }

    /** Looks up the entry identified by the given name.
     * @param entryName entry name
     * @return the entry
     */
    public final CentralDirectoryEntry getEntry(String entryName) {
        // close sets raf to null, so any lookup after close throws.
        if (raf == null) {
            throw new IllegalStateException("Zip file closed");
        }

        CentralDirectoryEntry entry = null;

        if (lookupEnabled) {
            if (entryName == null) {
                throw new NullPointerException("entry name is null");
            }

            List list = (List) entriesByName.get(entryName);
            if (list == null) {
                entry = null;
            } else {
                entry = (CentralDirectoryEntry) list.get(list.size() - 1);
            }

            // The lookup falls back to the name with a trailing slash, so "dir" finds a directory
            // entry stored as "dir/".
            if (entry == null) {
                list = (List) entriesByName.get(entryName + "/");
                if (list == null) {
                    entry = null;
                } else {
                    entry = (CentralDirectoryEntry) list.get(list.size() - 1);
                }
            }
        }
        return entry;
    }

    /** Closes the ZIP file. This method is idempotent.
     * @throws IOException  if an IOError occurs closing the ZIP file
     */
    public final void close() throws IOException {
        // A local copy is taken so that a repeated close sees null and does nothing. The lock is
        // the same object RandomAccessInputStream.read locks, so close waits for a read in
        // progress.
        RandomAccessFile localRaf = raf;

        if (localRaf != null) { // Only close initialized instances
            synchronized (localRaf) {
                raf = null;
                localRaf.close();
            }
            if (fileToDeleteOnClose != null) {
                AccessController.doPrivileged(
                        new FileDeleteAction(this));
                fileToDeleteOnClose = null;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void finalize() throws IOException {
        try {
            // close is idempotent, so finalizing an already closed instance does nothing extra.
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable error) {
                throw new AssertionError(error);
            }
        }
    }

}
