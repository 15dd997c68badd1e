package com.game.framework.unity;

/**
 * JNI entry of libPluginProtocol (loaded by the Unity activity): loads the configured plugins.
 */
public class GameActivity {

	public static native void nativeLoadPlugins();
}
