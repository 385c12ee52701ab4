/*
 * Checks that ReversedList is a live reversed view of its delegate list. Index 0 maps to the
 * delegate's last element, and changes to the delegate show at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReversedListTest {
    @Test
    public void liveReversedViewOfTheDelegate() {
        List<String> delegate = new ArrayList<>(Arrays.asList("a", "b", "c"));
        ReversedList reversed = new ReversedList(delegate);
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<Object>(reversed));

        delegate.add("d");
        delegate.remove("b");
        // After adding d and removing b, the delegate is a, c, d, so the view reads d, c, a.
        assertEquals(3, reversed.size());
        assertEquals("d", reversed.get(0));
        assertEquals(Arrays.asList("d", "c", "a"), new ArrayList<Object>(reversed));
    }

    @Test
    public void indexOutsideTheViewThrows() {
        ReversedList reversed = new ReversedList(new ArrayList<>(Arrays.asList("a", "b")));
        // Only 0 and 1 are valid for two elements, so both 2 and -1 throw.
        assertThrows(IndexOutOfBoundsException.class, () -> reversed.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> reversed.get(-1));
    }
}
