/*
 * Rebuilds an ItemList from a parcel by reading field headers until the object's end position and
 * keeping the two lists by field id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Reads what ItemList.writeToParcel writes: field 1 the objective items, field 2 the subjective
 * ones. Unknown fields are skipped.
 */
public final class ItemListCreator implements Parcelable.Creator<ItemList> {
    @Override
    public ItemList createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel position where this object ends; the loop
        // stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each list stays null if its field is absent from the parcel, so ItemList may receive
        // null lists.
        ArrayList<ObjectiveItem> objectiveItems = null;
        ArrayList<SubjectiveItem> subjectiveItems = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    objectiveItems = SafeParcelReader.createTypedList(parcel, header, ObjectiveItem.CREATOR);
                    break;
                case 2:
                    subjectiveItems = SafeParcelReader.createTypedList(parcel, header, SubjectiveItem.CREATOR);
                    break;
                default:
                    // Skips the field by the size given in its header, which keeps the read
                    // position aligned on the next header.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading did not finish exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ItemList(objectiveItems, subjectiveItems);
    }

    @Override
    public ItemList[] newArray(int size) {
        // Parcelable.Creator requires this; every element of the new array starts as null.
        return new ItemList[size];
    }
}
