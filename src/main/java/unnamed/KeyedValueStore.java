/*
 * Abstract store pairing an insertion-ordered entry map with an abstract resolve(Key). NullStore
 * is a shared instance whose resolve throws on a null key and otherwise returns null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class KeyedValueStore {

    public final Map entries = new LinkedHashMap<>();

    public static final class NullStore extends KeyedValueStore {
        public static final NullStore instance = new NullStore();

        @Override
        public Object resolve(Key key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return null;
        }
    }

    public interface Key {
    }

    public final Map getEntries() {
        return this.entries;
    }

    public abstract Object resolve(Key key);
}
