/*
 * Checks ChunkedHasher's buffering through a Recorder subclass that copies every chunk and the
 * final remainder. Input is gathered into a buffer and passed to processChunk in fixed-size
 * chunks. The leftover tail goes once to processRemaining, and hash returns makeHash. Multi-byte
 * primitives are written little-endian, and the caller's buffer keeps its own byte order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.hash.HashCode;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChunkedHasherTest {
    /** Records each chunk it is handed and the remainder. */
    static class Recorder extends ChunkedHasher {
        /**
         * Holds all chunk bytes in the order they were handed over, so tests can compare them with
         * the input.
         */
        final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        int chunkCount;
        int remainderCalls;
        byte[] remainder = new byte[0];

        Recorder(int chunkSize, int bufferSize) {
            super(chunkSize, bufferSize);
        }

        @Override
        public void processChunk(ByteBuffer buf) {
            // Reads exactly chunkSize bytes from the current position; chunkSize comes from the
            // superclass.
            for (int i = 0; i < chunkSize; i++) chunks.write(buf.get());
            chunkCount++;
        }

        @Override
        public void processRemaining(ByteBuffer buf) {
            remainderCalls++;
            remainder = new byte[buf.remaining()];
            // duplicate reads the bytes without moving buf's position.
            buf.duplicate().get(remainder);
        }

        @Override
        public HashCode makeHash() {
            // The chunk count serves as the hash, so a test can read how many chunks were
            // processed.
            return HashCode.fromInt(chunkCount);
        }
    }

    private static byte[] range(int from, int to) {
        byte[] bytes = new byte[to - from];
        for (int i = from; i < to; i++) bytes[i - from] = (byte) i;
        return bytes;
    }

    @Test
    public void wholeChunksInOrderThenTheRemainderOnce() {
        Recorder hasher = new Recorder(4, 8);
        hasher.putBytes(range(0, 3), 0, 3);
        // Longer than the free buffer: fills the buffer, hashes whole chunks from the input, keeps the tail.
        hasher.putBytes(range(3, 22), 0, 19);

        // Chunk size 4 and buffer 8 with 22 bytes in total: 20 bytes go out as 5 chunks, and bytes
        // 20 and 21 remain.
        assertEquals(HashCode.fromInt(5), hasher.hash());
        assertArrayEquals(range(0, 20), hasher.chunks.toByteArray());
        assertEquals(1, hasher.remainderCalls);
        assertArrayEquals(range(20, 22), hasher.remainder);
    }

    @Test
    public void primitivesAreLittleEndianAndCallerOrderIsRestored() {
        Recorder hasher = new Recorder(4, 4);
        hasher.putInt(0x01020304);
        hasher.putChar((char) 0x0506);
        ByteBuffer big = ByteBuffer.wrap(new byte[]{7, 8, 9}).order(ByteOrder.BIG_ENDIAN);
        hasher.putBytes(big);
        hasher.putLong(0x1112131415161718L);
        hasher.hash();

        // putBytes must leave the caller's buffer in its original order, not little-endian.
        assertEquals(ByteOrder.BIG_ENDIAN, big.order());
        // The int gives 4 bytes reversed, the char 2 reversed, the buffer its 3 bytes as they are,
        // and the long 8 reversed. That is 17 bytes, so 4 chunks of 4 leave 0x11, the long's top
        // byte.
        assertArrayEquals(new byte[]{4, 3, 2, 1, 6, 5, 7, 8, 9, 0x18, 0x17, 0x16, 0x15, 0x14, 0x13, 0x12},
                hasher.chunks.toByteArray());
        assertArrayEquals(new byte[]{0x11}, hasher.remainder);
    }

    @Test
    public void noRemainderCallWhenInputEndsOnAChunk() {
        Recorder hasher = new Recorder(4, 8);
        hasher.putBytes(range(0, 8), 0, 8);
        hasher.hash();
        // 8 bytes fill exactly two chunks, so processRemaining is never reached.
        assertEquals(0, hasher.remainderCalls);
        assertEquals(2, hasher.chunkCount);
    }

    @Test
    public void bufferSizeMustBeAMultipleOfTheChunkSize() {
        new Recorder(8, 16);
        // 16 is a multiple of 8 but not of 6, so only the second constructor throws.
        assertThrows(IllegalArgumentException.class, () -> new Recorder(6, 16));
    }
}
