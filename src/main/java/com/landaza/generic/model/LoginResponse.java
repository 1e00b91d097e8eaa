/*
 * Gson target for the login answer, keeping only its "token" key.
 */
package com.landaza.generic.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login_check
 */
public class LoginResponse {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
