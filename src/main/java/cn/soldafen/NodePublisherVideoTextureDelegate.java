package cn.soldafen;

public interface NodePublisherVideoTextureDelegate {
    void onCreateTextureCallback(NodePublisher player);

    void onChangeTextureCallback(NodePublisher player, boolean flip, int width, int height);

    void onDestroyTextureCallback(NodePublisher player);

    int onDrawTextureCallback(NodePublisher player, int texIn, int width, int height, boolean flip, int angle);

}
