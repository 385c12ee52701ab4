/*
 * Adapts any Appendable to java.io.Writer, so code that writes through a Writer, such as Gson's
 * JSON output, can target any Appendable. asWriter returns an existing Writer unchanged and wraps
 * everything else in AppendableWriter. AppendableWriter forwards each write straight to the target
 * with no buffering of its own, so flush and close have nothing to do. writeTo serialises a
 * JsonElement through Gson's built-in element adapter.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public abstract class Appendables {
    public static Writer asWriter(final Appendable buffer) {
        if (buffer instanceof Writer) {
            return (Writer) buffer;
        } else {
            return new AppendableWriter(buffer);
        }
    }

    public final static class AppendableWriter extends Writer {
        public final Appendable buffer;
        /**
         * A reusable CharSequence view over the char array passed to write. It lets array writes
         * reach the Appendable without first building a String.
         */
        public final AppendableWriter.CharArrayBuffer charBuffer = new AppendableWriter.CharArrayBuffer();

        public AppendableWriter(final Appendable buffer) {
            this.buffer = buffer;
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(char[] chars, int ix, int len) throws IOException {
            this.charBuffer.setChars(chars);
            // Appendable takes a start and an end, so the Writer's offset and length become end =
            // ix + len. Writing 3 chars from offset 2 appends indices 2 to 5, end exclusive.
            this.buffer.append(this.charBuffer, ix, ix + len);
        }

        @Override
        public Writer append(CharSequence data) throws IOException {
            this.buffer.append(data);
            return this;
        }

        @Override
        public void write(int datum) throws IOException {
            // The char cast keeps only the low 16 bits of datum, as Writer.write(int) specifies.
            this.buffer.append((char) datum);
        }

        @Override
        public Writer append(CharSequence data, int start, int end) throws IOException {
            this.buffer.append(data, start, end);
            return this;
        }

        @Override
        public void write(String str, int offset, int len) throws IOException {
            Objects.requireNonNull(str);
            this.buffer.append(str, offset, offset + len);
        }

        /**
         * Its length is the whole array, not the requested slice; the caller's start and end pick
         * the slice. toString caches its String until setChars replaces the array.
         */
        public static class CharArrayBuffer implements CharSequence {
            public char[] chars;
            public String cached;

            public CharArrayBuffer() {
            }

            public void setChars(char[] chars) {
                this.chars = chars;
                this.cached = null;
            }

            @Override
            public char charAt(int index) {
                return this.chars[index];
            }

            @Override
            public int length() {
                return this.chars.length;
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return new String(this.chars, start, end - start);
            }

            @Override
            public String toString() {
                if (this.cached == null) {
                    this.cached = new String(this.chars);
                }

                return this.cached;
            }
        }
    }

    public static void writeTo(JsonWriter writer, JsonElement value) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, value);
    }
}
