/*
 * Callback for state updates, with or without a numeric code.
 */
package com.dalvolin.gamemaster;

public interface StateListener {
    void onUpdate();

    void onUpdateCode(int code);
}
