/*
 * A process-wide singleton that sets up crash and log tracking. prepare starts the service, opens
 * a dated log mirror file and chains an uncaught exception handler in front of the previous one.
 * It then starts a logcat reader thread and queues a crash report and a zip report. reportLog
 * stops the reader, flushes Logger and queues a log report of the mirror file; release tears
 * everything down. The other methods use fields that only prepare sets, so prepare must run first.
 */
package com.seltetec.tracker;

import android.content.Context;
import android.os.Bundle;

import com.seltetec.stroge.DataMirror;
import com.seltetec.stroge.StorageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VobileTracker {
    private static VobileTracker instance = new VobileTracker();
    private boolean debug = false;
    private DataMirror dataMirror = null;
    private Context context = null;
    private String server = null;
    private LogCatReader logcatReader = null;
    private VobileService vobileService = new VobileService();
    private static boolean isInited = false;

    public static VobileTracker getInstance() {
        return instance;
    }

    public void prepare(Context context, String server, boolean openLogcat, boolean debug) {
        // isInited is static and set before any setup, so a second call returns at once even with
        // different arguments.
        if (isInited)
            return;
        isInited = true;
        this.debug = debug;
        this.context = context;
        vobileService.onCreate(context);
        this.server = server;

        Date now = new Date();
        StorageManager manager = new StorageManager(context);
        String storgeDir = manager.getDir() + "/bluesky/logs";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The file name is the yyyy-MM-dd date plus the process id in brackets; for pid 1234 it
        // ends in "[1234].log". A restarted process therefore writes a separate file on the same
        // day.
        dataMirror = new DataMirror(storgeDir + "/" + format.format(now) + "[" + android.os.Process.myPid() + "]"
                + ".log", 512 * 1024L);

        // The previous default handler is handed to the new one, so the new handler sits in front
        // of it instead of replacing it outright.
        Thread.UncaughtExceptionHandler prevExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        VobileExceptionHandler uncaughtExceptionHandler = new VobileExceptionHandler(context, prevExceptionHandler,
                dataMirror, server);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // In debug mode Logger is not initialised with the exception handler.
        if (!debug) {
            Logger.init(uncaughtExceptionHandler);
        }

        logcatReader = new LogCatReader(openLogcat);
        Thread thread = new Thread(logcatReader);
        thread.start();
        // Both commands go to the same queue, so the crash report always runs before the zip
        // report.
        sendCmd(VobileService.CRASH_REPORT);
        sendCmd(VobileService.ZIP_REPORT);
    }

    public void release() {
        vobileService.onDestroy();
        logcatReader.stop();
        dataMirror.close();
    }

    public void reportLog() {
        logcatReader.stop();
        Logger.flush();
        Bundle bundle = new Bundle();
        bundle.putInt(VobileService.KEY_CMD, VobileService.LOG_REPORT);
        // The mirror's file path becomes KEY_PATH, which the LOG_REPORT branch passes to
        // LogReporter.
        bundle.putString(VobileService.KEY_PATH, dataMirror.getPath());
        bundle.putString(VobileService.KEY_SERVER, server);
        vobileService.startService(bundle);
    }

    private void sendCmd(int cmd) {
        Bundle bundle = new Bundle();
        bundle.putInt(VobileService.KEY_CMD, cmd);
        bundle.putString(VobileService.KEY_SERVER, server);
        vobileService.startService(bundle);
    }

}
