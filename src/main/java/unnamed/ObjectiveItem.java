/*
 * Carries a single string id through Android parcels: writeToParcel writes only the id, and
 * CREATOR rebuilds an item by reading that one string back, so both sides must keep the same
 * fields in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A objective exam item, kept by ItemList and written into its parcel by id.
 */
public final class ObjectiveItem implements ExamItem, Parcelable {
    public static final Parcelable.Creator<ObjectiveItem> CREATOR = new Parcelable.Creator<ObjectiveItem>() {
        @Override
        public ObjectiveItem createFromParcel(Parcel in) {
            return new ObjectiveItem(in.readString());
        }

        @Override
        public ObjectiveItem[] newArray(int size) {
            return new ObjectiveItem[size];
        }
    };

    public final String id;

    public ObjectiveItem(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // The parcel holds only a string and no file descriptors, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
