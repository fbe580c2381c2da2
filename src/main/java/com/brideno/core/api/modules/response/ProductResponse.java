/*
 * Maps one product and exposes a single id, preferring the source product id over the plain
 * product id.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

public class ProductResponse {

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("SourceProductId")
    private String sourceProductId;

    @SerializedName("Name")
    private String name;

    /**
     * A null or empty sourceProductId gives productId, which may itself be null.
     */
    public String getSourceProductId() {
        if (sourceProductId != null && !sourceProductId.isEmpty())
            return sourceProductId;
        else
            return productId;
    }
}
