package com.mi.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration this app sends to the MobileIron client service: an id, the app's name, and the
 * package and class of the agent service that takes its commands.
 */
public class RegisterRequest implements Parcelable {

    /**
     * The binder stubs rebuild requests through CREATOR.
     */
    public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(Parcel in) {
            return new RegisterRequest(in);
        }

        @Override
        public RegisterRequest[] newArray(int size) {
            return new RegisterRequest[size];
        }
    };

    private String mId;
    private String mAppName;
    private String mAgentPackageName;
    private String mAgentServiceClassName;

    public RegisterRequest(String id, String appName, String agentPackageName, String agentServiceClassName) {
        mId = id;
        mAppName = appName;
        mAgentPackageName = agentPackageName;
        mAgentServiceClassName = agentServiceClassName;
    }

    /**
     * Fields are read in writeToParcel's order. Changing one side without the other shifts every
     * field.
     */
    public RegisterRequest(Parcel in) {
        mId = in.readString();
        mAppName = in.readString();
        mAgentPackageName = in.readString();
        mAgentServiceClassName = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mAppName);
        dest.writeString(mAgentPackageName);
        dest.writeString(mAgentServiceClassName);
    }
}
