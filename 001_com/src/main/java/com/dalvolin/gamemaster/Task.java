package com.dalvolin.gamemaster;

/**
 * Base of jobs that end by applying an upload config.
 */
abstract class Task implements Runnable {

    @Override
    public void run() {
    }

    void execute(UploadConfig config) {
        ConfigManager.setUploadConfig(config);
    }
}
