package com.newland.view;

import android.content.Context;

import cn.soldafen.NodePlayerView;

public class PlayerView extends NodePlayerView {

    public PlayerView(Context context) {
        super(context);
    }
}
