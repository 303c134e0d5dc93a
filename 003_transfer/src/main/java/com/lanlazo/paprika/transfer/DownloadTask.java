/*
 * Downloads the files published under a transfer key into a local directory. run picks the
 * destination and checks it before handing over to TransferTask's run. The overrides supply the
 * download side: requestKey resolves the key and server, and performTransfer exchanges the local
 * file list with the session and builds one FileState per remote file. downloadFile fetches into a
 * temp file and renames it once the file is complete, and onFileTransferred sets the file's
 * modification time. Disk problems are reported with the detail codes declared here.
 */
package com.lanlazo.paprika.transfer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.paprika.transfer.info.ClientInfo;
import com.lanlazo.paprika.transfer.session.file.FileInfo;
import com.lanlazo.paprika.transfer.session.file.FileRequest;

public class DownloadTask extends TransferTask {

    // Construction

    public DownloadTask(Context context, String key) {
        this(context, key, null);
    }

    /**
     * @param customDir Destination directory of saving files<br>
     */
    public DownloadTask(Context context, String key, File customDir) {
        super(context);

        this.transferKey = key;

        // A non-null customDir wins over any download path given later in options.
        this.customDir = customDir;
    }

    // State

    public class DetailedState extends TransferTask.DetailedState {
        public static final int ERROR_NO_EXIST_KEY = 532;

        public static final int ERROR_FILE_NO_DOWNLOAD_PATH = 533;
        public static final int ERROR_FILE_NO_DISK_SPACE = 534;
        public static final int ERROR_FILE_DISK_NOT_MOUNTED = 535;
    }

    @Override
    public final String getStateName(int code) {
        String name;
        switch (code) {
            case DetailedState.ERROR_NO_EXIST_KEY:
                name = "ERROR_NO_EXIST_KEY";
                break;

            case DetailedState.ERROR_FILE_NO_DOWNLOAD_PATH:
                name = "ERROR_FILE_NO_DOWNLOAD_PATH";
                break;

            case DetailedState.ERROR_FILE_NO_DISK_SPACE:
                name = "ERROR_FILE_NO_DISK_SPACE";
                break;

            case DetailedState.ERROR_FILE_DISK_NOT_MOUNTED:
                name = "ERROR_FILE_DISK_NOT_MOUNTED";
                break;

            default:
                name = super.getStateName(code);
        }
        return name;
    }

    // Option & Flag

    public interface DownloadOption extends AuthBaseTask.Option {
        boolean isRenameOnConflict();

        boolean isAutoQuery();

        boolean isUseServerTime();

        String getDownloadPath();
    }

    protected File customDir;
    protected File downloadDir;

    private boolean useServerTime = true;
    /**
     * Both start as true and change only through a DownloadOption.
     */
    protected boolean autoQuery = true,
            renameOnConflict = true;

    @Override
    public void setOptionValues(BaseTask.Option options) {
        super.setOptionValues(options);

        if (options instanceof DownloadOption) {
            // getDownloadPath must not return null with a DownloadOption, since the File
            // constructor rejects a null path.
            downloadDir = new File(((DownloadOption) options).getDownloadPath());
            useServerTime = ((DownloadOption) options).isUseServerTime();
            renameOnConflict = ((DownloadOption) options).isRenameOnConflict();
            autoQuery = ((DownloadOption) options).isAutoQuery();
        }
    }

    //////// New methods

    private static String toRelativePath(String pathName) {
        StringBuilder sb = new StringBuilder();
        for (String part : pathName.split("/")) {
            if (part.length() == 0 || ".".equals(part) || "..".equals(part))
                continue;
            if (sb.length() > 0)
                sb.append(File.separatorChar);
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Compares against the path names of entries already created in files, so two remote files
     * with the same name in one response get different local names; files must be non-null, which
     * performTransfer ensures before calling this.
     */
    private boolean isPathInProgress(String path) {
        for (int i = 0; i < files.length; i++)
            if (files[i] != null && path.equals(files[i].getPathName()))
                return true;
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableBlocks(StatFs stat) {
        // getAvailableBlocksLong exists from API 18 on; older devices use the int variant, which
        // is enough here since callers only compare the count with zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return stat.getAvailableBlocksLong();
        else
            return stat.getAvailableBlocks();
    }

    //////// Override methods

    ///// BaseTask

    @Override
    public void run() {

        // Check download path
        if (customDir != null) {
            // Destination order: customDir, then the path from options, then a default folder
            // under external storage.
            downloadDir = customDir;
        } else if (downloadDir == null) {
            downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "SendAnywhere");
        }

        String extStoragePath = Environment.getExternalStorageDirectory().getPath();
        boolean run;
        // The mount check applies only to a directory whose path starts with the external storage
        // path; other directories skip it.
        if (downloadDir.getPath().startsWith(extStoragePath)) {
            // Require mount external storage
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                notifyState(State.ERROR, DetailedState.ERROR_FILE_DISK_NOT_MOUNTED);
                run = false;
            } else
                run = true;
        } else
            run = true;

        if (run) {
            if (!downloadDir.exists())
                downloadDir.mkdirs();

            // mkdirs reports failure only through its return value, so existence is checked again.
            if (!downloadDir.exists()) {
                notifyState(State.ERROR, DetailedState.ERROR_FILE_NO_DOWNLOAD_PATH);
                run = false;
            } else {
                StatFs stat = new StatFs(downloadDir.getAbsolutePath());
                // Only zero free blocks counts as no space; any positive count lets the transfer
                // start, and a disk that fills up later is handled in downloadFile.
                if (getAvailableBlocks(stat) == 0) {
                    notifyState(State.ERROR, DetailedState.ERROR_FILE_NO_DISK_SPACE);
                    run = false;
                }
            }
        }

        // Each failed check has already sent its ERROR, so only FINISHED_ERROR follows, and
        // super.run, with its authentication and requests, is skipped.
        if (!run)
            notifyState(State.FINISHED, DetailedState.FINISHED_ERROR);
        else
            super.run();
    }

    @Override
    protected final String getTaskName() {
        return "recv";
    }

    ///// TransferTask

    @Override
    final void notifyFinalState(String state) {
        // The key-specific ERROR is sent before the inherited final-state handling, so listeners
        // see it first.
        if ("wrong_key".equals(state))
            notifyState(State.ERROR, DetailedState.ERROR_NO_EXIST_KEY);

        super.notifyFinalState(state);
    }

    @Override
    protected final void requestKey() throws IOException, JSONException, TaskException {
        JSONObject rs;

        try {
            // URLEncoder does form encoding, which turns a space into '+'; replacing '+' with
            // "%20" gives path encoding, e.g. "ab c" becomes "ab+c" and then "ab%20c". A literal
            // '+' was already encoded as "%2B", so the replace leaves it alone.
            URL u = new URL(apiUrl, "key/search/" + URLEncoder.encode(transferKey, "UTF-8").replace("+", "%20"));
            rs = transferStore.postRequest(u, null);

            // The server's key replaces the given one when present, and server becomes null when
            // absent; a missing key or a 404 raises the TaskException that maps to
            // ERROR_NO_EXIST_KEY.
            transferKey = rs.optString("key", transferKey);
            transferServer = rs.optString("server", null);

            if (rs.optString("key", null) == null)
                throw new TaskException();
        } catch (IOException e) {
            if (transferStore.statusCode == 404)
                throw new TaskException();
            else
                throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    @Override
    protected final boolean performTransfer(String command, ClientInfo clientInfo) throws IOException, JSONException {
        // Returns whether the local FileState list gained entries or a total size changed. At most
        // two passes run: the first may send query instead of transfer, and a second pass, sending
        // transfer, runs only when the session's next command is query.
        boolean changed = false;

        for (int lp = 0; lp < 2; lp++) {
            // query when autoQuery mode
            if ("transfer".equals(command) && files == null && autoQuery)
                command = "query";

            // set local files
            if (files != null) {
                // Each file is reported by its temp file while the download is partial and by its
                // final file otherwise; a file that does not exist is sent with size -1, and
                // modification times are in seconds.
                FileInfo[] file_list = new FileInfo[files.length];
                for (int i = 0; i < file_list.length; i++) {
                    File f = files[i].getTempFile();
                    if (f == null || files[i].isComplete())
                        f = files[i].getFile();

                    file_list[i] = new FileInfo(files[i].getPathName(),
                            f.exists() ? f.length() : -1,
                            f.lastModified() / 1000);
                }
                session.setLocalFiles(file_list);
            }

            session.sendRequest(command, clientInfo);

            // Prepare local FileState instances
            int cnt = session.getFileCount();
            if (cnt > 0) {
                if (files != null) {
                    // Arrays.copyOf drops entries beyond cnt or pads with nulls; padded slots are
                    // then filled as new entries below.
                    if (files.length != cnt)
                        files = Arrays.copyOf(files, cnt);
                } else
                    files = new FileState[cnt];

                for (int i = 0; i < cnt; i++) {
                    FileRequest rinfo = session.getFileRequest(i);

                    if (files[i] != null) { // from local state
                        files[i].setTransferSize(rinfo.transferSize);
                        // changed reports that local state changed, either a new entry or a changed
                        // total size.
                        if (rinfo.totalSize != files[i].getTotalSize()) {
                            files[i].setTotalSize(rinfo.totalSize);
                            changed = true;
                        }
                    } else {
                        String fn = toRelativePath(rinfo.pathName);
                        // Example: if "photo.jpg" exists or is already claimed in this list,
                        // "photo(1).jpg", "photo(2).jpg" and so on are tried up to suffix 99, and
                        // the original name stays if all are taken. A dot at position 0 is not
                        // taken as an extension, so ".profile" becomes ".profile(1)".
                        if (renameOnConflict && (new File(downloadDir, fn).exists() || isPathInProgress(fn))) {
                            String baseName = fn;
                            String ext = "";
                            int extPos = baseName.lastIndexOf('.');
                            if (extPos > 0) {
                                baseName = fn.substring(0, extPos);
                                ext = fn.substring(extPos);
                            }

                            for (int suffix = 1; suffix < 100; suffix++) {
                                String candidate = String.format("%s(%d)%s", baseName, suffix, ext);
                                File lf = new File(downloadDir, candidate);
                                if (!lf.exists() && !isPathInProgress(candidate)) {
                                    fn = candidate;
                                    break;
                                }
                            }
                        }

                        // The path name stored here is the relative, possibly renamed one that
                        // isPathInProgress compares against.
                        files[i] = new FileState(new File(downloadDir, fn), fn, rinfo.transferSize, rinfo.totalSize);
                        changed = true;
                    }
                }
            }

            // after a query, run the transfer
            command = session.getNextCommand();
            // Any next command other than query ends the loop after this pass.
            if ("query".equals(command))
                command = "transfer";
            else
                break;
        }
        return changed;
    }

    @Override
    protected final void downloadFile(URL u, FileState fs) throws IOException, TaskException {

        File f = fs.getFile(), tf = fs.getTempFile();

        // Parent directories are created because the relative path can include subfolders.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        try {
            // The temp file receives the data, and it is renamed to the final name only when fs
            // reports completion after the call.
            transfer.download(u, tf, fs.getTransferSize());

            // if completed, rename temp file to complete file
            if (fs.isComplete())
                tf.renameTo(f);
        } catch (IOException e) {
            StatFs stat = new StatFs(downloadDir.getAbsolutePath());
            // After an IOException, zero free blocks turns it into ERROR_FILE_NO_DISK_SPACE, a
            // TaskException, which runWithRetry rethrows without retrying; other IO errors
            // propagate unchanged.
            if (getAvailableBlocks(stat) == 0) {
                throw new TaskException(DetailedState.ERROR_FILE_NO_DISK_SPACE, e.getMessage());
            }

            throw e;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    protected final void onFileTransferred(File f, long mtimeSeconds) {

        // setLastModified takes milliseconds, so the server's seconds are multiplied by 1000, e.g.
        // 1,000 s becomes 1,000,000 ms; a failure is only logged.
        if (!f.setLastModified(useServerTime ? mtimeSeconds * 1000 : System.currentTimeMillis()))
            Log.e(getClass().getName(), "set modified time error: " + f.getPath());
    }
}
