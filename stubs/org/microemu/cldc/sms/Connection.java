/*
 * Stand-in for the phone's SMS centre. MicroEmulator's Connector opens the
 * protocol "sms" with this class; it is the MessageConnection for "sms://..."
 * and "sends" each text message by printing its address and text on standard
 * output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        final StringBuffer payload = new StringBuffer();
        return new TextMessage() {
            public String getAddress() {
                return address;
            }

            public void setPayloadText(String text) {
                payload.setLength(0);
                payload.append(text);
            }

            public String getPayloadText() {
                return payload.toString();
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (address == null)
            throw new IOException("connection closed");
        System.out.println("SMS to " + msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
    }

    public void close() {
        address = null;
    }
}
