/*
 * Checks the Klip app-to-app builders. Each buildRequest turns its arguments into JSON with a type
 * for its kind of request and only the transaction fields that kind uses. buildResult parses an
 * answer's bytes, and its result getters give null when the answer has no result object. This is a
 * plain JVM test with no Robolectric runner, since it uses only the builders and Gson.
 */
package com.galbedor.shoes.tools.kakaoklip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppAuthDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendCardDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendKlayDataBuilder;
import com.galbedor.shoes.tools.kakaoklip.model.AppToAppSendTokenDataBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class AppToAppDataBuilderTest {

    /**
     * Parsing the output back lets fields be checked by path, so key order and spacing don't
     * matter.
     */
    private static JsonObject json(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void klipRequests_buildTheJsonTheApiTakes() {
        // The arguments are the bapp name, the success callback and the fail callback, as the
        // asserts show.
        JsonObject auth = json(AppToAppAuthDataBuilder.buildRequest("GALBEDOR", "app://ok", "app://fail").toJson());
        assertEquals("auth", auth.get("type").getAsString());
        assertEquals("GALBEDOR", auth.getAsJsonObject("bapp").get("name").getAsString());
        assertEquals("app://ok", auth.getAsJsonObject("bapp").getAsJsonObject("callback").get("success").getAsString());
        assertEquals("app://fail", auth.getAsJsonObject("bapp").getAsJsonObject("callback").get("fail").getAsString());

        // For send_klay, the arguments after the callbacks are from, to and amount, and the
        // transaction has no contract.
        JsonObject klay = json(AppToAppSendKlayDataBuilder.buildRequest("B", "s", "f", "0xfrom", "0xto", "1.5").toJson());
        assertEquals("send_klay", klay.get("type").getAsString());
        assertEquals("1.5", klay.getAsJsonObject("transaction").get("amount").getAsString());
        assertFalse(klay.getAsJsonObject("transaction").has("contract"));

        // send_token adds the token contract address as its last argument.
        JsonObject token = json(AppToAppSendTokenDataBuilder.buildRequest("B", "s", "f", "0xfrom", "0xto", "3", "0xkip7").toJson());
        assertEquals("send_token", token.get("type").getAsString());
        assertEquals("0xkip7", token.getAsJsonObject("transaction").get("contract").getAsString());
        assertEquals("0xfrom", token.getAsJsonObject("transaction").get("from").getAsString());

        // send_card passes a card id in the place tokens use for an amount, so the transaction has
        // card_id and no amount.
        JsonObject card = json(AppToAppSendCardDataBuilder.buildRequest("B", "s", "f", "0xfrom", "0xto", "77", "0xkip17").toJson());
        assertEquals("send_card", card.get("type").getAsString());
        assertEquals("77", card.getAsJsonObject("transaction").get("card_id").getAsString());
        assertFalse(card.getAsJsonObject("transaction").has("amount"));
    }

    @Test
    public void klipResult_readsTheAnswerWithNullGettersWithoutResult() {
        // A completed answer: expiration_time is read as a long, and the result's tx_hash and
        // status are exposed. klaytn_address is absent here, so its getter gives null.
        AbstractAppToAppDataBuilder.Result done = AbstractAppToAppDataBuilder.buildResult(
                "{\"request_key\":\"k\",\"status\":\"completed\",\"expiration_time\":1700000000,\"result\":{\"tx_hash\":\"0xh\",\"status\":\"success\"}}".getBytes());
        assertEquals("k", done.getRequestKey());
        assertEquals(1700000000L, done.getExpirationTime());
        assertEquals("0xh", done.getResultTxHash());
        assertEquals("success", done.getResultStatus());
        assertNull(done.getResultKlaytnAddress());

        // A prepared answer has no result object, so each result getter returns null instead of
        // throwing.
        AbstractAppToAppDataBuilder.Result prepared = AbstractAppToAppDataBuilder.buildResult("{\"request_key\":\"k\",\"status\":\"prepared\"}".getBytes());
        assertNull(prepared.getResultTxHash());
        assertNull(prepared.getResultStatus());
    }
}
