/*
 * Checks ItemList, which holds objective and subjective exam items in two lists. split sorts a
 * mixed list into them, combine joins them objective first, and the Parcelable form writes both
 * lists and reads them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    /**
     * Anything that is not an ObjectiveItem is cast to SubjectiveItem, so only those two kinds may
     * be passed in.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof ObjectiveItem ? ((ObjectiveItem) item).id : ((SubjectiveItem) item).id);
        }
        return ids;
    }

    @Test
    public void splitSortsByKindAndCombinePutsObjectiveFirst() {
        // An item of neither kind; split must drop it.
        ExamItem other = new ExamItem() {
        };
        ItemList list = ItemList.split(Arrays.asList(new SubjectiveItem("S1"), new ObjectiveItem("O1"), other,
                new SubjectiveItem("S2")));

        assertEquals(Arrays.asList("O1"), ids(list.objectiveItems));
        assertEquals(Arrays.asList("S1", "S2"), ids(list.subjectiveItems));
        // Order within each kind is kept, so S1 stays before S2.
        assertEquals(Arrays.asList("O1", "S1", "S2"), ids(list.combine()));
    }

    @Test
    public void emptyInputGivesNull() {
        assertNull(ItemList.split(null));
        // Both null and an empty list give null rather than an empty ItemList.
        assertNull(ItemList.split(Collections.emptyList()));
    }

    @Test
    public void parcelRoundTripKeepsBothLists() {
        ItemList list = new ItemList(Arrays.asList(new ObjectiveItem("O1"), new ObjectiveItem("O2")),
                Arrays.asList(new SubjectiveItem("S1")));
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // A string written after the list proves that reading the ItemList consumes exactly what
        // writeToParcel wrote.
        parcel.writeString("after");
        // Rewinds so reading starts at the first byte written.
        parcel.setDataPosition(0);

        ItemList read = ItemList.CREATOR.createFromParcel(parcel);

        assertEquals(Arrays.asList("O1", "O2"), ids(read.objectiveItems));
        assertEquals(Arrays.asList("S1"), ids(read.subjectiveItems));
        assertEquals("after", parcel.readString());
        parcel.recycle();
    }
}
