package com.game.framework;

/**
 * Answer of an SDK init or login step.
 */
public interface ILoginCallback {

	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
