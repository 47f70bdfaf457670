package com.mi.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of an MDM service call: an int code (0 = success) followed by a message, in that parcel order.
 */
public class ServiceResponse implements Parcelable {

    /**
     * The binder stubs rebuild a response from the reply parcel through CREATOR.
     */
    public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
        @Override
        public ServiceResponse createFromParcel(Parcel in) {
            return new ServiceResponse(in);
        }

        @Override
        public ServiceResponse[] newArray(int size) {
            return new ServiceResponse[size];
        }
    };
    private int responseCode;
    private String responseMessage;

    /**
     * Reads the code first and then the message, as writeToParcel writes them. Neither side may
     * change alone.
     */
    public ServiceResponse(Parcel in) {
        responseCode = in.readInt();
        responseMessage = in.readString();
    }

    public ServiceResponse(int code, String message) {
        responseCode = code;
        responseMessage = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(responseMessage);
    }
}
