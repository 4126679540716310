// Stand-in for the phone's WMA (JSR 120) API, which no registry serves:
// only what BraraTec's Activation calls.
package javax.wireless.messaging;

/**
 * No getPayloadText, unlike the WMA interface.
 */
public interface TextMessage extends Message {

    public void setPayloadText(String data);
}
