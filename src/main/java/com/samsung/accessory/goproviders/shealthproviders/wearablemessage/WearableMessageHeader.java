package com.samsung.accessory.goproviders.shealthproviders.wearablemessage;

/**
 * A message of the wearable message protocol: its kind (REQUEST, RESPONSE...), sequence number,
 * sender and receiver, the device or the nodes it goes between, protocol version, type and body.
 * The fields are the JSON keys of the message (Gson).
 */
public class WearableMessageHeader {
    private String message;
    private int sequence_num;
    private String sender;
    private String receiver;
    private String device;
    private String source_node;
    private String destination_node;
    private double version;
    private String type;
    private String body;

    public String getMessage() {
        return message;
    }

    public int getSequence_num() {
        return sequence_num;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getDevice() {
        return device;
    }

    public String getSource_node() {
        return source_node;
    }

    public String getDestination_node() {
        return destination_node;
    }

    public double getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }
}
