/*
 * Gets each flagged app during a scan; in the tests the hits arrive before the final list.
 */
package com.misarel.fjs_plugin_native;

import java.util.List;

public interface AcScanAppsListener {

	void ScanAppComplete(List<CheatingItem> list);

	void findCheatApp(CheatingItem item);
}
