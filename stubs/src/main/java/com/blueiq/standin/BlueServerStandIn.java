/*
 * Stand-in for the Blue server: a small HTTP server that reads its bot's name and key and the account
 * data sources from a JSON file (stubs/blue-server.json), checks each message's HMAC-SHA256 signature,
 * answers GetAccountDataSources by pusher species, prints each data point of SubmitDataPoints, and applies
 * UpdateAccountDataSourceUserConfiguredPrerequisiteItems to its stored items.
 * Start: java -jar stubs/target/stubs-1.0-SNAPSHOT-all.jar PORT [FILE]
 */
package com.blueiq.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;

public class BlueServerStandIn {

    private static final String SIGNATURE_HEADER = "X-Blue-Signature";

    private final String botName;
    private final String serverAuthKey;
    private final List<JsonObject> accountDataSources = new ArrayList<>();
    private final List<String> receivedDataPoints = new CopyOnWriteArrayList<>();
    private final AtomicInteger submissions = new AtomicInteger();
    private final HttpServer server;

    public BlueServerStandIn(int port, File file) throws IOException {
        JsonObject content = readJson(new FileInputStream(file));
        botName = content.getString("bot_name");
        serverAuthKey = content.getString("server_auth_key");
        for (JsonValue source : content.getJsonArray("account_data_sources")) {
            accountDataSources.add((JsonObject) source);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BlueServerStandIn(port, new File(args.length > 1 ? args[1] : "stubs/blue-server.json"));
        System.out.println("Blue server stand-in listening on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs a data pusher's main on a thread of its own until count SubmitDataPoints messages have come (a minute
     * at most), then interrupts it; returns the data points received, each as "ID TYPE VALUE [START, END)".
     */
    public List<String> runUntilSubmitted(Runnable pusherMain, int count) throws InterruptedException {
        Thread service = new Thread(pusherMain);
        service.start();
        long deadline = System.currentTimeMillis() + 60000;
        while (submissions.get() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        service.interrupt();
        service.join();
        return receivedDataPoints;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            body.write(buffer, 0, read);
        }
        byte[] bytes = body.toByteArray();
        JsonObject message = readJson(new ByteArrayInputStream(bytes));
        String operationName = message.getString("operation_name");
        JsonObject payload = message.getJsonObject("payload");
        JsonObjectBuilder answerPayload = Json.createObjectBuilder();
        String resultCode = "Success";
        if (!botName.equals(message.getString("bot_name"))
                || !sign(bytes).equals(exchange.getRequestHeaders().getFirst(SIGNATURE_HEADER))) {
            resultCode = "InvalidSignature";
        } else if (operationName.equals("GetAccountDataSources")) {
            JsonArrayBuilder sources = Json.createArrayBuilder();
            for (JsonObject source : accountDataSources) {
                if (source.getString("pusher_species").equals(payload.getString("pusher_species"))) {
                    sources.add(source);
                }
            }
            answerPayload.add("account_data_sources", sources);
        } else if (operationName.equals("SubmitDataPoints")) {
            for (JsonValue value : payload.getJsonArray("data_points")) {
                JsonObject dataPoint = (JsonObject) value;
                String summary = payload.getJsonNumber("account_data_source_id") + " " + dataPoint.getString("data_point_type")
                        + " " + dataPoint.getJsonNumber("actual_value").doubleValue() + " [" + dataPoint.getJsonNumber("start_time")
                        + ", " + dataPoint.getJsonNumber("end_time") + ")";
                System.out.println("Data point (" + payload.getString("system_data_source_provider") + "): " + summary);
                receivedDataPoints.add(summary);
            }
            submissions.incrementAndGet();
        } else if (operationName.equals("UpdateAccountDataSourceUserConfiguredPrerequisiteItems")) {
            updateUserConfiguredItems(payload);
        } else {
            resultCode = "UnknownOperation";
        }
        byte[] answer = Json.createObjectBuilder().add("operation_name", operationName).add("result_code", resultCode)
                .add("payload", answerPayload).build().toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Sets the value of each item named by its id in the source's user configuration values. */
    private void updateUserConfiguredItems(JsonObject payload) {
        JsonObject newValues = payload.getJsonObject("account_data_source_user_configured_prerequisite_items");
        for (int i = 0; i < accountDataSources.size(); i++) {
            JsonObject source = accountDataSources.get(i);
            if (source.getJsonNumber("account_data_source_id").longValue() != payload.getJsonNumber("account_data_source_id").longValue()) {
                continue;
            }
            JsonObjectBuilder items = Json.createObjectBuilder();
            for (Map.Entry<String, JsonValue> item : source.getJsonObject("user_configuration_values").entrySet()) {
                JsonObject itemValue = (JsonObject) item.getValue();
                String id = itemValue.getJsonNumber("config_item_id").toString();
                if (newValues.containsKey(id)) {
                    itemValue = Json.createObjectBuilder(itemValue).add("config_value", newValues.getString(id)).build();
                    System.out.println("Account data source " + payload.getJsonNumber("account_data_source_id") + ": " + item.getKey() + " updated");
                }
                items.add(item.getKey(), itemValue);
            }
            accountDataSources.set(i, Json.createObjectBuilder(source).add("user_configuration_values", items).build());
        }
    }

    private String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(serverAuthKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static JsonObject readJson(InputStream in) {
        try (JsonReader reader = Json.createReader(in)) {
            return reader.readObject();
        }
    }
}
