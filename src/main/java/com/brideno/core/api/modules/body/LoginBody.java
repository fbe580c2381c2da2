package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in body; a field left unset is not sent.
 */
public class LoginBody {
    @SerializedName("Email")
    private String email;

    @SerializedName("Secret")
    private String secret;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
