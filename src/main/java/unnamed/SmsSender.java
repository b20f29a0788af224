/*
 * Sends text as one SMS to the connection string in address, on whichever thread runs it, so both
 * fields must be set first. I/O failures are only printed, and an opened connection is always
 * closed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	public String address;
	public String text;

	public final void run() {
		MessageConnection smsConnection = null;
		try {
			smsConnection = (MessageConnection) Connector
					.open(address);
			TextMessage textMessage = (TextMessage) smsConnection
					.newMessage("text");
			textMessage.setPayloadText(text);
			smsConnection.send(textMessage);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (smsConnection != null)
				try {
					smsConnection.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}
	}
}
