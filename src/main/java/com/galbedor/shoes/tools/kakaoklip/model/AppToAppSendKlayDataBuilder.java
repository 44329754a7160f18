/*
 * Builds the request for sending KLAY: the Request constructor fixes type to "send_klay" and
 * creates empty bapp and transaction parts, buildRequest fills the app name, callbacks and the
 * transaction's from, to and amount, and toJson serializes it with Gson.
 */
package com.galbedor.shoes.tools.kakaoklip.model;

import com.galbedor.shoes.tools.utils.UtilsGson;
import lombok.Data;

@Data
public class AppToAppSendKlayDataBuilder extends AbstractAppToAppDataBuilder {
    @Data
    public static class Request {
        private AbstractAppToAppDataBuilder.BApp bapp;
        private String type;
        private AbstractAppToAppDataBuilder.Transaction transaction;

        public Request() {
            this.bapp = new AbstractAppToAppDataBuilder.BApp();
            this.type = "send_klay";
            this.transaction = new Transaction();
        }

        public String toJson() {
            return UtilsGson.newGson().toJson(this);
        }
    }

    @Data
    static class Result  {

    }

    public static Request buildRequest(
            String appName,
            String callbackSuccessUrl,
            String callbackFailUrl,
            String transactionFrom,
            String transactionTo,   // to wallet address
            String transactionAmount  // KLAY amount
    ) {
        Request request = new Request();

        request.bapp.setName(appName);

        // getCallback() must return an object here, or these setters throw NullPointerException;
        // the URLs are written into that object in place.
        request.bapp.getCallback().setSuccess(callbackSuccessUrl);
        request.bapp.getCallback().setFail(callbackFailUrl);

        request.transaction.setFrom(transactionFrom);
        request.transaction.setTo(transactionTo);
        // The amount is kept as the given String, with no parsing or range check.
        request.transaction.setAmount(transactionAmount);

        return request;
    }

}
