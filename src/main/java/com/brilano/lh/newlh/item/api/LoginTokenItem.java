package com.brilano.lh.newlh.item.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The decrypted result of register_or_login: the access token and the refresh token.
 */
public class LoginTokenItem implements Serializable {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("refresh_token") private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
