/*
 * Holds the three fields BlueClientHTTPCommunication reads from the server's answer, of which
 * DataPusher checks only the result code and payload.
 */
package com.sytevio.communication.messages;

import javax.json.JsonObject;

/** The Blue server's answer to a message: {"operation_name", "result_code", "payload"}. */
public class BlueMessageServerResultToClient {

    private final String operationName;
    private final BlueResultCode resultCode;
    /**
     * Null when the answer has no payload object, since getJsonObject returns null for a missing
     * key.
     */
    private final JsonObject payload;

    public BlueMessageServerResultToClient(String operationName, BlueResultCode resultCode, JsonObject payload) {
        this.operationName = operationName;
        this.resultCode = resultCode;
        this.payload = payload;
    }

    public String getOperationName() {
        return operationName;
    }

    public BlueResultCode getResultCode() {
        return resultCode;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
