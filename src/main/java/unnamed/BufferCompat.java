package unnamed;

import java.nio.Buffer;

/**
 * Calls Buffer's flip and position through the Buffer type, so code compiled on a newer JDK (whose
 * ByteBuffer overrides return ByteBuffer) still runs where only Buffer's methods exist.
 */
public final class BufferCompat {
    private BufferCompat() {
    }

    public static void flip(Buffer buffer) {
        buffer.flip();
    }

    public static void position(Buffer buffer, int position) {
        buffer.position(position);
    }
}
