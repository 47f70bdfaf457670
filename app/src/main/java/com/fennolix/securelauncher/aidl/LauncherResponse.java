/*
 * Carries a response code and message across processes as a Parcelable. CREATOR rebuilds each
 * instance through the Parcel constructor. The constants give codes 0 to 2.
 */
package com.fennolix.securelauncher.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class LauncherResponse implements Parcelable {

    public static final Parcelable.Creator<LauncherResponse> CREATOR = new Parcelable.Creator<LauncherResponse>() {
        @Override
        public LauncherResponse createFromParcel(Parcel in) {
            return new LauncherResponse(in);
        }

        @Override
        public LauncherResponse[] newArray(int size) {
            return new LauncherResponse[size];
        }
    };
    private int responseCode;
    private String responseMesssage;

    public LauncherResponse(Parcel in) {
        readFromParcel(in);
    }

    public LauncherResponse(int code, String message) {
        responseCode = code;
        responseMesssage = message;

    }

    /**
     * Reads the int and then the string, the same order writeToParcel writes them. Changing one
     * method without the other would misread every parcel.
     */
    private void readFromParcel(Parcel in) {
        this.responseCode = in.readInt();
        this.responseMesssage = in.readString();
    }

    int getResponseCode() {
        return responseCode;
    }

    String getResponseMessage() {
        return responseMesssage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(responseMesssage);
    }

    public static final int SUCCESS = 0;
    public static final int FAILURE_GENERAL = 1;
    public static final int FAILURE_NOT_FOUND = 2;
}
