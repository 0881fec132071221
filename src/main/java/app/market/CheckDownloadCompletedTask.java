/*
 * Tells the engine whether an in-game download finished. It treats the download as complete when
 * zipFilePath names an existing regular file. When extract is set, it unpacks that zip into the
 * file's own directory first. It always reports exactly one result, 1 or 0, under host.lock,
 * whatever the outcome.
 */
package app.market;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Tells the engine whether an in-game download is complete: the file is at zipFilePath. With
 * extract, the zip is unpacked beside it first, and it counts as complete only if that worked.
 */
public class CheckDownloadCompletedTask implements Runnable {

    public final GameActivity host;
    public final String userId;
    public final String serverName;
    public final String fileName;
    public final String zipFilePath;
    public final boolean extract;

    public CheckDownloadCompletedTask(GameActivity host, String userId, String serverName, String fileName, String zipFilePath, boolean extract) {
        this.host = host;
        this.userId = userId;
        this.serverName = serverName;
        this.fileName = fileName;
        this.zipFilePath = zipFilePath;
        this.extract = extract;
    }

    @Override
    public void run() {
        File zip = new File(zipFilePath);
        // A missing path or a directory yields false, and then no extraction is attempted.
        boolean completed = zip.isFile();
        if (completed && extract) {
            try {
                unzip(zip, zip.getParentFile());
            } catch (IOException e) {
                // A failed unpack is logged and reported as 0, but entries already written stay on
                // disk.
                host.reportError("extract " + zipFilePath + ": " + e);
                completed = false;
            }
        }
        // Taking the host's lock keeps this call from overlapping any other native call.
        synchronized (host.lock) {
            host.engine.JniMarketFuncOnCheckDownloadCompleted(fileName, completed ? 1 : 0);
        }
    }

    /**
     * Each entry is written under dir by its stored name, and an existing file of that name is
     * overwritten.
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry can come before, or
                // without, its directory entry.
                target.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, which ends the 8192-byte copy loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
