package com.galbedor.shoes.tools.network.valueobbj;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The /nfc/auth answer: the path of the result page.
 */
@Data
public class NfcAuthenticationResult {

    @SerializedName(value = "url")
    private String url;

}
