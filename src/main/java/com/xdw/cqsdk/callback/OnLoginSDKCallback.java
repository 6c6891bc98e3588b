package com.xdw.cqsdk.callback;

/**
 * Implemented by the game to hear of a logout, which comes with a code and a message.
 */
public interface OnLoginSDKCallback {
   void onLogoutSuccess(int code, String msg);
}
