/*
 * Serializable record of one flagged app; the tests read apkName as the app's label and pkgName as
 * its package.
 */
package com.misarel.fjs_plugin_native;

import java.io.Serializable;

public class CheatingItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String apkName;
	public String pkgName;
	public String filePath;
	public String details;
}
