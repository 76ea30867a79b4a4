/*
 * Locates the APK Signing Block of an APK file and turns its ID-value pairs into a map from
 * integer ID to text. readEntriesFromFile opens the file, findSigningBlock walks back from the end
 * of central directory record to the 24-byte footer just before the central directory and reads
 * the whole block, and parseIdValuePairs slices that block into one little-endian ByteBuffer per
 * pair. The lower two methods report problems as IOException, BlockFormatException,
 * IllegalArgumentException or a null result. readEntriesFromFile catches all of them and returns
 * whatever it has collected.
 */
package app.device;

import android.text.TextUtils;

import com.volcengine.mobsecBiz.matrix.MatrixBridge;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ApkSigningBlockReader {
    /**
     * Returns null only for a null or empty path. Otherwise it returns a map, possibly empty, of
     * every pair except the v2 signature block, with each value decoded as a String in the
     * platform default charset. For a block holding pairs 1896449818 (skipped) and 42 with the
     * bytes of abc, the result is {42=abc}.
     */
    public static HashMap readEntriesFromFile(String path) {
        RandomAccessFile randomAccessFile;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        HashMap hashMap = new HashMap();
        try {
            // The access mode string comes from MatrixBridge.invoke; the code below only reads
            // from the file.
            String mode = (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]);
            randomAccessFile = new RandomAccessFile(path, mode);
            try {
                // findSigningBlock leaves the channel position wherever its last read ended. A
                // null result makes getFirst throw, which sends control to the catch below and
                // returns the still-empty map.
                Pair signingBlock = findSigningBlock(randomAccessFile.getChannel());
                // Each value is a slice that shares the block's backing array, so the copy below
                // reads straight from that array.
                Map idValuePairs = parseIdValuePairs((ByteBuffer) signingBlock.getFirst());
                for (Map.Entry entry : (Set<Map.Entry>) idValuePairs.entrySet()) {
                    // 1896449818 is the id of the APK Signature Scheme v2 block, which is skipped
                    if (!(entry == null || entry.getKey() == null || ((Integer) entry.getKey()).intValue() == 1896449818)) {
                        // A failure decoding one entry skips only that entry, and the loop goes on
                        // with the rest.
                        try {
                            ByteBuffer byteBuffer = (ByteBuffer) entry.getValue();
                            // array() works because every value is a slice of a heap buffer from
                            // ByteBuffer.allocate. arrayOffset() gives the slice start inside the
                            // shared array, so the copied range is exactly the value bytes from
                            // position to limit.
                            String text = new String(Arrays.copyOfRange(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.arrayOffset() + byteBuffer.limit()));
                            hashMap.put((Integer) entry.getKey(), text);
                        } catch (Throwable unused) {
                        }
                    }
                }
                // Close errors are ignored so the collected map is still returned.
                try {
                    randomAccessFile.close();
                } catch (Throwable unused2) {
                }
            } catch (Throwable unused3) {
                // Any failure while locating or parsing the block lands here, with the map in
                // whatever state it reached. An exception from this close is caught by the outer
                // handler, which also returns the map.
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                return hashMap;
            }
        } catch (Throwable unused4) {
        }
        return hashMap;
    }

    /**
     * Expects a whole little-endian signing block: an 8-byte size, then the pairs, then a 24-byte
     * footer made of an 8-byte size and a 16-byte magic. Any other byte order gives
     * IllegalArgumentException. Pairs come back in file order; a repeated ID keeps its first slot
     * in iteration order but takes the later value. The caller's position and limit are restored
     * on return and on any exception.
     */
    public static LinkedHashMap parseIdValuePairs(ByteBuffer byteBuffer) throws BlockFormatException {
        if (byteBuffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
        }
        // This is the end of the pair area, found by subtracting the footer from the capacity. A
        // 100-byte block gives 76, so pairs occupy bytes 8 to 75. Blocks under 32 bytes leave
        // fewer than 8 bytes here and are rejected.
        int capacity = byteBuffer.capacity() - 24;
        if (capacity >= 8) {
            byteBuffer.capacity();
            if (capacity <= byteBuffer.capacity()) {
                // Saved so the finally block can put the caller's view back.
                int limit = byteBuffer.limit();
                int position = byteBuffer.position();
                try {
                    ((Buffer) byteBuffer).position(0);
                    ((Buffer) byteBuffer).limit(capacity);
                    ((Buffer) byteBuffer).position(8);
                    // The slice starts at byte 8, past the leading size field, and ends at the
                    // footer. slice() does not carry over byte order, hence the explicit order
                    // call.
                    ByteBuffer slice = byteBuffer.slice();
                    slice.order(byteBuffer.order());
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    while (slice.hasRemaining()) {
                        if (slice.remaining() >= 8) {
                            // Each pair begins with an 8-byte length that covers the 4-byte ID
                            // plus the value. A length under 4 or beyond int range is rejected as
                            // malformed, and so is a tail shorter than 8 bytes.
                            long pairLength = slice.getLong();
                            if (pairLength >= 4 && pairLength <= 2147483647L) {
                                int length = (int) pairLength;
                                // Where the next pair starts, measured from just after the length
                                // field. Length 10 read at slice position 0 leaves position 8,
                                // giving 18: the ID sits at 8..11 and the value at 12..17.
                                int nextPosition = slice.position() + length;
                                if (length > slice.remaining()) {
                                    throw new BlockFormatException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                                }
                                Integer id = Integer.valueOf(slice.getInt());
                                // The value is whatever follows the ID; a length of 10 leaves 6
                                // bytes.
                                int valueLength = length - 4;
                                if (valueLength >= 0) {
                                    int sliceLimit = slice.limit();
                                    int valueStart = slice.position();
                                    int valueEnd = valueStart + valueLength;
                                    // Rejects a value end that overflows int or runs past the
                                    // slice limit.
                                    if (valueEnd < valueStart || valueEnd > sliceLimit) {
                                        throw new BufferUnderflowException();
                                    }
                                    ((Buffer) slice).limit(valueEnd);
                                    try {
                                        // With the limit set to valueEnd for the moment, slice()
                                        // yields a buffer of exactly the value bytes, sharing the
                                        // block's storage. The limit is then put back so the loop
                                        // can continue.
                                        ByteBuffer value = slice.slice();
                                        value.order(slice.order());
                                        ((Buffer) slice).position(valueEnd);
                                        ((Buffer) slice).limit(sliceLimit);
                                        linkedHashMap.put(id, value);
                                        ((Buffer) slice).position(nextPosition);
                                    } catch (Throwable th) {
                                        ((Buffer) slice).limit(sliceLimit);
                                        throw th;
                                    }
                                } else {
                                    throw new IllegalArgumentException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                                }
                            } else {
                                throw new BlockFormatException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                            }
                        } else {
                            throw new BlockFormatException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                        }
                    }
                    return linkedHashMap;
                } finally {
                    ((Buffer) byteBuffer).position(0);
                    ((Buffer) byteBuffer).limit(limit);
                    ((Buffer) byteBuffer).position(position);
                }
            } else {
                throw new IllegalArgumentException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
            }
        } else {
            throw new IllegalArgumentException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
        }
    }

    /**
     * Returns the block, from its leading size field through the magic, paired with its file
     * offset. Returns null when the footer magic, size bounds, offset or leading size do not check
     * out. Throws IOException when the file is under 22 bytes or no end of central directory
     * record is found, and BlockFormatException when the central directory offset is below 32.
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(FileChannel fileChannel) throws IOException, BlockFormatException {
        long size = fileChannel.size();
        if (size >= 22) {
            // 22 is the size of an end of central directory record with no comment, and a comment
            // holds at most 65535 bytes. The scan tries every comment length from 0 up to that
            // bound or to what the file size allows; a 1000-byte file is tried for lengths 0
            // through 978.
            long maxOffset = size - 22;
            long min = Math.min(maxOffset, 65535);
            long commentLength = 0;
            while (commentLength <= min) {
                // Candidate start of the record for this comment length; the first candidate is
                // the file end minus 22.
                long eocdOffset = maxOffset - commentLength;
                ByteBuffer signature = ByteBuffer.allocate(4);
                fileChannel.position(eocdOffset);
                fileChannel.read(signature);
                ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
                signature.order(byteOrder);
                // end of central directory record signature
                if (!(signature.getInt(0) != 101010256)) {
                    // A signature match alone could come from comment bytes. The candidate is
                    // accepted only when its 2-byte comment length field at offset 20 equals the
                    // number of bytes after the record.
                    ByteBuffer commentLengthBuffer = ByteBuffer.allocate(2);
                    fileChannel.position(20 + eocdOffset);
                    fileChannel.read(commentLengthBuffer);
                    commentLengthBuffer.order(byteOrder);
                    if (((long) commentLengthBuffer.getShort(0)) == commentLength) {
                        ByteBuffer offsetBuffer = ByteBuffer.allocate(4);
                        offsetBuffer.order(byteOrder);
                        // File size minus comment length minus 6 is offset 16 of the record, where
                        // the 4-byte start offset of the central directory is stored.
                        fileChannel.position((fileChannel.size() - commentLength) - 6);
                        fileChannel.read(offsetBuffer);
                        int centralDirOffset = offsetBuffer.getInt(0);
                        // 32 leaves room for at least the 24-byte footer plus the 8-byte leading
                        // size field before the central directory.
                        if (((long) centralDirOffset) >= 32) {
                            // The footer fills the 24 bytes immediately before the central
                            // directory: an 8-byte block size at 0 and the 16-byte magic at 8.
                            fileChannel.position(((long) centralDirOffset) - 24);
                            ByteBuffer footer = ByteBuffer.allocate(24);
                            fileChannel.read(footer);
                            footer.order(byteOrder);
                            // "APK Sig Block 42" magic
                            if (footer.getLong(8) == 2334950737559900225L && footer.getLong(16) == 3617552046287187010L) {
                                long blockSize = footer.getLong(0);
                                // The size field counts everything after itself, so it must at
                                // least cover the footer. The upper bound keeps 8 + size within
                                // int for the allocation.
                                if (blockSize >= ((long) footer.capacity()) && blockSize <= 2147483639) {
                                    // Adding the 8-byte leading size field gives the full block.
                                    // With the central directory at 5000 and a size of 992, the
                                    // block spans 1000 bytes starting at offset 4000.
                                    int totalSize = (int) (8 + blockSize);
                                    long blockOffset = ((long) centralDirOffset) - ((long) totalSize);
                                    if (blockOffset < 0) {
                                        return null;
                                    }
                                    fileChannel.position(blockOffset);
                                    ByteBuffer block = ByteBuffer.allocate(totalSize);
                                    fileChannel.read(block);
                                    block.order(byteOrder);
                                    // The size is stored both at the start and in the footer; if
                                    // the two copies differ, the bytes are not taken as a block.
                                    if (block.getLong(0) == blockSize) {
                                        return Pair.of(block, Long.valueOf(blockOffset));
                                    }
                                    return null;
                                }
                                return null;
                            }
                            return null;
                        }
                        throw new BlockFormatException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                    }
                }
                // No valid record for this comment length, so the scan moves one byte further
                // back.
                commentLength++;
            }
            // Reached only when no candidate passed both the signature and the comment length
            // checks.
            throw new IOException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
        }
        throw new IOException((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
    }

    /**
     * Immutable pair. The private constructor takes a ByteBuffer and a Long and casts them to the
     * type parameters, so of() with those types is the only way to create one.
     */
    static final class Pair<A, B> {
        private final A first;
        private final B second;

        private Pair(ByteBuffer first, Long second) {
            this.first = (A) first;
            this.second = (B) second;
        }

        public static Pair of(ByteBuffer byteBuffer, Long offset) {
            return new Pair<>(byteBuffer, offset);
        }

        public final A getFirst() {
            return this.first;
        }

        /**
         * Two pairs are equal when each member is equal by equals or both members are null.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || Pair.class != obj.getClass()) {
                return false;
            }
            Pair other = (Pair) obj;
            A a = this.first;
            if (a == null) {
                if (other.first != null) {
                    return false;
                }
            } else if (!a.equals(other.first)) {
                return false;
            }
            B b = this.second;
            if (b == null) {
                if (other.second != null) {
                    return false;
                }
            } else if (!b.equals(other.second)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            A a = this.first;
            int i = 0;
            // Computes (hash(first) + 31) * 31 + hash(second), counting null as 0; two null
            // members give 961.
            int hashCode = ((a == null ? 0 : a.hashCode()) + 31) * 31;
            B b = this.second;
            if (b != null) {
                i = b.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Checked exception the parsing methods throw for a malformed pair length or a central
     * directory offset that is too small.
     */
    public static final class BlockFormatException extends Exception {
        public BlockFormatException(String message) {
            super(message);
        }
    }
}
