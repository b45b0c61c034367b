/*
 * Runs tracker commands one at a time on a dedicated background thread. onCreate builds the mail
 * sender, the storage manager and a HandlerThread. startService wraps a Bundle in a message, and
 * the handler then calls onHandleIntent on that thread. onHandleIntent reads the command code and
 * server, then either runs a crash, log or zip reporter or deletes the cached subdirectory.
 * Because one looper handles messages in arrival order, commands never overlap. onCreate must run
 * before startService, since the handler only exists after it.
 */
package com.seltetec.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.sender.MailSender;
import com.seltetec.tracker.sender.Sender;

import java.io.File;

/**
 * Task queue executor
 */
public class VobileService {

    /**
     * Bundle keys under which callers pass the command, server and file path that onHandleIntent
     * reads.
     */
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_PATHS = "KEY_PATHS";
    public static final String KEY_ERROR = "KEY_ERROR";
    public static final String KEY_CMD = "KEY_CMD";
    public static final String KEY_SERVER = "KEY_SERVER";

    /**
     * Command codes stored under KEY_CMD; any other value reaches the default branch and does
     * nothing.
     */
    public static final int CRASH_REPORT = 1;
    public static final int LOG_REPORT = 2;
    public static final int ZIP_REPORT = 3;
    public static final int CLEAR_CACHE = 4;

    private StorageManager manager = null;
    private Sender sender;
    private Context context = null;

    private Looper serviceLooper;
    private ServiceHanlder serviceHandler;

    public void onCreate(Context context) {
        this.context = context;
        sender = new MailSender();
        manager = new StorageManager(context);
        // The sender is prepared before the thread starts, so no queued command can reach an
        // unprepared sender.
        sender.prepare();
        HandlerThread thread = new HandlerThread("VobileService");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHanlder(serviceLooper);
    }

    public void onDestroy() {
        sender.shutdown();
        // Looper.quit discards messages still waiting, so commands queued but not yet handled are
        // dropped.
        serviceLooper.quit();
    }

    public void startService(Bundle bundle) {
        // The message is already targeted at serviceHandler, so sendToTarget just enqueues it and
        // returns at once.
        Message msg = serviceHandler.obtainMessage();
        msg.obj = bundle;
        msg.sendToTarget();
    }

    protected void onHandleIntent(Bundle bundle) {
        // getInt yields 0 when KEY_CMD is absent, and 0 matches no case.
        int cmd = bundle.getInt(KEY_CMD);
        String url = bundle.getString(KEY_SERVER);

        switch (cmd) {
            case CRASH_REPORT:
                CrashReporter crashReporter = new CrashReporter(sender, manager, url);
                crashReporter.execute();
                break;
            case LOG_REPORT:
                String path = bundle.getString(KEY_PATH);
                ReportBuilder builder = new ReportBuilder(context);
                LogReporter logReporter = new LogReporter(sender, manager, builder, "bluesky/logs", "log", url,
                        path);
                logReporter.execute();
                break;
            case ZIP_REPORT:
                ZipReporter zipReporter = new ZipReporter(sender, manager, "bluesky/backdir", url);
                zipReporter.execute();
                break;
            case CLEAR_CACHE:
                // Removes the whole subtree under the storage directory, including the logs and
                // backdir folders the reporters read.
                File dir = new File(manager.getDir(), "bluesky");
                if (dir.exists())
                    delete(dir);
                break;

            default:
                /* ignore it */
                break;
        }

    }

    /**
     * File.delete removes only empty folders, so the contents go first.
     */
    private static void delete(File file) {
        // listFiles returns null for a plain file or on an I/O error, so a leaf skips the loop and
        // is deleted directly.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        // The boolean result is ignored, so a file that cannot be removed is left in place
        // silently.
        file.delete();
    }

    private final class ServiceHanlder extends Handler {

        public ServiceHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the HandlerThread, not on the thread that called startService.
            onHandleIntent((Bundle) msg.obj);
        }

    }

}
