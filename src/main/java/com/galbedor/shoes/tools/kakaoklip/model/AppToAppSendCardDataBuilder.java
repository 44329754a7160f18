/*
 * Builds the request for sending a card: the Request constructor fixes type to "send_card" and
 * creates empty bapp and transaction parts, buildRequest then fills the app name, callback URLs
 * and transaction fields, and toJson turns the result into JSON.
 */
package com.galbedor.shoes.tools.kakaoklip.model;

import com.galbedor.shoes.tools.utils.UtilsGson;
import lombok.Data;

@Data
public class AppToAppSendCardDataBuilder extends AbstractAppToAppDataBuilder {
    @Data
    public static class Request {
        private BApp bapp;
        private String type;
        private Transaction transaction;

        public Request() {
            this.bapp = new BApp();
            this.type = "send_card";
            this.transaction = new Transaction();
        }

        /**
         * A new Gson from UtilsGson is made on each call to serialize bapp, type and transaction.
         */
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
            String transactionTo,
            String transactionCardId,
            String transactionContract
    ) {
        Request request = new Request();

        request.bapp.setName(appName);

        request.bapp.getCallback().setSuccess(callbackSuccessUrl);
        request.bapp.getCallback().setFail(callbackFailUrl);

        request.transaction.setFrom(transactionFrom);
        request.transaction.setTo(transactionTo);
        // No amount is set; the card is picked by card id and contract instead.
        request.transaction.setCardId(transactionCardId);
        request.transaction.setContract(transactionContract);

        return request;
    }

}
