package com.newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import cn.soldafen.NodePlayerDelegate;
import cn.soldafen.NodePlayerView;
import com.newland.view.PlayerView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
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

    /** An app's screen: a FrameLayout holding a 320x240 TextureView, handed to setupInfo and laid out. */
    private PlayerView setupInfoOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        TextureView textureView = new TextureView(activity);
        frame.addView(textureView, new FrameLayout.LayoutParams(320, 240));
        activity.setContentView(frame);
        manager.setupInfo(textureView, "", null, "127.0.0.1", "ch1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, textureView.getVisibility());
        assertSame(textureView.getLayoutParams(), frame.getChildAt(1).getLayoutParams());
        return (PlayerView) frame.getChildAt(1);
    }

    /** Waits, bounded, until capture's thread has written a whole JPEG (FF D8 ... FF D9) and reads it back. */
    private static Bitmap awaitJpeg(File file) throws Exception {
        for (int i = 0; i < 100; i++) {
            byte[] b = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (b.length > 4 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8
                    && b[b.length - 2] == (byte) 0xFF && b[b.length - 1] == (byte) 0xD9) {
                return BitmapFactory.decodeByteArray(b, 0, b.length);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no JPEG at " + file);
    }

    @Test
    public void setupInfoPutsPlayerViewInPlaceOfTextureView() {
        PlayerView playerView = setupInfoOnScreen();

        assertTrue(playerView.getRenderView() instanceof TextureView);
        assertSame(playerView, getField(player(), "playerView"));
        assertEquals("rtsp://admin:admin@127.0.0.1/ch1", getField(player(), "inputUrl"));
    }

    @Test
    public void captureSavesTheShownPictureAsJpegInANewFolder() throws Exception {
        PlayerView playerView = setupInfoOnScreen();
        manager.openCamera();
        File dir = new File(Environment.getExternalStorageDirectory(), "new/caps");

        manager.capture(dir.getPath(), "snap.jpg");

        Bitmap picture = awaitJpeg(new File(dir, "snap.jpg"));
        assertEquals(playerView.getWidth(), picture.getWidth());
        assertEquals(playerView.getHeight(), picture.getHeight());
        assertEquals(320, picture.getWidth());
    }

    @Test
    public void captureWithoutPathOrNameUsesExternalStorageAndDefaultName() throws Exception {
        setupInfoOnScreen();
        manager.openCamera();

        manager.capture("", "");

        assertNotNull(awaitJpeg(new File(Environment.getExternalStorageDirectory(), "nle_cap.png")));
    }

    @Test
    public void releaseCameraReleasesThePicture() {
        setupInfoOnScreen();
        manager.openCamera();
        boolean[] released = {false};
        setField(player(), "surfaceTexture", new SurfaceTexture(false) {
            @Override
            public void release() {
                released[0] = true;
                super.release();
            }
        });

        manager.releaseCamera();

        assertTrue(released[0]);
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
