// Stand-in for the LinkedME deep-link SDK (not served by any registry reachable here; plain stand-in): a link's channel, address and control parameters, passed as the Parcelable extra "lmLinkProperties".
package deeplink.sdk.link;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LinkProperties implements Parcelable {
    private final String mChannel;
    private final String mLink;
    private final HashMap<String, String> mControlParams;

    public LinkProperties(String channel, String link, HashMap<String, String> controlParams) {
        mChannel = channel;
        mLink = link;
        mControlParams = controlParams != null ? controlParams : new HashMap<>();
    }

    public String getChannel() {
        return mChannel;
    }

    public String getLink() {
        return mLink;
    }

    public HashMap<String, String> getControlParams() {
        return mControlParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannel);
        dest.writeString(mLink);
        dest.writeSerializable(mControlParams);
    }

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        @SuppressWarnings("unchecked")
        public LinkProperties createFromParcel(Parcel in) {
            return new LinkProperties(in.readString(), in.readString(), (HashMap<String, String>) in.readSerializable());
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
