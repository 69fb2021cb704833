/*
 * Stand-in for Sinch's CallState (see Sinch).
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    PROGRESSING, ESTABLISHED, ENDED
}
