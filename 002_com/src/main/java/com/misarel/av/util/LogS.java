/*
 * Gates debug logging behind DEBUG and optional toasts behind SHOWTOAST. Toasts are posted through
 * a Handler created when the class loads.
 */
package com.misarel.av.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class LogS {

	public static boolean DEBUG = true;

	public static boolean SHOWTOAST = false;

	private static Context ctx = null;

	private static Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (SHOWTOAST)
				Toast.makeText(ctx, (String) msg.obj, Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	/**
	 * Handler(callback) binds to the looper of the thread that first loads this class, so toasts
	 * are shown on that thread.
	 */
	private static Handler handler = new Handler(callback);

	public static void setLogEnabled(boolean v) {
		DEBUG = v;
	}

	public static int d(String tag, String msg) {
		// Logs under one fixed tag no matter which tag is passed.
		return DEBUG ? Log.d("Secneo", msg) : 0;
	}

	public static int d(String msg) {
		return DEBUG ? Log.d("myTag", msg) : 0;
	}

	/**
	 * 通过Handler显示Toast，方便调试
	 */
	public static void showToast(Context ctx, String msg) {
		// Stored statically, so the latest context is used for every pending toast.
		LogS.ctx = ctx;
		Message m = new Message();
		m.obj = msg;
		handler.sendMessage(m);
	}
}
