/*
 * Holds one info flash, filled by Gson from infoflash_* JSON keys and passed between Android
 * components as a Parcelable. equals compares every field, and compares buttons by title and link.
 * The Parcel constructor reads fields in the order writeToParcel writes them, with a byte telling
 * whether a button follows.
 */
package com.landaza.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Model for an info flash. Its optional button carries its own title and link.
 */
public class InfoFlash implements Parcelable {

    @SerializedName("infoflash_title")
    private String title;
    @SerializedName("infoflash_text")
    private String content;
    @SerializedName("infoflash_image")
    private String image;
    @SerializedName("infoflash_url")
    private String url;
    @SerializedName("infoflash_url_external")
    private boolean externalLink;
    @SerializedName("infoflash_button")
    private Button button;

    /**
     * Nested JSON object under infoflash_button; InfoFlash reads its private fields directly, as
     * Java allows for nested classes.
     */
    public static class Button {
        @SerializedName("button_title")
        private String title;
        @SerializedName("button_link")
        private String link;

        public Button(String title, String link) {
            this.title = title;
            this.link = link;
        }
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

    public String getUrl() {
        return url;
    }

    public boolean isExternalLink() {
        return externalLink;
    }

    public Button getButton() {
        return button;
    }

    /**
     * Only to be called when getButton() is not null.
     */
    public String getButtonTitle() {
        return button.title;
    }

    public String getButtonLink() {
        // Like getButtonTitle, this throws NullPointerException when there is no button.
        return button.link;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) is false.
        if (!(obj instanceof InfoFlash)) return false;
        InfoFlash other = (InfoFlash) obj;
        // TextUtils.equals counts two nulls as equal.
        if (!TextUtils.equals(title, other.title)) return false;
        if (!TextUtils.equals(content, other.content)) return false;
        if (!TextUtils.equals(image, other.image)) return false;
        if (!TextUtils.equals(url, other.url)) return false;
        if (externalLink != other.externalLink) return false;
        // Equal if both buttons are null; with only one null they differ. Button has no equals of
        // its own, hence the field-by-field check below.
        if (button == null || other.button == null) return button == other.button;
        return TextUtils.equals(button.title, other.button.title) && TextUtils.equals(button.link, other.button.link);
    }

    /*******************
     * Parcelable
     ******************/

    public InfoFlash(Parcel in) {
        // Read in the order writeToParcel writes; the button follows a presence byte.
        title = in.readString();
        content = in.readString();
        image = in.readString();
        url = in.readString();
        // Any non-zero byte is true, matching the 1 or 0 written.
        externalLink = in.readByte() != 0;
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so title is read before link, as they were
            // written.
            button = new Button(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeByte((byte) (externalLink ? 1 : 0));
        // Presence flag: with no button the parcel ends after this byte, so the reader must know
        // not to read two strings.
        dest.writeByte((byte) (button != null ? 1 : 0));
        if (button != null) {
            dest.writeString(button.title);
            dest.writeString(button.link);
        }
    }

    /**
     * Builds the CREATOR Android looks up to rebuild instances; the class loader is unused since
     * only strings and bytes are read.
     */
    public static final Creator<InfoFlash> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<InfoFlash>() {
                @Override
                public InfoFlash createFromParcel(Parcel in, ClassLoader loader) {
                    return new InfoFlash(in);
                }

                @Override
                public InfoFlash[] newArray(int size) {
                    return new InfoFlash[size];
                }
            });
}
