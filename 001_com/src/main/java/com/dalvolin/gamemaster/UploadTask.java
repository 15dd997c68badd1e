/*
 * Loads upload settings into a fresh UploadConfig and passes it to Task.execute.
 */
package com.dalvolin.gamemaster;

final class UploadTask extends Task {

    @Override
    public final void run() {
        UploadConfig config = new UploadConfig();
        ConfigManager.instance.loadUploadConfig(config);
        this.execute(config);
    }
}
