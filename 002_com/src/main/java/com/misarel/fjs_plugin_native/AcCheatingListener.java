/*
 * Gets one CheatingItem per hit; AddApkReceiver calls it from a background thread.
 */
package com.misarel.fjs_plugin_native;

public interface AcCheatingListener {

	void findOne(CheatingItem item);
}
