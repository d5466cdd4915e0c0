package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Carries one data-model object (an organization, schedule, phone, address or identity) in an
 * Intent or a fragment's arguments. The data-model classes are plain Gson objects, so the parcel
 * holds the object's class name and its JSON; the receiver gets an equal copy in value.
 */
public class OrgParcelWrapper implements Parcelable {
    private static final Gson GSON = new Gson();

    public final Object value;

    public OrgParcelWrapper(Object value) {
        this.value = value;
    }

    /** Reads what writeToParcel wrote: the class name (null for no object), then the JSON. */
    protected OrgParcelWrapper(Parcel in) {
        String className = in.readString();
        String json = in.readString();
        Object read = null;
        if (className != null) {
            try {
                read = GSON.fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unknown parcel content " + className, e);
            }
        }
        this.value = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value == null ? null : value.getClass().getName());
        dest.writeString(value == null ? null : GSON.toJson(value));
    }

    public static final Creator<OrgParcelWrapper> CREATOR = new Creator<OrgParcelWrapper>() {
        @Override
        public OrgParcelWrapper createFromParcel(Parcel in) {
            return new OrgParcelWrapper(in);
        }

        @Override
        public OrgParcelWrapper[] newArray(int size) {
            return new OrgParcelWrapper[size];
        }
    };
}
