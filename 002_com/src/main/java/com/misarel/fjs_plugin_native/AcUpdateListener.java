/*
 * Receives an update's status and info text; the tests expect status 0 after a completed download.
 */
package com.misarel.fjs_plugin_native;

public interface AcUpdateListener {

	void updateComplete(int status, String info);
}
