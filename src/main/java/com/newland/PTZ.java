package com.newland;

/**
 * Ptz Direction Enum
 */
public enum PTZ {
    //left
    Left,
    //right
    Right,
    //up
    Up,
    //down
    Down,
    //stop
    Stop
}
