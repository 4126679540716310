// Stand-in for the phone's SMS sending: MicroEmulator's Connector opens "sms://..."
// with this class. There is no SMS network and no code service behind it:
// send prints "SMS to <address>: <payload>" and nothing ever answers.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    /**
     * Ignores type: always a text message, unlike WMA's binary type.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) {
        System.out.println("SMS to " + address + ": " + ((Text) msg).payload);
    }

    public void close() {
    }

    static class Text implements TextMessage {

        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
