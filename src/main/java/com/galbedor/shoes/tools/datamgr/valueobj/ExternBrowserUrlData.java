package com.galbedor.shoes.tools.datamgr.valueobj;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * Remote config "extern_browser_urls": {"urls": [...]}, the URLs opened in the browser.
 */
@Data
public class ExternBrowserUrlData {

    @SerializedName(value = "urls")
    private List<String> urls;

}
