/*
 * Getters that build display text merge fields with join, format the date or pick plural
 * resources; the others return the stored field as is, possibly null. The id is the primary key,
 * so saving a user with the same id replaces the stored one.
 */
package com.landaza.generic.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.landaza.generic.R;
import com.landaza.generic.utils.StringUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The signed-in user, stored by Realm and filled by Gson from the server's JSON. The texts built
 * here are empty when their data is missing, so that empty account sections are left out.
 */
public class User extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("civility")
    private String civility;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    /**
     * In seconds, like Order's date; 0 when unknown.
     */
    @SerializedName("birthdate")
    private long birthdate;
    @SerializedName("address1")
    private String address1;
    @SerializedName("address2")
    private String address2;
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
    @SerializedName("statut")
    private String statut;
    @SerializedName("site")
    private String site;
    @SerializedName("service")
    private String service;
    @SerializedName("situation")
    private String situation;
    /**
     * Number of beneficiaries (ayants droit)
     */
    @SerializedName("rights")
    private int rights;
    @SerializedName("children")
    private int children;
    @SerializedName("work_phone")
    private String workPhone;
    @SerializedName("personal_phone")
    private String personalPhone;
    @SerializedName("mobile_phone")
    private String mobilePhone;
    @SerializedName("work_email")
    private String workEmail;
    @SerializedName("personal_email")
    private String personalEmail;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public User() {
    }

    public String getCivilityFirstNameAndLastName() {
        // join(" ", "A", "", " B ") gives "A B": a missing part leaves no double space.
        return join(" ", civility, firstName, lastName);
    }

    public String getBirthdateString(Context context) {
        // 0 marks unknown. Otherwise birthdate * 1000 is long arithmetic, so the milliseconds do
        // not overflow.
        if (birthdate == 0) {
            return "";
        }
        // birthdate is in seconds
        return context.getString(R.string.user_birthdate, new SimpleDateFormat("dd/MM/yyyy").format(new Date(birthdate * 1000)));
    }

    public String getAddresses() {
        // The two address lines stay on separate lines; with only address2 there is no leading
        // newline.
        return join("\n", address1, address2);
    }

    public String getCityAndZip() {
        // Zip first: "75001" and "Paris" give "75001 Paris".
        return join(" ", zip, city);
    }

    public String getStatut() {
        return statut;
    }

    public String getSite() {
        return site;
    }

    public String getService() {
        return service;
    }

    public String getSituation() {
        return situation;
    }

    public String getRighString(Context context) {
        // getQuantityString picks the plural form from rights and also formats it in as the
        // number; 0 skips the lookup and gives "".
        return rights == 0 ? "" : context.getResources().getQuantityString(R.plurals.user_rights, rights, rights);
    }

    public String getChildString(Context context) {
        // Same rule as getRighString, for the child count.
        return children == 0 ? "" : context.getResources().getQuantityString(R.plurals.user_children, children, children);
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getPersonalPhone() {
        return personalPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    /**
     * The non-empty parts, joined by the separator.
     */
    private static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!StringUtils.isEmpty(part)) {
                // The separator goes before every kept part but the first, and each kept part is
                // trimmed: " A " adds "A".
                joined.append(joined.length() == 0 ? "" : separator).append(part.trim());
            }
        }
        // Gives "" rather than null when no part is kept.
        return joined.toString();
    }
}
