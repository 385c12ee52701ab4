/*
 * Carries one subjective exam item's id across a Parcel. writeToParcel writes only the id string,
 * and CREATOR rebuilds an item by reading that one string back, so the two must change together if
 * another field is ever parcelled.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subjective exam item, kept by ItemList and written into its parcel by id.
 */
public final class SubjectiveItem implements ExamItem, Parcelable {
    public static final Parcelable.Creator<SubjectiveItem> CREATOR = new Parcelable.Creator<SubjectiveItem>() {
        @Override
        public SubjectiveItem createFromParcel(Parcel in) {
            return new SubjectiveItem(in.readString());
        }

        @Override
        public SubjectiveItem[] newArray(int size) {
            return new SubjectiveItem[size];
        }
    };

    public final String id;

    public SubjectiveItem(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
