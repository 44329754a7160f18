/*
 * Holds NFC tagging settings that Gson reads by their serialized JSON keys: a used flag, four URL
 * fragments, a UUID list and a loading time in seconds. The URL getters build full addresses when
 * they are read, by putting an ENVIRONMENTS base in front of the stored fragment. isContainsUuid
 * checks a given UUID against the stored list.
 */
package com.galbedor.shoes.tools.datamgr.valueobj;

import com.google.gson.annotations.SerializedName;
import com.galbedor.shoes.tools.consts.ENVIRONMENTS;
import com.galbedor.shoes.tools.utils.UtilsString;

import java.util.ArrayList;

public class NfcTaggingConfigData {

    @SerializedName(value = "isUsed")
    private boolean isUsed = false;

    @SerializedName(value = "pending_url")
    private String penddingUrl = null;

    @SerializedName(value = "loading_url")
    private String loadingUrl = null;

    @SerializedName(value = "success_url")
    private String successUrl = null;

    @SerializedName(value = "error_url")
    private String errorUrl = null;

    @SerializedName(value = "uuids")
    private ArrayList<String> uuids = null;

    @SerializedName(value = "loading_sec")
    private long loadingSec = 0;


    public boolean isUsed() {
        return this.isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public String getLoadingUrl() {
        // Prefixes the third entry of ENVIRONMENTS.getHomeUrls() on every call, so the result
        // follows whatever that array holds at read time. A null fragment yields the base followed
        // by the text "null", because that is how Java string concatenation renders null.
        return ENVIRONMENTS.getHomeUrls()[2] + this.loadingUrl;
    }

    public void setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
    }

    public String getSuccessUrl() {
        return ENVIRONMENTS.getHomeUrls()[2] + this.successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public String getErrorUrl() {
        return ENVIRONMENTS.getHomeUrls()[2] + this.errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public String getPenddingUrl() {
        return ENVIRONMENTS.getHomeUrls()[2] + this.penddingUrl;
    }

    public void setPenddingUrl(String penddingUrl) {
        this.penddingUrl = penddingUrl;
    }

    public ArrayList<String> getUuids() {
        return this.uuids;
    }

    public void setUuids(ArrayList<String> uuids) {
        this.uuids = uuids;
    }

    public long getLoadingSec() {
        return this.loadingSec;
    }

    public void setLoadingSec(long loadingSec) {
        this.loadingSec = loadingSec;
    }

    /**
     * Compares without regard to case, so "ab12" matches a stored "AB12". An input that
     * UtilsString reports as empty, or a null or empty list, returns false before the loop. Null
     * list entries never match, since equalsIgnoreCase returns false for null.
     */
    public boolean isContainsUuid(String uuid) {
        if( UtilsString.isEmpty(uuid) ) {
            return false;
        }

        if( this.uuids == null || this.uuids.size() < 1 ) {
            return false;
        }

        for(String item : this.uuids) {
            if(uuid.equalsIgnoreCase(item)) {
                return true;
            }
        }

        return false;
    }

}
