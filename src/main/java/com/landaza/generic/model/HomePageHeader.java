/*
 * Holds the home page header (title, body text, image, a link and its button label) that Gson
 * fills from JSON under the "homepage_" keys and that is passed between Android components as a
 * Parcelable. Values are set once through a constructor and then only read through getters. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, and CREATOR
 * routes every incoming Parcel to that constructor. equals compares all six fields, with
 * TextUtils.equals counting two nulls as equal.
 */
package com.landaza.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Model for a HomePage header
 */
public class HomePageHeader implements Parcelable {

    @SerializedName("homepage_title")
    private String title;
    @SerializedName("homepage_text")
    private String content;
    @SerializedName("homepage_image")
    private String image;
    @SerializedName("homepage_link")
    private String buttonLink;
    @SerializedName("homepage_link_label")
    private String buttonTitle;
    @SerializedName("homepage_link_external")
    private boolean linkExternal;

    public HomePageHeader(String title, String content, String image, String buttonLink, String buttonTitle, boolean linkExternal) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.buttonLink = buttonLink;
        this.buttonTitle = buttonTitle;
        this.linkExternal = linkExternal;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public boolean isLinkExternal() {
        return linkExternal;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or differently typed argument fails here before any cast, so the casts below
        // cannot throw.
        if (!(obj instanceof HomePageHeader)) return false;
        if (!TextUtils.equals(title, ((HomePageHeader) obj).title)) return false;
        if (!TextUtils.equals(content, ((HomePageHeader) obj).content)) return false;
        if (!TextUtils.equals(image, ((HomePageHeader) obj).image)) return false;
        if (!TextUtils.equals(buttonLink, ((HomePageHeader) obj).buttonLink)) return false;
        if (!TextUtils.equals(buttonTitle, ((HomePageHeader) obj).buttonTitle)) return false;
        //noinspection RedundantIfStatement
        if (linkExternal != ((HomePageHeader) obj).linkExternal) return false;

        return true;
    }

    /*******************
     * Parcelable
     ******************/

    public HomePageHeader(Parcel in) {
        // Reads in the same sequence as writeToParcel; a header written with title "A" and content
        // "B" comes back with those values only if both sides keep this order.
        title = in.readString();
        content = in.readString();
        image = in.readString();
        buttonLink = in.readString();
        buttonTitle = in.readString();
        // writeToParcel stores the flag as 1 or 0, and any nonzero byte reads back as true.
        linkExternal = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field requires writing it at the same position the Parcel constructor reads it,
        // or every later field is read into the wrong slot.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(buttonLink);
        dest.writeString(buttonTitle);
        dest.writeByte((byte) (linkExternal ? 1 : 0));
    }

    /**
     * The loader argument goes unused because every field is a string or a byte.
     */
    public static final Creator<HomePageHeader> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<HomePageHeader>() {
                @Override
                public HomePageHeader createFromParcel(Parcel in, ClassLoader loader) {
                    return new HomePageHeader(in);
                }

                @Override
                public HomePageHeader[] newArray(int size) {
                    return new HomePageHeader[size];
                }
            });
}
