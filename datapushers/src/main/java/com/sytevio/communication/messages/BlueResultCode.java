/*
 * Parsed by name from result_code; DataPusher accepts only Success.
 */
package com.sytevio.communication.messages;

public enum BlueResultCode {
    Success,
    InvalidSignature,
    UnknownOperation
}
