/*
 * Holds exam items as two typed lists, objective and subjective, so they can be sent through a
 * Parcel, and converts to and from a single mixed list. split sorts a mixed list by runtime type,
 * drops items of neither kind, and returns null for null or empty input. combine builds a new list
 * with all objective items first and then all subjective ones, so the original interleaving is not
 * kept. writeToParcel stores the lists under SafeParcel field ids 1 and 2, which the reading side
 * must match.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class ItemList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new ItemListCreator();

    public final List<ObjectiveItem> objectiveItems;
    public final List<SubjectiveItem> subjectiveItems;

    /**
     * Null lists become empty lists, so neither field is ever null; non-null lists are stored as
     * given.
     */
    public ItemList(List<ObjectiveItem> objectiveItems, List<SubjectiveItem> subjectiveItems) {
        this.objectiveItems = (objectiveItems == null) ? new ArrayList<>() : objectiveItems;
        this.subjectiveItems = (subjectiveItems == null) ? new ArrayList<>() : subjectiveItems;
    }

    public static ItemList split(List items) {
        if (items == null || items.isEmpty()) return null;

        List<ObjectiveItem> objectiveItems = new ArrayList<>();
        List<SubjectiveItem> subjectiveItems = new ArrayList<>();

        // Unchecked cast: every element must be an ExamItem, or iteration throws
        // ClassCastException.
        for (ExamItem examItem : (List<ExamItem>) items) {
            if (examItem instanceof ObjectiveItem) {
                objectiveItems.add((ObjectiveItem) examItem);
            } else if (examItem instanceof SubjectiveItem) {
                subjectiveItems.add((SubjectiveItem) examItem);
            }
        }

        return new ItemList(objectiveItems, subjectiveItems);
    }

    public final List<ExamItem> combine() {
        List<ExamItem> allItems = new ArrayList<>();
        for (ObjectiveItem obj : objectiveItems) {
            allItems.add(obj);
        }
        for (SubjectiveItem sub : subjectiveItems) {
            allItems.add(sub);
        }
        return allItems;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.objectiveItems, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.subjectiveItems, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
