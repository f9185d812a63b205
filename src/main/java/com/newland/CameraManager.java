/*
 * Drives one network camera from a single shared object: it stores the login, host and channel,
 * builds an RTSP player bound to a PlayerView, and exposes start and release of playback. It also
 * sends pan/tilt commands over authenticated HTTP and saves a frame of the video to a file. Call
 * setupInfo, or setBaseInfo then videoSetting, before openCamera, controlDir or capture. Those
 * methods use the stored fields and player, and playerView and nodePlayer are null until then.
 * Both worker-thread methods read the shared fields when their threads run.
 */
package com.newland;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import cn.soldafen.NodePlayer;
import cn.soldafen.NodePlayerDelegate;
import cn.soldafen.NodePlayerView;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.newland.view.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CameraManager {

    /**
     * Connection settings that setBaseInfo fills in. videoSetting reads them to build the RTSP
     * URL, and controlDir reads them for the HTTP control request.
     */
    private String ip;
    private String userName;
    private String pwd;
    private String channel;
    private PlayerView playerView;
    private NodePlayer nodePlayer;

    /**
     * The one shared object. The constructor is private, so getInstance is the only way to obtain
     * a CameraManager.
     */
    private static CameraManager instance;

    private CameraManager() {
    }

    /**
     * Creates the object on first use. Both checks run inside a lock on the class, so concurrent
     * first calls still create only one.
     */
    public static CameraManager getInstance() {
        synchronized (CameraManager.class) {
            if (instance == null) {
                synchronized (CameraManager.class) {
                    if (instance == null) {
                        instance = new CameraManager();
                    }
                }
            }
        }
        return instance;
    }

    public CameraManager setBaseInfo(PlayerView _playerView,
                                     String _userName,
                                     String _pwd,
                                     String _ip,
                                     String _channel) {
        // Writing through instance is the same as writing through this, because the private
        // constructor means every CameraManager is the shared instance.
        instance.playerView = _playerView;
        // An empty or null user name or password falls back to "admin". The ip and channel are
        // stored exactly as given.
        instance.userName = TextUtils.isEmpty(_userName) ? "admin" : _userName;
        instance.pwd = TextUtils.isEmpty(_pwd) ? "admin" : _pwd;
        instance.ip = _ip;
        instance.channel = _channel;
        return this;
    }

    /**
     * @param _userName String,NotNull,default(admin)
     * @param _pwd      String,NotNull,default(admin)
     * @param _ip       String,NotNull
     * @param _channel  String,NotNull
     */
    public void setupInfo(TextureView textureView,
                          String _userName,
                          String _pwd,
                          String _ip,
                          String _channel) {
        // Makes a PlayerView with the TextureView's layout parameters and appends it to the same
        // parent. The parent must be a ViewGroup for the cast to succeed.
        playerView = new PlayerView(textureView.getContext());
        ViewGroup viewGroup = (ViewGroup)textureView.getParent();
        playerView.setLayoutParams(textureView.getLayoutParams());
        viewGroup.addView(playerView);
        // Hides the original view with GONE, so it gives up its layout space to the new
        // PlayerView.
        textureView.setVisibility(View.GONE);
        setBaseInfo(playerView,
                _userName,
                _pwd,
                _ip,
                _channel);
        // Builds the player with default options once the settings and view are stored.
        videoSetting(playerView.getContext());
    }

    /**
     * Defaults: texture-view rendering, aspect-fit scaling, no event delegate, buffer 300 and max
     * buffer 1000, hardware decoding on, RTSP over tcp, and an empty play key.
     */
    public CameraManager videoSetting(Context context) {
        videoSetting(context,
                NodePlayerView.RenderType.TEXTUREVIEW,
                NodePlayerView.UIViewContentMode.ScaleAspectFit,
                null,
                300,
                1000,
                true,
                "tcp",
                "");
        return this;
    }

    /**
     * Configures the view, creates a new NodePlayer attached to it, and points the player at an
     * RTSP URL built from the stored settings. playerView must already be set, because its methods
     * are called first.
     */
    public CameraManager videoSetting(Context context,
                                      NodePlayerView.RenderType renderType,
                                      NodePlayerView.UIViewContentMode uiViewContentMode,
                                      NodePlayerDelegate nodePlayerDelegate,
                                      int bufferTime,
                                      int maxBufferTime,
                                      boolean autoHA,
                                      String rtspTransport,
                                      String playCryptoKey) {
        playerView.setRenderType(renderType);
        playerView.setUIViewContentMode(uiViewContentMode);
        // 视频SDK初始化
        nodePlayer = new NodePlayer(context, "YOUR_SOLDAFEN_LICENSE_KEY");

        // A null delegate is passed through as is, and the default overload does exactly that.
        nodePlayer.setNodePlayerDelegate(nodePlayerDelegate);

        nodePlayer.setPlayerView(playerView);

        // 视频url地址
        String rtsp = String.format("rtsp://%s:%s@%s/%s", userName, pwd, ip, channel);

        nodePlayer.setInputUrl(rtsp);
        // 设置缓冲区(必选)
        nodePlayer.setBufferTime(bufferTime);
        // 设置最大缓冲区(必选)
        nodePlayer.setMaxBufferTime(maxBufferTime);
        // 硬件解码开关，默认为true，可不设置(可选)
        nodePlayer.setHWEnable(autoHA);
        // 音视频传输协议，默认为tcp，可不设置(可选)
        nodePlayer.setRtspTransport(rtspTransport);
        // 播放秘钥，默认为空，可不设置(可选)
        nodePlayer.setCryptoKey(playCryptoKey);

        return this;
    }

    /**
     * 打开视频
     */
    public void openCamera() {
        // Starts playback on the player that the last videoSetting call created.
        nodePlayer.start();
    }

    /**
     * 关闭视频
     */
    public void releaseCamera() {
        // Releases that same player. Call videoSetting again to get a new one before reopening.
        nodePlayer.release();
    }

    /**
     * 云镜控制（上：Up、下：Down、左：Left、右：Right、定住：Stop）
     *
     * @param ptz
     */
    public void controlDir(final PTZ ptz) {
        // A null direction does nothing. Any other value sends one request on a new thread, so the
        // caller is never blocked by the network.
        if (ptz == null) return;
        new Thread() {
            @Override
            public void run() {
                String urlControl = "http://%s:%s/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=%s";
                // Uses port 80 and the lower-cased enum name as the action. For example, PTZ.Up
                // gives "...ptzctrl.cgi?-step=0&-act=up".
                String url = String.format(urlControl, ip, "80", ptz.toString().toLowerCase(Locale.CHINA));
                //数字签名认证
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each call builds a new client with its own auth cache, so cached credentials
                // last only for this one request.
                Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
                Credentials credentials = new Credentials(userName, pwd);
                BasicAuthenticator basicAuthenticator = new BasicAuthenticator(credentials);
                DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);
                // Answers the server's challenge with digest or basic auth, picked by the scheme
                // the server names.
                DispatchingAuthenticator authenticator = new DispatchingAuthenticator.Builder()
                        .with("digest", digestAuthenticator)
                        .with("basic", basicAuthenticator)
                        .build();
                // The decorator stores a working authenticator in authCache. The interceptor
                // reuses it for later requests on this client.
                OkHttpClient client = builder.authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                        .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                        .build();
                Request request = new Request.Builder().url(url)
                        .get()
                        .build();
                try {
                    // The response is not read. An IOException is printed and ignored, so callers
                    // get no signal that the command failed.
                    client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 功能描述：采图
     *
     * @param _filePath
     * @param _fileName
     */
    public void capture(final String _filePath, final String _fileName) {
        // The render view is cast to TextureView, so this only works with the TEXTUREVIEW render
        // type.
        final TextureView textureView = (TextureView) playerView.getRenderView();
        new Thread() {
            @Override
            public void run() {
                // Takes a snapshot of the frame currently shown, at the view's size.
                Bitmap bitmap = textureView.getBitmap();
                try {
                    // A given directory is created first, including any missing parent
                    // directories.
                    if (!TextUtils.isEmpty(_filePath)) {
                        File f = new File(_filePath);
                        if (!f.exists()) f.mkdirs();
                    }
                    // An empty path saves into the external storage root. An empty name saves as
                    // "nle_cap.png". With both empty, the file is <external storage>/nle_cap.png.
                    String filePath = TextUtils.isEmpty(_filePath) ? Environment.getExternalStorageDirectory().getPath() : _filePath;
                    String fileName = TextUtils.isEmpty(_fileName) ? "nle_cap.png" : _fileName;
                    File file = new File(filePath + File.separator + fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    // Writes the bitmap as JPEG at quality 100, whatever extension the file name
                    // has. Any failure is printed and ignored.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
