/*
 * Hooks a NodePublisher invokes as a video texture is created, changed in size or flip, drawn
 * frame by frame with an angle, and destroyed.
 */
package cn.soldafen;

public interface NodePublisherVideoTextureDelegate {
    void onCreateTextureCallback(NodePublisher publisher);

    void onChangeTextureCallback(NodePublisher publisher, boolean flip, int width, int height);

    void onDestroyTextureCallback(NodePublisher publisher);

    int onDrawTextureCallback(NodePublisher publisher, int texIn, int width, int height, boolean flip, int angle);

}
