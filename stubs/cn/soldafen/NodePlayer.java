package cn.soldafen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/** Stand-in for the video player SDK's RTSP player, which is not rebuilt: it keeps its settings and decodes nothing. */
public class NodePlayer {

    private final Context context;
    private final String licenseKey;
    private NodePlayerDelegate delegate;
    private NodePlayerView playerView;
    private String inputUrl;
    private int bufferTime;
    private int maxBufferTime;
    private boolean hwEnable;
    private String rtspTransport;
    private String cryptoKey;
    private SurfaceTexture surfaceTexture;

    public NodePlayer(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPlayerView(NodePlayerView playerView) {
        this.playerView = playerView;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setMaxBufferTime(int maxBufferTime) {
        this.maxBufferTime = maxBufferTime;
    }

    public void setHWEnable(boolean hwEnable) {
        this.hwEnable = hwEnable;
    }

    public void setRtspTransport(String rtspTransport) {
        this.rtspTransport = rtspTransport;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    /** Stands for the decoded video: the player view's TextureView gets a blank picture. */
    public void start() {
        surfaceTexture = new SurfaceTexture(false);
        ((TextureView) playerView.getRenderView()).setSurfaceTexture(surfaceTexture);
    }

    public void release() {
        surfaceTexture.release();
    }
}
