package cn.soldafen;

/** Stand-in for the video player SDK's stream publisher, which is not rebuilt: the delegates only name it. */
public class NodePublisher {
}
