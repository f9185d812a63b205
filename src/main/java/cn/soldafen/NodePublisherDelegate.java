/*
 * Callback through which a NodePublisher reports an event code and a message.
 */
package cn.soldafen;

public interface NodePublisherDelegate {

    void onEventCallback(NodePublisher publisher, int event, String msg);

}
