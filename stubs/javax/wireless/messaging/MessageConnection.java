/*
 * Stand-in for the JSR 120 (Wireless Messaging API) MessageConnection interface:
 * only the members SmsSender calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
