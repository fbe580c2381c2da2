/*
 * Holds a login result as Gson reads it: access token, customer ids, products, profile fields,
 * data source and an error value. The fields are private and read only through getters.
 * getSourceCustomerId turns the string source id into an int, falling back to the numeric customer
 * id.
 */
package com.brideno.core.api.modules.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {

    @SerializedName("AccessToken")
    private String accessToken;

    @SerializedName("CustomerId")
    private int customerId;

    @SerializedName("SourceCustomerId")
    private String sourceCustomerId;

    @SerializedName("Products")
    private List<ProductResponse> products = null;

    @SerializedName("Email")
    private String email;

    @SerializedName("Name")
    private String name;

    @SerializedName("ImageSource")
    private String imageSource;

    @SerializedName("DataSource")
    private String dataSource;

    /**
     * Declared as Object so any JSON shape can land here.
     */
    @SerializedName("error")
    private Object error;

    /**
     * A null or empty source id returns customerId. "12345" returns 12345. A non-numeric value
     * such as "abc" throws during parsing, is caught, and also returns customerId.
     */
    public int getSourceCustomerId() {
        if (!TextUtils.isEmpty(sourceCustomerId))
            try {
                return Integer.parseInt(sourceCustomerId);
            } catch (Exception e) {
                return customerId;
            }

        return customerId;
    }

    public List<ProductResponse> getProducts() {
        return products;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getImageSource() {
        return imageSource;
    }

    public Object getError() {
        return error;
    }
}
