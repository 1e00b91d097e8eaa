package com.landaza.generic.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login_check request. The password is the SHA-512 hash unless the build signs in
 * against a CAS server.
 */
public class LoginBody {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;

    public LoginBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
