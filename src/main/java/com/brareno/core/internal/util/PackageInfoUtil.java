/*
 * Builds a compact signature of the user-installed apps on the device. getUserAppsSignature asks
 * getUserPackageNames for a semicolon-joined list of non-system package names, gzips it with
 * compress and Base64-encodes the bytes without line breaks. decompress reverses the gzip step.
 * hasMatchingPackage scans the same installed-package list for names containing any of the given
 * substrings. No state is kept between calls, and each call queries PackageManager afresh.
 */
package com.brareno.core.internal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class PackageInfoUtil {

    public static String getUserAppsSignature(Context ctx) {
        String result = null;
        try {
            String packageNames = getUserPackageNames(ctx);
            // TextUtils.isDigitsOnly returns true for an empty string, so an empty list (no user
            // apps, or a failed query) skips encoding and the method returns null; a non-empty
            // list always contains ';' separators and so is never digits-only.
            if (!TextUtils.isDigitsOnly(packageNames))
                result = Base64.encodeToString(compress(packageNames), Base64.NO_WRAP);
        } catch (IOException e) {
            // An IOException from compression also leaves the result null.
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unused")
    private static String decompress(byte[] bytes) throws IOException {
        StringBuilder unzip = new StringBuilder();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // The second argument is only the size of the gzip input buffer; it does not limit the
        // length of the output.
        GZIPInputStream gzis = new GZIPInputStream(bais, 1024);

        try {
            byte[] buffer = new byte[1024];
            int read = -1;
            while ((read = gzis.read(buffer)) != -1) {
                unzip.append(new String(buffer, 0, read));
            }
        } finally {
            gzis.close();
            bais.close();
        }

        return unzip.toString();
    }

    @SuppressWarnings("unused")
    private static boolean hasMatchingPackage(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        java.util.List<PackageInfo> pkgInfoList;
        boolean result = false;
        int pkgInfoListSize;

        try {
            // Flags 0 asks for no optional PackageInfo fields, since only packageName is read.
            pkgInfoList = pm.getInstalledPackages(0);
            pkgInfoListSize = pkgInfoList.size();

            for (int i = 0; i < pkgInfoListSize; i++) {
                PackageInfo pkgInfo = pkgInfoList.get(i);
                String pkgName = pkgInfo.packageName;

                for (String packageBanList : packages) {
                    // contains makes this a substring test, e.g. an entry "com.foo" matches
                    // "com.foo.bar"; the first hit breaks this loop, and the check below then ends
                    // the outer loop.
                    if (pkgName.contains(packageBanList)) {
                        result = true;
                        break;
                    }
                }

                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including one partway through the scan, returns whatever result had
            // reached, which is false unless a match came first.
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] compress(String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzos = new GZIPOutputStream(baos);

        try {
            gzos.write(str.getBytes());
            // Closing before toByteArray writes the gzip trailer, so the bytes form a complete
            // stream; setting null stops finally from closing it twice, yet if write throws,
            // finally still closes it.
            gzos.close();
            gzos = null;
            return baos.toByteArray();
        } finally {
            if (gzos != null)
                gzos.close();
            baos.close();
        }
    }

    private static String getUserPackageNames(Context context) {
        List<PackageInfo> pkgInfoList;
        int pkgInfoListSize;
        PackageManager pm;
        StringBuilder pkgStr = new StringBuilder();

        try {
            pm = context.getPackageManager();
            pkgInfoList = pm.getInstalledPackages(0);
            pkgInfoListSize = pkgInfoList.size();

            for (int i = 0; i < pkgInfoListSize; i++) {
                PackageInfo pkgInfo = pkgInfoList.get(i);
                String pkgName = pkgInfo.packageName;

                // 시스템 app 제외.
                if ((pkgInfo.applicationInfo.flags & 1) == 0)
                    pkgStr.append(pkgName).append(";");
            }
        } catch (Exception e) {
            // On failure the names gathered so far are still returned.
            e.printStackTrace();
        }

        return pkgStr.toString();
    }
}
