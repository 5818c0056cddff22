/*
 * Helpers that build report content: an app version string, an error description from a Throwable,
 * and the JSON body sent by ReportSender.
 */
package com.component.secure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportUtils {

    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            long versionCode = pi.getLongVersionCode();
            version = pi.versionName + "." + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Fixed error code returned when the package lookup fails.
            version = "er:-10007";
        }
        return version;
    }

    /**
     * Returns "stacktrace|abis|display", with the supported ABIs sorted and comma-joined.
     */
    public static String buildErrorInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String stacktrace = sw.toString();

        ArrayList<String> abiList = new ArrayList<>();
        abiList.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        // Sorting keeps the order stable, so ["x86_64", "arm64-v8a"] becomes "arm64-v8a,x86_64".
        Collections.sort(abiList);

        StringBuilder abis = new StringBuilder();

        for (String abi : abiList) {
            if (abis.length() > 0) {
                abis.append(",");
            }
            abis.append(abi);
        }

        return stacktrace + "|" + abis.toString() + "|" + Build.DISPLAY;
    }

    /**
     * Returns null only when a put throws; client_version, platform and k_id are constants.
     */
    public static JSONObject buildPayload(String identifier, String payload,
                                          String appID, String appVersion) {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject();
            jsonObj.put("app_id", appID);
            jsonObj.put("app_version", appVersion);
            jsonObj.put("client_version", "4.25.1.133.nvc");
            jsonObj.put("identifier", identifier);
            jsonObj.put("platform", "P_ANDROID");
            jsonObj.put("payload", payload);
            jsonObj.put("k_id", 1);

        } catch (JSONException e) {
            return null;
        }

        return jsonObj;
    }
}
