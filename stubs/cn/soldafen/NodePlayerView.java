package cn.soldafen;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for the video player SDK's video view, which is not rebuilt: it holds the render view. */
public class NodePlayerView extends FrameLayout {

    public enum RenderType { TEXTUREVIEW }

    public enum UIViewContentMode { ScaleAspectFit }

    private View renderView;
    private UIViewContentMode contentMode;

    public NodePlayerView(Context context) {
        super(context);
    }

    public void setRenderType(RenderType renderType) {
        removeAllViews();
        renderView = new TextureView(getContext());
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUIViewContentMode(UIViewContentMode contentMode) {
        this.contentMode = contentMode;
    }

    public View getRenderView() {
        return renderView;
    }
}
