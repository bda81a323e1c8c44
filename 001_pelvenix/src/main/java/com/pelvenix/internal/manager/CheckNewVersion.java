/*
 * Checks a remote update server for a newer system version. It POSTs project, version name, build
 * time and SDK level, then parses the JSON reply. The application-level "status" field decides the
 * result. Code 1000 fills every field of SystemVersionContent, 1010 fills only the version name
 * and release notes, and anything else, like a network or parse failure, gives null. The URL and
 * timeout come from resources unless the caller supplies them.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvenix.common.os.Build;
import com.pelvenix.common.os.Util;
import com.pelvenix.internal.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;


public class CheckNewVersion {
    
    private static final String TAG = "Jzs.CheckNewVersion";

    /**
     * These are compared against the "status" field of the JSON body, not the HTTP status code,
     * which must separately be 200.
     */
    private static final int HTTP_RESPONSE_SUCCESS = 1000;

    private static final int HTTP_RESPONSE_NO_UPDATE = 1010;

    /**
     * Keys missing from the reply leave the matching fields untouched. Any exception, including a
     * missing "status", is logged and gives null.
     */
    private static SystemVersionContent parseCheckVersionInfo(String result) {
        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "parseCheckVersionInfo, result can't be empty");
            return null;
        }

        try {
        	JSONObject jo = new JSONObject(result);
            if (jo.getInt("status") == HTTP_RESPONSE_SUCCESS) {
            	SystemVersionContent res = new SystemVersionContent();
            	if (jo.has("vername")) {
            		res.versionName = jo.getString("vername");
            	}
            	if (jo.has("dlurl")) {
            		res.dlurl = jo.getString("dlurl");
            	}
            	if (jo.has("size")) {
            		res.fileSize = jo.getLong("size");
            	}
            	if (jo.has("release_notes")) {
            		res.releaseNote = jo.getString("release_notes");
            	}
                if (jo.has("detailurl")) {
                    res.detailurl = jo.getString("detailurl");
                }
            	return res;
            }else if(jo.getInt("status") == HTTP_RESPONSE_NO_UPDATE) {
            	SystemVersionContent res = new SystemVersionContent();
            	if (jo.has("vername")) {
            		res.versionName = jo.getString("vername");
            	}
            	if (jo.has("release_notes")) {
            		res.releaseNote = jo.getString("release_notes");
            	}
            	
            	return res;
            } else {
                Log.w(TAG, "parseCheckVersionInfo, result:" + result);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseCheckVersionInfo, Exception:", e);
        }

        return null;
    }

    public static SystemVersionContent checkVersion(Context context) {
        String url = context.getResources().getString(R.string.ota_address_check_version);
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "checkNewVersion, check url can't be empty");
            return null;
        }

        int timeout = context.getResources().getInteger(R.integer.ota_check_version_timeout);

        return checkVersion(context, url, timeout);
    }

    /**
     * An empty url or a negative timeout is replaced from resources. A timeout of 0 is kept as
     * given.
     */
    public static SystemVersionContent checkVersion(Context context, String url, int timeout) {
        SystemVersionContent result = null;

        if (TextUtils.isEmpty(url)) {
            url = context.getResources().getString(R.string.ota_address_check_version);
        }

        if (timeout < 0) {
            timeout = context.getResources().getInteger(R.integer.ota_check_version_timeout);
        }

        // With no network connection, or with no URL even after the resource fallback, no request
        // is made and null is returned.
        if (Util.isNetWorkAvailable(context) && !TextUtils.isEmpty(url)) {
            HttpManager httpmanager = new HttpManager(url, timeout);
            try {
                ArrayList<BasicNameValuePair> bnvpa = new ArrayList<BasicNameValuePair>();

                bnvpa.add(new BasicNameValuePair("project", Build.getProjectName()));
                bnvpa.add(new BasicNameValuePair("version", Build.getVersionName()));
                bnvpa.add(new BasicNameValuePair("utc",
                              String.valueOf(android.os.Build.TIME)));
                bnvpa.add(new BasicNameValuePair("sdkversion", android.os.Build.VERSION.SDK));

                HttpResponse response = httpmanager.doPost(null, bnvpa);

                if (null != response) {
                    StatusLine status = response.getStatusLine();
                    if (HttpStatus.SC_OK == status.getStatusCode()) {
                        // The body is read with getChunkedContent and parsed only when the HTTP
                        // status is 200.
                        result = parseCheckVersionInfo(httpmanager.getChunkedContent(response
                                .getEntity()));
                    } else {
                        Log.e(TAG, "checkNewVersion, ReasonPhrase = " + status.getReasonPhrase());
                    }
                } else {
                    Log.e(TAG, "checkNewVersion, net request fail response = null");
                }
            } catch (Exception e) {
                Log.e(TAG, "checkNewVersion, Exception:", e);
            }
            // Runs after both success and any caught exception, so the connection is released
            // whenever a request was attempted.
            httpmanager.release();
        } else {
            Log.e(TAG, "checkNewVersion, must connect to network");
        }

        return result;
    }
}
