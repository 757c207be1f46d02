/*
 * Posts one JSON message over HTTP, signs the exact body bytes, parses the JSON answer into a
 * BlueMessageServerResultToClient and appends one line per exchange to the given log file. A
 * ConnectException stays checked so that callers can tell an unreachable server apart from other
 * I/O failures, which become UncheckedIOException.
 */
package com.sytevio.communication;

import com.sytevio.communication.messages.BlueMessageServerResultToClient;
import com.sytevio.communication.messages.BlueResultCode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

/**
 * Sends a message to the Blue server: a POST of {"operation_name", "bot_name", "payload"}, signed with an
 * HMAC-SHA256 of the body under the bot's key in the X-Blue-Signature header.
 */
public final class BlueClientHTTPCommunication {

    public static final String SIGNATURE_HEADER = "X-Blue-Signature";

    private BlueClientHTTPCommunication() {
    }

    public static BlueMessageServerResultToClient sendMessage(String url, String operationName, JsonObject payload,
            String botName, String signingKey, File logfile) throws ConnectException {
        // The body is serialized once, so the bytes that are signed are the bytes that are
        // written.
        byte[] body = Json.createObjectBuilder().add("operation_name", operationName).add("bot_name", botName)
                .add("payload", payload).build().toString().getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Request headers must be set before getOutputStream connects, because
            // HttpURLConnection rejects changes after that.
            connection.setRequestProperty(SIGNATURE_HEADER, sign(body, signingKey));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            JsonObject answer;
            // getInputStream throws an IOException for an HTTP error status, so such answers end
            // in UncheckedIOException rather than in a result code.
            try (JsonReader reader = Json.createReader(connection.getInputStream())) {
                answer = reader.readObject();
            }
            // valueOf throws IllegalArgumentException for any name outside BlueResultCode.
            BlueResultCode resultCode = BlueResultCode.valueOf(answer.getString("result_code"));
            // Appended only after a parsed answer, for example "<date> GetAccountDataSources sent
            // to <url>: Success"; failed exchanges write nothing here.
            try (Writer log = new FileWriter(logfile, true)) {
                log.write(new Date() + " " + operationName + " sent to " + url + ": " + resultCode + System.lineSeparator());
            }
            return new BlueMessageServerResultToClient(answer.getString("operation_name"), resultCode, answer.getJsonObject("payload"));
        } catch (ConnectException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Returns the Base64 of the HMAC-SHA256 of the body, keyed by the UTF-8 bytes of signingKey;
     * the 32-byte MAC always encodes to 44 characters.
     */
    private static String sign(byte[] body, String signingKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
