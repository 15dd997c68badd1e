package com.dalvolin.gamemaster;

/**
 * Engine-side state changes.
 */
interface VpnStateCallback {
    void setAccelerating(boolean on);
}
