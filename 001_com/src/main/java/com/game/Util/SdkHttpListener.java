package com.game.Util;

/**
 * Answer of an SdkHttpTask request; called on the request's worker thread.
 */
public interface SdkHttpListener {

	public void onResponse(String response);

	public void onError();
}
