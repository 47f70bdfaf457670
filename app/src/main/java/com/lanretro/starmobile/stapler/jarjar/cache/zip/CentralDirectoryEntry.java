package com.lanretro.starmobile.stapler.jarjar.cache.zip;

import android.os.Build;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/** The Directory Entry describes one element in the ZIP archive.
 * 
 */
public final class CentralDirectoryEntry implements Cloneable {

    /** Name of this entry. */
    String name;
    
    /** Size of the data after compression. */
    long compressedSize = -1;
    
    /** Cyclic Redundancy Check (CRC). */
    long crc = -1;
    
    /** Size of the uncompressed data. */
    long size = -1;
    
    /** Method used to compress. */
    int compressionMethod = -1;
    
    /** Time of last modification. */
    int modificationTime = -1;
    
    /** Date of last modification. */
    int modificationDate = -1;
    
    /** Length of the name held in the central directory. */
    int nameLength = -1;
    
    /** Offset of this entry in the file. */
    long localHeaderOffset = -1;
    
    /** The first parsed error. */
    ZipFormatException pendingError = null;
    
    /** The variable length extra data. */
    byte[] extra;

    
    /** Create a new Central Directory Entry by reading part of the central
     * directory.
     * @param buf byte array
     * @param in InputStream
     * @throws IOException when it fails to create the entry.
     */
    CentralDirectoryEntry(byte[] buf, InputStream in) throws IOException {
        // read in one CDE (Central Directory Entry)
        readFully(in, buf, 0, buf.length);
        // buf's length sets how many fixed header bytes are read for every entry. Fields are read
        // little-endian, as the ZIP format stores them.
        ByteReader reader = ByteReaders.wrap(buf, buf.length,
                Endianness.LITTLE_ENDIAN);

        // Check signature
        long sig = reader.readInt();
        if (sig != ZipFile.CENSIG) {
            throw new ZipException("Central Directory Entry not found");
        }

        // fetch entries in this CDE, starting at the compression method field
        reader.skip(10);
        compressionMethod = reader.readShort();
        modificationTime = reader.readShort();
        modificationDate = reader.readShort();
        // Unsigned 32-bit fields are widened to long with a mask, so 0xFFFFFFFF becomes 4294967295
        // instead of -1.
        crc = reader.readInt() & 0xFFFFFFFFL;
        compressedSize = reader.readInt() & 0xFFFFFFFFL;
        size = reader.readInt() & 0xFFFFFFFFL;

        // The name length is masked to the range 0..65535. The extra and comment lengths stay
        // signed shorts, so values above 32767 come out negative and are recorded as pendingError
        // instead of read.
        nameLength = reader.readShort() & 0xffff;
        short extraLength = reader.readShort();
        short commentByteCount = reader.readShort();

        // the local header offset field is at byte 42 of the entry
        reader.skip(42);
        localHeaderOffset = reader.readInt() & 0xFFFFFFFFL;

        byte[] nameBytes = new byte[nameLength];
        readFully(in, nameBytes, 0, nameBytes.length);

        // The String constructor that takes a Charset arrived in API level 9, so older releases
        // use the constructor that takes a charset name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            name = new String(nameBytes, 0, nameBytes.length, "UTF-8");
        } else {
            name = new String(nameBytes, 0, nameBytes.length, ZipFile.UTF_8);
        }

        // Only the first format problem is kept, and it is not thrown here; ZipFile copies it into
        // firstError.
        if (commentByteCount > 0) {
            // read and skip the comment
            byte[] commentBytes = new byte[commentByteCount];
            readFully(in, commentBytes, 0, commentByteCount);
        } else if (commentByteCount < 0 && pendingError == null) {
            pendingError = new ZipFormatException("In entry " + name
                    + ", negative comment length: " + commentByteCount);
        }

        if (extraLength > 0) {
            extra = new byte[extraLength];
            readFully(in, extra, 0, extraLength);
        } else if (extraLength < 0 && pendingError == null) {
            pendingError = new ZipFormatException("In entry " + name
                    + ", negative extra length: " + extraLength);
        }
    }

    /** Reads the requested number of bytes from the given stream into the given
     * buffer.
     * @param in InputStream to read from
     * @param dst result buffer
     * @param offset start offset
     * @param byteCount number of bytes to read
     * @throws IOException if it reached the end of the stream and still did not
     *            read the number of bytes
     */
    private static void readFully(InputStream in, byte[] dst, int offset,
            int byteCount) throws IOException {
        // A zero count returns before the null checks, so a null stream is accepted when there is
        // nothing to read.
        if (byteCount == 0) {
            return;
        }
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        if (dst == null) {
            throw new NullPointerException("dst == null");
        }

        ZipFile.checkBounds(dst.length, 0, byteCount);

        // The loop repeats because read may return fewer bytes than requested. Reaching end of
        // stream before byteCount bytes throws EOFException.
        do {
            int bytesRead = in.read(dst, offset, byteCount);
            if (bytesRead < 0) {
                throw new EOFException();
            }
            offset += bytesRead;
            byteCount -= bytesRead;
        } while (byteCount > 0);
    }

    /** Gets the entry name.
     * @return entry name
     */
    public final String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public final Object clone() {
        try {
            CentralDirectoryEntry result = (CentralDirectoryEntry) super.clone();
            // The extra array is copied so that the clone and the original never share mutable
            // bytes.
            result.extra = (extra != null) ? extra.clone() : null;
            return result;
        } catch (CloneNotSupportedException cns) {
            throw new AssertionError(cns);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        // The hash depends only on the name, which must be non-null.
        return name.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return name;
    }
}
