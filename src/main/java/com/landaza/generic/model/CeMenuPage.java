/*
 * Holds one menu page entry that Gson fills from JSON under the "page_" keys and that is passed
 * between Android components as a Parcelable. Both constructors set all six fields, and only
 * getters follow, so an instance does not change after it is built. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, and CREATOR sends every incoming
 * Parcel to that constructor. equals compares all six fields.
 */
package com.landaza.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Model for a menu page
 */
public class CeMenuPage implements Parcelable {

    @SerializedName("page_title")
    private String title;
    @SerializedName("page_sub_title")
    private String subTitle;
    @SerializedName("page_url")
    private String url;
    @SerializedName("page_icon")
    private String icon;
    @SerializedName("page_icon_color")
    private String color;
    @SerializedName("page_external_link")
    private boolean externalLink;

    public CeMenuPage(String title, String subTitle, String url, String icon, String color, boolean externalLink) {
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
        this.icon = icon;
        this.color = color;
        this.externalLink = externalLink;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public boolean isExternalLink() {
        return externalLink;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CeMenuPage)) return false;
        // TextUtils.equals treats two null strings as equal, so pages whose titles are both null
        // still match here.
        if (!TextUtils.equals(title, ((CeMenuPage)obj).title)) return false;
        if (!TextUtils.equals(subTitle, ((CeMenuPage)obj).subTitle)) return false;
        if (!TextUtils.equals(url, ((CeMenuPage)obj).url)) return false;
        if (!TextUtils.equals(icon, ((CeMenuPage)obj).icon)) return false;
        if (!TextUtils.equals(color, ((CeMenuPage)obj).color)) return false;
        //noinspection RedundantIfStatement
        if (externalLink != ((CeMenuPage)obj).externalLink) return false;

        return true;
    }

    /*******************
     * Parcelable
     ******************/

    public CeMenuPage(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        url = in.readString();
        icon = in.readString();
        color = in.readString();
        // A boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        externalLink = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field; inserting a field in only
        // one place shifts every later read, so url would arrive in icon, and so on.
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(color);
        dest.writeByte((byte) (externalLink ? 1 : 0));
    }

    /**
     * ParcelableCompat builds the Creator from these callbacks; the ClassLoader is not needed
     * because only strings and a byte are stored.
     */
    public static final Creator<CeMenuPage> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<CeMenuPage>() {
                @Override
                public CeMenuPage createFromParcel(Parcel in, ClassLoader loader) {
                    return new CeMenuPage(in);
                }

                @Override
                public CeMenuPage[] newArray(int size) {
                    return new CeMenuPage[size];
                }
            });
}
