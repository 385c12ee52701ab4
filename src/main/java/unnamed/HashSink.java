package unnamed;

import com.google.common.hash.HashCode;

import java.nio.ByteBuffer;

/**
 * Takes the input of a hash computation and produces the HashCode. Each put returns this sink.
 */
public interface HashSink {
    HashSink putBytes(ByteBuffer bytes);

    HashSink putBytes(byte[] bytes, int off, int len);

    HashSink putChar(char c);

    HashSink putInt(int i);

    HashSink putLong(long l);

    HashCode hash();
}
