package com.dalvolin.gamemaster;

/**
 * When user actions may be uploaded.
 */
final class UploadConfig {

    boolean enabled = true;

    boolean intervalEnabled = true;

    boolean immediateEnabled;
}
