package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration exchanged between this app's MDM agent service and an MDM client: who the client is,
 * where the agent answers, and whether this request is itself the answer to one (isResponse = 1).
 */
public class RegisterRequest implements Parcelable {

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

    public String clientName = null;
    public String clientPackageName = null;
    public String clientServiceClassName = null;
    public String agentPackageName = null;
    public String agentServiceClassName = null;
    public int isResponse = 0;

    public RegisterRequest() {
    }

    public RegisterRequest(Parcel in) {
        clientName = in.readString();
        clientPackageName = in.readString();
        clientServiceClassName = in.readString();
        agentPackageName = in.readString();
        agentServiceClassName = in.readString();
        isResponse = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientName);
        dest.writeString(clientPackageName);
        dest.writeString(clientServiceClassName);
        dest.writeString(agentPackageName);
        dest.writeString(agentServiceClassName);
        dest.writeInt(isResponse);
    }
}
