// Stand-in for the LinkedME deep-link SDK (not served by any registry reachable here; plain stand-in): the linked content's title and metadata, passed as the Parcelable extra "lmUniversalObject".
package deeplink.sdk.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class UniversalObject implements Parcelable {
    private final String mTitle;
    private final HashMap<String, String> mMetadata;

    public UniversalObject(String title, HashMap<String, String> metadata) {
        mTitle = title;
        mMetadata = metadata != null ? metadata : new HashMap<>();
    }

    public String getTitle() {
        return mTitle;
    }

    public HashMap<String, String> getMetadata() {
        return mMetadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeSerializable(mMetadata);
    }

    public static final Creator<UniversalObject> CREATOR = new Creator<UniversalObject>() {
        @Override
        @SuppressWarnings("unchecked")
        public UniversalObject createFromParcel(Parcel in) {
            return new UniversalObject(in.readString(), (HashMap<String, String>) in.readSerializable());
        }

        @Override
        public UniversalObject[] newArray(int size) {
            return new UniversalObject[size];
        }
    };
}
