package com.seltetec.tracker;

import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.sender.Sender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ZipReporter is designed for sending the files of the directory specified by caller.
 */
public class ZipReporter extends Reporter {

    /**
     * @param sender
     *            specify the sender
     * @param manager
     *            specify the storage manager
     * @param dir
     *            specify the target sub directory
     */
    public ZipReporter(Sender sender, StorageManager manager, String dir, String url) {
        super(sender, manager);
        this.path = dir;
        this.url = url;
    }

    private String path = null;
    private String url = null;

    public void execute() {
        File dir = new File(manager.getDir(), path);
        // A missing path, a plain file or an empty directory means there is nothing to send.
        if (!dir.exists() || !dir.isDirectory() || 0 == dir.list().length)
            return;

        List<String> paths = new ArrayList<String>();
        for (File file : dir.listFiles()) {
            // Every entry is sent, subdirectories included, with no filter.
            paths.add(file.getPath());
        }

        if (paths.isEmpty())
            return;

        // Files are cleared only after the sender reports success, so after a failure they stay
        // for a later ZIP_REPORT.
        if (sender.send(url, paths)) {
            clear(paths);
        }
    }

}
