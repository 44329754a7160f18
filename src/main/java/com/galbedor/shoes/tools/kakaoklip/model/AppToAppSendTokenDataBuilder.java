/*
 * Builds the request for sending a token: the Request constructor fixes type to "send_token", then
 * buildRequest fills the app name, callback URLs and the transaction's from, to, amount and
 * contract, and toJson serializes it with Gson.
 */
package com.galbedor.shoes.tools.kakaoklip.model;

import com.galbedor.shoes.tools.utils.UtilsGson;
import lombok.Data;

@Data
public class AppToAppSendTokenDataBuilder extends AbstractAppToAppDataBuilder {
    @Data
    public static class Request {
        private AbstractAppToAppDataBuilder.BApp bapp;
        private String type;
        private AbstractAppToAppDataBuilder.Transaction transaction;

        public Request() {
            this.bapp = new AbstractAppToAppDataBuilder.BApp();
            this.type = "send_token";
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
            String transactionFrom, // My wallet address
            String transactionTo, // to wallet address
            String transactionAmount, // token amount
            String transactionContract // token id, kip7 contract address
    ) {
        Request request = new Request();

        request.bapp.setName(appName);

        request.bapp.getCallback().setSuccess(callbackSuccessUrl);
        request.bapp.getCallback().setFail(callbackFailUrl);

        request.transaction.setFrom(transactionFrom);
        request.transaction.setTo(transactionTo);
        request.transaction.setAmount(transactionAmount);
        // Unlike the KLAY request, contract is also set, so the transaction names which token
        // moves as well as how much.
        request.transaction.setContract(transactionContract);

        return request;
    }

}
