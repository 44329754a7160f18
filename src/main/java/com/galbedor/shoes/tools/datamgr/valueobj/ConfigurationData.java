/*
 * Configuration values that Gson fills by the serialized JSON keys; a key missing from the JSON
 * leaves the field's initializer, so both integers default to 2.
 */
package com.galbedor.shoes.tools.datamgr.valueobj;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ConfigurationData {

    @SerializedName(value = "splash_expried_sec")
    private int theSplashExpiredSec = 2;

    @SerializedName(value = "cache_policy")
    private int theCachePolicy = 2;

    @SerializedName(value = "review_url")
    private String theReviewUrl;

}
