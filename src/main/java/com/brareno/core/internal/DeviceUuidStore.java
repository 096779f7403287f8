/*
 * Supplies a persistent random device UUID, stored as a single line in a file in the app's private
 * files directory. getOrCreateUuid tries sources in a fixed order: this app's own file, then the
 * same relative files path under each installed app's data directory, and only then a freshly
 * generated UUID. A UUID taken from another app, or newly generated, is written back to the local
 * file, so later calls end at the first step. All members are static, and the file is the only
 * state they share.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

/**
 * read and store device uuid
 */
final class DeviceUuidStore {
    /**
     * Name used both for this app's own file and for the file searched for in other apps'
     * directories.
     */
    private static final String UUID_FILE = "brareno.uuid";

    private static String generateRandomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Never returns null, because generation is the last fallback. If writeUuid fails it only
     * logs, so a later call can return a different UUID.
     */
    static String getOrCreateUuid(Context context) {
        String uuid = readLocalUuid(context);
        if (uuid == null) {
            uuid = readUuidFromOtherApps(context);
        }

        if (uuid == null) {
            uuid = generateRandomUuid();
            writeUuid(context, uuid);
            PPLog.d("pplus", "generate new uuid");
        }

        return uuid;
    }

    /**
     * Returns only the first line, or null for an empty stream, which callers treat as "not
     * found". Read errors are logged and rethrown. The caller still closes the stream it passed
     * in.
     */
    private static String readUuid(InputStream is) throws IOException {
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            return reader.readLine();
        } catch (Exception e) {
            PPLog.w("pplus", "falied to read uuid content from input stream" + e);
            throw e;
        } finally {
            Util.closeQuietly(reader);
            Util.closeQuietly(isr);
        }
    }

    private static void writeUuid(Context context, String uuid) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter writer = null;
        // Failures are only logged, so callers cannot tell whether the file was written.
        try {
            // world readable so that other apps can share the same uuid
            fos = context.openFileOutput(UUID_FILE, Context.MODE_WORLD_READABLE);
            osw = new OutputStreamWriter(fos, "utf-8");
            writer = new BufferedWriter(osw);
            writer.write(uuid);
        } catch (Exception e) {
            PPLog.w("pplus", "failed to write uuid to file:" + e);
        } finally {
            Util.closeQuietly(writer);
            Util.closeQuietly(osw);
            Util.closeQuietly(fos);
        }
    }

    /**
     * Builds the files path relative to this app's data dir. For example, files dir
     * "/data/data/a.b/files" with data dir "/data/data/a.b" gives "/files". That suffix is
     * appended to each installed app's dataDir, and the first path where the named file exists is
     * returned. The result depends on the order of the package manager's list. Returns null when
     * no app has the file.
     */
    private static File findUuidFile(Context ctx, String uuid) {
        String fileDir = ctx.getFilesDir().getAbsolutePath();
        int appDirLen = ctx.getApplicationInfo().dataDir.length();
        String pathForCurrentApp = fileDir.substring(appDirLen);
        List<ApplicationInfo> apps = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            String otherDataDir = app.dataDir;
            String otherDir = otherDataDir + pathForCurrentApp;
            File f = new File(otherDir, uuid);
            PPLog.d("pplus", "search file in " + otherDataDir);
            if (f.exists()) {
                PPLog.d("pplus", "searched file in " + otherDataDir);
                return f;
            }
        }
        return null;
    }

    /**
     * Any error while opening or reading is logged and gives null. A non-null value is copied into
     * this app's local file so the search is not repeated.
     */
    private static String readUuidFromOtherApps(Context context) {
        FileInputStream fis = null;

        String uuid = null;

        File f = findUuidFile(context, UUID_FILE);
        if (f != null) {
            try {
                fis = new FileInputStream(f);
                uuid = readUuid(fis);
                PPLog.d("pplus", "got uuid from other app " + f.getAbsolutePath());
            } catch (Throwable e) {
                PPLog.w("pplus", e);
            } finally {
                Util.closeQuietly(fis);
            }

            if (uuid != null) {
                writeUuid(context, uuid);
            }
        }

        return uuid;
    }

    /**
     * Checks fileList for the exact name before opening, so a missing file gives null without an
     * exception. Any thrown error is also logged and gives null.
     */
    private static String readLocalUuid(Context context) {
        FileInputStream fis = null;
        String uuid = null;
        try {
            String localfiles[] = context.fileList();
            if (localfiles == null) {
                return null;
            }

            for (String localfile : localfiles) {
                if (localfile.equals(UUID_FILE)) {
                    fis = context.openFileInput(UUID_FILE);
                    uuid = readUuid(fis);
                    PPLog.d("pplus", "got uuid from app local");
                    break;
                }
            }
        } catch (Throwable e) {
            PPLog.w("pplus", e);
        } finally {
            Util.closeQuietly(fis);
        }
        return uuid;
    }

    /**
     * Removes only this app's copy. Copies left in other apps can still be found again by
     * getOrCreateUuid.
     */
    private static void deleteUuidFile(Context context) {
        context.deleteFile(UUID_FILE);
    }
}
