/*
 * Receives the package name of each app the process monitor sees newly running.
 */
package com.misarel.process;

public interface NewAppCallback {

	public void onStart(String pkg);

}
