package com.newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.soldafen.NodePlayerDelegate;
import cn.soldafen.NodePlayerView;
import com.newland.view.PlayerView;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    private final CameraManager manager = CameraManager.getInstance();

    private Object player() {
        return getField(manager, "nodePlayer");
    }

    @Test
    public void setupInfoPutsPlayerViewInPlaceOfTextureView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        TextureView textureView = new TextureView(activity);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(320, 240);
        frame.addView(textureView, params);
        activity.setContentView(frame);

        manager.setupInfo(textureView, "", null, "127.0.0.1", "ch1");

        assertEquals(View.GONE, textureView.getVisibility());
        PlayerView playerView = (PlayerView) frame.getChildAt(1);
        assertSame(params, playerView.getLayoutParams());
        assertTrue(playerView.getRenderView() instanceof TextureView);
        assertSame(playerView, getField(player(), "playerView"));
        assertEquals("rtsp://admin:admin@127.0.0.1/ch1", getField(player(), "inputUrl"));
    }

    @Test
    public void videoSettingHandsEverySettingToThePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView playerView = new PlayerView(activity);
        NodePlayerDelegate delegate = (player, event, msg) -> { };

        manager.setBaseInfo(playerView, "operator", "secret", "127.0.0.1", "live")
                .videoSetting(activity, NodePlayerView.RenderType.TEXTUREVIEW,
                        NodePlayerView.UIViewContentMode.ScaleAspectFit, delegate, 500, 2000, false, "udp", "key1");

        Object player = player();
        assertEquals("rtsp://operator:secret@127.0.0.1/live", getField(player, "inputUrl"));
        assertSame(delegate, getField(player, "delegate"));
        assertSame(playerView, getField(player, "playerView"));
        assertEquals(500, (int) getField(player, "bufferTime"));
        assertEquals(2000, (int) getField(player, "maxBufferTime"));
        assertEquals(false, getField(player, "hwEnable"));
        assertEquals("udp", getField(player, "rtspTransport"));
        assertEquals("key1", getField(player, "cryptoKey"));
        assertTrue(playerView.getRenderView() instanceof TextureView);
    }

    @Test
    public void controlDirAnswersTheDigestChallenge() throws Exception {
        try (MockWebServer camera = new MockWebServer()) {
            camera.enqueue(new MockResponse().setResponseCode(401)
                    .addHeader("WWW-Authenticate", "Digest realm=\"cam\", nonce=\"n0nce\", qop=\"auth\""));
            camera.enqueue(new MockResponse());
            camera.start(InetAddress.getByName("127.0.0.1"), 80);
            manager.setBaseInfo(null, "operator", "secret", "127.0.0.1", "ch1");

            manager.controlDir(null);
            manager.controlDir(PTZ.Up);

            RecordedRequest challenged = camera.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=up", challenged.getPath());
            RecordedRequest answered = camera.takeRequest(10, TimeUnit.SECONDS);
            assertEquals(challenged.getPath(), answered.getPath());
            String authorization = answered.getHeader("Authorization");
            assertTrue(authorization, authorization.startsWith("Digest ")
                    && authorization.contains("username=\"operator\""));
            assertEquals(2, camera.getRequestCount());
        }
    }
}
