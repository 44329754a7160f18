/*
 * Builds the JSON body for an auth prepare call: a bapp block holding the app name and the success
 * and fail callback links, plus a type of auth.
 */
package com.galbedor.shoes.tools.kakaoklip.model;

import com.google.gson.Gson;
import com.galbedor.shoes.tools.utils.UtilsGson;

import lombok.Data;

@Data
public class AppToAppAuthDataBuilder extends AbstractAppToAppDataBuilder{
    @Data
    public static class Request {
        private BApp bapp = new BApp();
        private String type = "auth";
        /**
         * Serializes through UtilsGson's Gson setup, the same one used to parse replies.
         */
        public String toJson() {
            Gson gson = UtilsGson.newGson();
            return gson.toJson(this);
        }
    }
    
    public static Request buildRequest(String bAppName, String resultSuccessUrl, String resultFailUrl) {
        Request request = new Request();
        request.bapp.setName(bAppName);
        request.bapp.getCallback().setSuccess(resultSuccessUrl);
        request.bapp.getCallback().setFail(resultFailUrl);
        // Sets auth again after the field initializer already did, so a built request always says
        // auth.
        request.type = "auth";
        return request;
    }
}
