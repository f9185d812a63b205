/*
 * Callback through which a NodePlayer reports an event code and a message.
 */
package cn.soldafen;

public interface NodePlayerDelegate {
    void onEventCallback(NodePlayer player, int event, String msg);
}
