/*
 * Immutable holder of a download's URL, Content-Disposition header and MIME type that can be
 * written to a Parcel and rebuilt, so it survives being put in a Bundle or Intent.
 */
package com.cynoro.cynoro2.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file the web page asked to download, kept across the storage permission request.
 */
public final class DownloadRequest implements Parcelable {

    private final String url;
    private final String contentDisposition;
    private final String mimetype;

    private DownloadRequest(String url, String contentDisposition, String mimetype) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
    }

    public static DownloadRequest create(String url, String contentDisposition, String mimetype) {
        return new DownloadRequest(url, contentDisposition, mimetype);
    }

    public String url() {
        return url;
    }

    public String contentDisposition() {
        return contentDisposition;
    }

    public String mimetype() {
        return mimetype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in the order createFromParcel reads them back; changing one order
     * without the other swaps the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(contentDisposition);
        dest.writeString(mimetype);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances; any field may be null,
     * since writeString and readString carry null through.
     */
    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in.readString(), in.readString(), in.readString());
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };
}
