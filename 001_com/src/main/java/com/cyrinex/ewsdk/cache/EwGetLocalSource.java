/*
 * Returns null for every url and context, so no locally cached response is given.
 */
package com.cyrinex.ewsdk.cache;

import android.content.Context;
import android.webkit.WebResourceResponse;

public class EwGetLocalSource {
	private static final String TAG = "SlugGetLocalSource";
	static public WebResourceResponse getFilterSourceResponse(String url,Context ctx){
                return null;
	}
}
