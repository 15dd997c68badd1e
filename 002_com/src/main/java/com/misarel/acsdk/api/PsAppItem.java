/*
 * Holds one parsed ps row: owning user, process id, parent id and name.
 */
package com.misarel.acsdk.api;

public class PsAppItem {
	public String user = "";
	public int pid = 0; // 进程id
	public int ppid = 0;
	public String processName = "";
}
