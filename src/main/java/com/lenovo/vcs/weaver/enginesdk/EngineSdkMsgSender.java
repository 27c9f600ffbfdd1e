package com.lenovo.vcs.weaver.enginesdk;

/**
 * Identifies the module that sends a message through the engine SDK.
 */
public class EngineSdkMsgSender {
    /** Messages sent from a UI dialog. */
    public static final int ES_MSG_SENDER_UI_DIALOG = 1;
}
