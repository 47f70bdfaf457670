package com.lanretro.starmobile.stapler.jarjar.cache.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** An input stream reading a random access file from a given position.
 * 
 */
final class RandomAccessInputStream extends InputStream {
    /** Random access file. */
    RandomAccessFile file;
    /** Current position in the input. */
    long position;
    
    /** Total length of the random access file. */
    long length;

    /** Constructor.
     * @param file the random access file
     * @param initialPosition initial position
     * @throws IOException when failed to access the file
     */
    public RandomAccessInputStream(RandomAccessFile file, long initialPosition)
            throws IOException {
        this.file = file;
        position = initialPosition;
        // The length is captured once here, so bytes appended to the file later are never read.
        length = file.length();
    }

    /** Checks if there are still available read bytes.
     * @return number of available bytes
     */
    @Override
    public final int available() {
        // This reports only 1 or 0, meaning whether any byte remains, not the real count.
        return position < length ? 1 : 0;
    }

    /** Gets a single byte.
     * @return the byte
     */
    @Override
    public final int read() throws IOException {
        byte[] buffer = new byte[1];
        // The mask maps the byte into 0..255, so a 0xFF byte is not mistaken for the -1
        // end-of-stream value.
        return read(buffer, 0, 1) == 1 ? buffer[0] & 0xff : -1;
    }

    /** Reads up to len input bytes into a byte array.
     * @param buffer buffer to write to
     * @param byteOffset offset in the buffer to begin writing
     * @param byteCount number of bytes to write to buffer (max)
     * @return -1 if end is reached or the number of bytes were successfully read.
     */
    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Streams over the same RandomAccessFile share one file pointer, so each read seeks to its
        // own position while holding the file lock.
        synchronized (file) {
            file.seek(position);

            // The request is clamped to the bytes left: with length 100, position 90 and a request
            // of 4096, it reads 10. The cast cannot overflow because the difference is below an
            // int byteCount.
            if (byteCount > length - position) {
                byteCount = (int) (length - position);
            }

            ZipFile.checkBounds(buffer.length, byteOffset, byteCount);
            int count = file.read(buffer, byteOffset, byteCount);

            if (count > 0) {
                position += count;
            } else {
                count = -1;
            }
            return count;
        }
    }

    /** Skips over and discards n input bytes.
     * @param byteCount number of bytes to skip
     * @return number of bytes successfully skipped
     */
    @Override
    public final long skip(long byteCount) {
        // Skipping only moves the position, clamped to the end, without touching the file.
        if (byteCount > length - position) {
            byteCount = length - position;
        }

        position += byteCount;
        return byteCount;
    }
}
