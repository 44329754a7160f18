/*
 * Holds a login-check response whose nested data object carries a result string, two boolean flags
 * and a gallery code.
 */
package com.galbedor.shoes.tools.datamgr.valueobj;

@lombok.Data
public class CheckLoginResult {

    @lombok.Data
    public class Data {
        private String result;
        private boolean selfAuth;
        private boolean upbitAuth;
        private String galleryCode;
    }

    private Data data;

}
