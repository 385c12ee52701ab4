/*
 * Checks Appendables.asWriter, which presents an Appendable as a Writer, and Appendables.writeTo,
 * which serializes a Gson JsonElement through a JsonWriter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

import java.io.StringWriter;
import java.io.Writer;

public class AppendablesTest {
    @Test
    public void wrapperWritesExactlyTheGivenRanges() throws Exception {
        StringBuilder out = new StringBuilder();
        Writer writer = Appendables.asWriter(out);
        char[] chars = "abcdefg".toCharArray();

        // Each call adds only its range. chars from 2 for 3 give cde, hello from 1 for 3 gives
        // ell, and xyz from 1 to 2 gives y. The code point 0x10041 keeps only its low 16 bits,
        // giving A, and chars from 0 for 1 give a.
        writer.write(chars, 2, 3);
        writer.write("hello", 1, 3);
        writer.append("xyz", 1, 2);
        writer.write(0x10041);
        writer.write(chars, 0, 1);
        writer.close();
        // close leaves the wrapper usable: this append still lands in the builder.
        writer.append("!");

        assertEquals("cdeellyAa!", out.toString());
    }

    @Test
    public void aWriterIsReturnedAsIs() {
        StringWriter writer = new StringWriter();
        // A Writer passed in needs no adapting, so the same object comes back.
        assertSame(writer, Appendables.asWriter(writer));
    }

    @Test
    public void writeToWritesTheJsonElement() throws Exception {
        StringBuilder out = new StringBuilder();
        Appendables.writeTo(new JsonWriter(Appendables.asWriter(out)),
                JsonParser.parseString("{\"a\":[1,\"x\"],\"b\":true}"));
        assertEquals("{\"a\":[1,\"x\"],\"b\":true}", out.toString());
    }
}
