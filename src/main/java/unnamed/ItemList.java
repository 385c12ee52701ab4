package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class ItemList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new unnamed.ItemListCreator();

    public final List<unnamed.ObjectiveItem> firstItems;
    public final List<unnamed.SubjectiveItem> secondItems;

    /**
     * A null list becomes an empty mutable list, so both fields are never null. A non-null list is
     * stored as passed.
     */
    public ItemList(List<unnamed.ObjectiveItem> first, List<unnamed.SubjectiveItem> second) {
        this.firstItems = (first == null) ? new ArrayList<>() : first;
        this.secondItems = (second == null) ? new ArrayList<>() : second;
    }

    /**
     * Null or empty input gives null, not an empty ItemList. Elements that are neither
     * ObjectiveItem nor SubjectiveItem are dropped.
     */
    public static unnamed.ItemList split(List items) {
        if (items == null || items.isEmpty()) return null;

        List<unnamed.ObjectiveItem> objectiveItems = new ArrayList<>();
        List<unnamed.SubjectiveItem> subjectiveItems = new ArrayList<>();

        for (ExamItem examItem : (List<ExamItem>) items) {
            if (examItem instanceof unnamed.ObjectiveItem) {
                objectiveItems.add((unnamed.ObjectiveItem) examItem);
            } else if (examItem instanceof unnamed.SubjectiveItem) {
                subjectiveItems.add((unnamed.SubjectiveItem) examItem);
            }
        }

        return new unnamed.ItemList(objectiveItems, subjectiveItems);
    }

    /**
     * Objective items always come before subjective ones, so split order is not kept: [S1, O1, S2]
     * combines to [O1, S1, S2].
     */
    public final List<unnamed.ExamItem> combine() {
        List<unnamed.ExamItem> allItems = new ArrayList<>();
        for (unnamed.ObjectiveItem obj : firstItems) {
            allItems.add((unnamed.ExamItem) obj);
        }
        for (unnamed.SubjectiveItem sub : secondItems) {
            allItems.add((unnamed.ExamItem) sub);
        }
        return allItems;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Ids 1 and 2 tag the two lists inside the object header. The reading side looks fields up
        // by these ids.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.firstItems, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.secondItems, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
