/*
 * Stand-in for Sinch's CallClientListener (see Sinch): told of a call to this client's user.
 */
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call incomingCall);
}
