/*
 * Stand-in for the JSR 120 (Wireless Messaging API) Message interface, which no
 * registry serves: only what SmsSender needs.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
