package cn.soldafen;

public interface NodePublisherDelegate {

    void onEventCallback(NodePublisher player, int event, String msg);

}
