/*
 * Base for hash functions that consume input in fixed-size chunks. Bytes and primitives collect in
 * a little-endian buffer; whenever fewer than 8 bytes of space remain, every full chunk goes to
 * processChunk and the leftover bytes are compacted to the front. hash() drains the last full
 * chunks, passes any shorter tail to processRemaining, and then asks the subclass for the result
 * through makeHash. processChunk must advance the buffer it is given by one chunk, or the drain
 * loops never end.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ChunkedHasher extends BaseHasher {
    public final ByteBuffer buffer;
    public final int bufferSize;
    public final int chunkSize;

    public ChunkedHasher(int chunkSize) {
        this(chunkSize, chunkSize);
    }

    public ChunkedHasher(int chunkSize, int bufferSize) {
        // bufferSize must be a whole number of chunks: 16 with a chunk of 4 passes, but 10 with a
        // chunk of 4 fails.
        Preconditions.checkArgument(bufferSize % chunkSize == 0);
        // The 7 extra bytes of capacity, together with flushIfFull draining whenever fewer than 8
        // bytes remain, leave room for the next putLong.
        this.buffer = ByteBuffer.allocate(bufferSize + 7).order(ByteOrder.LITTLE_ENDIAN);
        this.bufferSize = bufferSize;
        this.chunkSize = chunkSize;
    }

    public abstract void processChunk(ByteBuffer buf);

    public abstract void processRemaining(ByteBuffer buf);

    @Override
    public final HashSink putBytes(ByteBuffer readBuffer) {
        // The caller's byte order is restored in finally, so switching to little-endian here never
        // changes the caller's buffer, even if hashing throws.
        ByteOrder byteOrder = readBuffer.order();
        try {
            readBuffer.order(ByteOrder.LITTLE_ENDIAN);
            return putBufferData(readBuffer);
        } finally {
            readBuffer.order(byteOrder);
        }
    }

    @Override
    public final HashSink putBytes(byte[] incoming, int off, int len) {
        return putBufferData(ByteBuffer.wrap(incoming, off, len).order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override
    public final HashCode hash() {
        flushBuffer();
        BufferCompat.flip(this.buffer);
        if (this.buffer.remaining() > 0) {
            processRemaining(this.buffer);
            BufferCompat.position(this.buffer, this.buffer.limit());
        }
        return makeHash();
    }

    public abstract HashCode makeHash();

    @Override
    public final HashSink putChar(char c) {
        this.buffer.putChar(c);
        flushIfFull();
        return this;
    }

    @Override
    public final HashSink putInt(int i) {
        this.buffer.putInt(i);
        flushIfFull();
        return this;
    }

    @Override
    public final HashSink putLong(long l) {
        this.buffer.putLong(l);
        flushIfFull();
        return this;
    }

    public final void flushBuffer() {
        BufferCompat.flip(this.buffer);
        while (this.buffer.remaining() >= this.chunkSize) {
            processChunk(this.buffer);
        }
        this.buffer.compact();
    }

    public final void flushIfFull() {
        if (this.buffer.remaining() < 8) {
            flushBuffer();
        }
    }

    public final HashSink putBufferData(ByteBuffer readBuffer) {
        if (readBuffer.remaining() <= this.buffer.remaining()) {
            this.buffer.put(readBuffer);
            flushIfFull();
            return this;
        }
        // Larger input first fills the buffer to exactly bufferSize bytes, which is whole chunks,
        // so flushBuffer empties it. Full chunks are then read straight from the input, and only
        // the short tail is copied. With chunk 8, bufferSize 8, position 3 and 30 input bytes, 5
        // bytes are copied, one chunk is flushed, three chunks are read directly and 1 byte is
        // stored.
        int bytesToCopy = this.bufferSize - this.buffer.position();
        for (int i = 0; i < bytesToCopy; i++) {
            this.buffer.put(readBuffer.get());
        }
        flushBuffer();
        while (readBuffer.remaining() >= this.chunkSize) {
            processChunk(readBuffer);
        }
        this.buffer.put(readBuffer);
        return this;
    }
}
