/*
 * Holds the Gson-mapped shapes shared by the app-to-app request builders and parses each API reply
 * into one Result type. BApp and CallBack form a request's bapp block, Transaction holds the
 * transfer fields, and Result is the reply, whose result map is read through helper getters.
 * Lombok @Data generates the accessors.
 */
package com.galbedor.shoes.tools.kakaoklip.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galbedor.shoes.tools.utils.UtilsGson;

import java.util.Map;

import lombok.Data;

@Data
public abstract class AbstractAppToAppDataBuilder {
    @Data
    public static class BApp {
        private String name;
        /**
         * Preset so builders can call getCallback().setSuccess(...) without a null check.
         */
        private CallBack callback = new CallBack();
    }

    @Data
    public static class CallBack {
        private String success;
        private String fail;
    }

    @Data
    public static class Transaction {
        private String from;
        private String to;
        private String amount;
        private String contract;
        /**
         * SerializedName maps Java names to snake_case JSON keys, e.g. cardId to "card_id".
         */
        @SerializedName("card_id")
        private String cardId;
        private String abi;
        private String params;
    }

    @Data
    public static class Result {
        @SerializedName("request_key")
        private String requestKey;
        private String status;
        @SerializedName("expiration_time")
        private long expirationTime;
        private Map<String, String> result;
        
        /**
         * These helpers return null when the result map is absent, otherwise the value under their
         * key, which is null when that key is missing.
         */
        public String getResultKlaytnAddress() {
            if(result == null) return null;
            return result.get("klaytn_address");
        }

        public String getResultTxHash() {
            if(result == null) return null;
            return result.get("tx_hash");
        }

        public String getResultStatus() {
            if(result == null) return null;
            return result.get("status");
        }

        @Override
        public String toString() {
            Gson gson = UtilsGson.newGson();
            return gson.toJson(this);
        }
    }
    
    public static Result buildResult(byte[] response){
        // Decodes with the platform default charset. Malformed JSON makes Gson throw, and each
        // caller in KakaoKlipKit catches and logs it.
        String jsonString = new String(response);
        Gson gson = UtilsGson.newGson();
        
        return gson.fromJson(jsonString, Result.class);
    }
}
