/*
 * Sends or uploads local files through the transfer service that TransferTask provides. The
 * constructors flatten files and directories into FileEntry items with relative names. requestKey
 * then gives duplicate names a suffix, posts the file list to key/create or key/update, and stores
 * the key, region, link, server and expiry that come back. createSession describes the same
 * entries to the session. performTransfer updates the session and rebuilds FileState objects in
 * entry order, and downloadFile pushes each file. After the base run ends, an upload that was
 * cancelled or did not complete deletes its key on the server.
 */
package com.lanlazo.paprika.transfer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.lanlazo.paprika.transfer.info.ClientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends TransferTask {
    /**
     * Raw list of FileEntry. performTransfer pairs the k-th file request from the session with the
     * k-th entry, so the order must match what createSession and requestKey sent.
     */
    protected List fileEntries;
    /**
     * True selects upload mode: task name "upload", longTimeout, "async" true, and deletion of the
     * key in run when the transfer fails. False means "send".
     */
    private Boolean upload;
    private boolean secure;

    /**
     * Seconds. Sent as the timeout in send mode. It also bounds polling in performTransfer: (600 +
     * 60) * 1000 = 660000 ms with the default.
     */
    private int shortTimeout = 600;
    private int longTimeout = 86400;

    private String region;
    private String link;
    /**
     * Set only when the response has "expires_time"; otherwise it stays null.
     */
    private Integer expiresTime;

    private String launcherPackageName;
    private String launcherLinkUrl;

    @Override
    public final String getStateName(int state) {
        switch (state) {
            case DetailedState.ERROR_NO_REQUEST:
                return "ERROR_NO_REQUEST";
            case DetailedState.ERROR_NO_EXIST_FILE:
                return "ERROR_NO_EXIST_FILE";
            default:
                return super.getStateName(state);
        }
    }

    /**
     * Each array element is expanded recursively, so a directory contributes one entry per file
     * beneath it.
     */
    public UploadTask(Context context, File[] files) {
        this(context, collectFiles(files));
    }

    /**
     * Each top-level file gets a null path, so a plain file keeps its own name and a directory's
     * contents are named under the directory's name.
     */
    private static List collectFiles(File[] files) {
        List entries = new ArrayList();
        for (int j = 0; j < files.length; ++j) {
            entries.addAll(collectFileEntries(files[j], null));
        }
        return entries;
    }

    /**
     * Builds slash-separated names relative to the top directory. For example, "photos" holding
     * "a.jpg" and "x/b.jpg" yields "photos/a.jpg" and "photos/x/b.jpg".
     */
    private static List collectFileEntries(File file, String path)
    {
        List entries = new ArrayList();
        if (file.isDirectory()) {
            // A directory the app cannot read lists as null and adds nothing.
            File[] children = file.listFiles();
            // An empty directory gets a placeholder file so that it is still transferred
            if (children != null && children.length == 0) {
                try {
                    new File(file, ".empty").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Lists the directory again so that a newly created ".empty" file is included in the
            // entries.
            children = file.listFiles();
            int j = children != null ? children.length : 0;
            for (int k = 0; k < j; ++k) {
                File child = children[k];
                entries.addAll(collectFileEntries(child, (path != null ? path : file.getName()) + '/' + child.getName()));
            }
        }
        else {
            entries.add(new FileEntry(file, path));
        }
        return entries;
    }

    /**
     * Send mode, no existing key, not secure.
     */
    public UploadTask(Context context, List files) {
        this(context, files, false);
    }

    public UploadTask(Context context, List files, boolean upload) {
        this(context, null, files, upload, false);
    }

    public UploadTask(Context context, String key, List files, boolean upload) {
        this(context, key, files, upload, false);
    }

    public UploadTask(Context context, List files, boolean upload, boolean secure) {
        this(context, null, files, upload, secure);
    }

    /**
     * A null key makes requestKey create a new key; a non-null key is updated instead. The list is
     * stored as given.
     */
    public UploadTask(Context context, String key, List files, boolean upload, boolean secure) {
        super(context);
        this.transferKey = key;
        this.fileEntries = files;
        this.upload = upload;
        this.secure = secure;
    }

    @Override
    public void setOptionValues(BaseTask.Option option) {
        super.setOptionValues(option);
        if ((option instanceof UploadOption)) {
            this.shortTimeout = ((UploadOption) option).getShortTimeout();
            this.longTimeout = ((UploadOption) option).getLongTimeout();
            this.region = ((UploadOption) option).getRegion();
            this.launcherPackageName = ((UploadOption) option).getLauncherPackageName();
            this.launcherLinkUrl = ((UploadOption) option).getLauncherLinkUrl();
        }
    }

    @Override
    protected final void onStateChanged(int state, int detailedState) {
        // A cancel is not reported when no file states exist yet, or when the first file has
        // transferred zero bytes.
        if ((detailedState == DetailedState.FINISHED_CANCEL) && ((this.files == null) || ((this.files.length > 0) && (this.files[0].getTransferSize() == 0L)))) {
            return;
        }
        super.onStateChanged(state, detailedState);
    }

    @Override
    public void run() {
        // The delete runs only in upload mode, and only after a session was created. A failure
        // while deleting is just printed.
        super.run();
        if (this.session != null) {
            String status = this.session.getStatus();
            if (this.upload && ((this.cancelled.get()) || (!"complete".equals(status))))
            {
                try {
                    URL deleteUrl = new URL(this.apiUrl, "key/delete/" + URLEncoder.encode(this.transferKey, "UTF-8"));
                    this.transferStore.request(deleteUrl, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final String getTaskName() {
        if (this.upload)
            return "upload";
        return "send";
    }

    @Override
    final void notifyFinalState(String status) {
        if ("no_request".equals(status)) {
            notifyState(State.ERROR, DetailedState.ERROR_NO_REQUEST);
        }
        super.notifyFinalState(status);
    }

    @Override
    protected final void requestKey() {
        try {
            URL requestUrl;
            // Renaming happens only before any file states exist. Each name is checked only
            // against earlier entries. For example, three "a.txt" entries become "a.txt",
            // "a-1.txt" and "a-2.txt". A leading dot does not count as an extension, so ".empty"
            // becomes ".empty-1". After 100 taken candidates the name is left unchanged.
            if (this.files == null) {
                // Give duplicate names a numbered suffix, e.g. "name-1.ext"
                for (int i = 0; i < fileEntries.size(); i++)
                {
                    FileEntry entry = (FileEntry) fileEntries.get(i);
                    String name = entry.name;
                    String baseName;
                    String extension;
                    int dotIndex = name.lastIndexOf('.');
                    if (dotIndex > 0)
                    {
                        baseName = name.substring(0, dotIndex);
                        extension = name.substring(dotIndex);
                    }
                    else
                    {
                        baseName = name;
                        extension = "";
                    }
                    int suffix = 0;
                    while (suffix < 100)
                    {
                        String candidate;
                        if (suffix == 0)
                            candidate = name;
                        else
                            candidate = String.format("%s-%d%s", baseName, suffix, extension);
                        boolean taken = false;
                        for (int j = 0; j < i; ++j)
                            if (candidate.equals(((FileEntry) fileEntries.get(j)).name)) {
                                taken = true;
                                break;
                            }
                        if (taken) {
                            suffix++;
                            continue;
                        }
                        if (suffix > 0)
                            entry.init(entry.file, candidate);
                        break;
                    }
                }
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("secure", this.secure ? 1 : 0);
            // Upload mode asks the server to hold the key for longTimeout seconds; send mode asks
            // for shortTimeout.
            requestJson.put("timeout", this.upload ? longTimeout : shortTimeout);
            requestJson.put("async", upload);
            requestJson.put("region", region);
            if (launcherPackageName != null)
                requestJson.put("launcher_package_name", launcherPackageName);
            if (launcherLinkUrl != null)
                requestJson.put("launcher_link_url", launcherLinkUrl);
            JSONArray fileArray = new JSONArray();
            // File sizes are read at request time with File.length.
            for (FileEntry fileEntry : (List<FileEntry>) fileEntries)
            {
                JSONObject fileJson = new JSONObject();
                fileJson.put("name", fileEntry.name);
                fileJson.put("size", fileEntry.file.length());
                fileArray.put(fileJson);
            }
            requestJson.put("file", fileArray);
            if (this.transferKey != null)
                requestUrl = new URL(this.apiUrl, "key/update/" + URLEncoder.encode(this.transferKey, "UTF-8"));
            else
                requestUrl = new URL(this.apiUrl, "key/create");

            // Response fields that are missing become null, except expiresTime, which keeps its
            // old value. Any Throwable from this block is rethrown unchanged through sneakyThrow.
            JSONObject responseJson = this.transferStore.request(requestUrl, requestJson);
            this.transferKey = responseJson.optString("key", null);
            this.region = responseJson.optString("region", null);
            this.link = responseJson.optString("link", null);
            this.transferServer = responseJson.optString("server", null);
            if (responseJson.has("expires_time"))
                this.expiresTime = responseJson.getInt("expires_time");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final com.lanlazo.paprika.transfer.protocol.TransferInfo createSession(String key)
    {
        // Modification times are converted from milliseconds to whole seconds, e.g. 1500 ms
        // becomes 1.
        com.lanlazo.paprika.transfer.protocol.TransferInfo.FileInfo fileList[] = new com.lanlazo.paprika.transfer.protocol.TransferInfo.FileInfo[fileEntries.size()];
        for(int i=0; i<fileList.length; i++)
        {
            FileEntry entry = (FileEntry) fileEntries.get(i);
            fileList[i] = new com.lanlazo.paprika.transfer.protocol.TransferInfo.FileInfo(entry.name, entry.file.length(), entry.file.lastModified() / 1000L);
        }
        return new com.lanlazo.paprika.transfer.protocol.TransferInfo(key, fileList);
    }

    @Override
    protected final boolean performTransfer(String status, ClientInfo clientInfo) throws IOException, JSONException
    {
        if(!allFilesComplete())
        {
            long timeout = (shortTimeout + 60) * 1000;
            long startTime = System.currentTimeMillis();
            for(int i = 0; i < 10 && !cancelled.get(); i++) {
                session.update(status, clientInfo);
                if(!"no_request".equals(session.getStatus()) || System.currentTimeMillis() - startTime > timeout)
                    break;
            }
        } else {
            session.update("complete", clientInfo);
        }
        // previousCount counts the file states from before this call. True is returned only when
        // none existed and the session now reports files.
        int previousCount = files != null ? files.length : 0;
        int count = session.getFileCount();
        if(count > 0)
        {
            // A count mismatch is only logged.
            if(count != fileEntries.size())
                Log.e(getClass().getName(), String.format("Wrong file count %s != %s", count, fileEntries.size()));
            // Rebuilt on every call from the server's transferred and total sizes, so each
            // FileState reflects the latest session data.
            files = new FileState[count];
            for(int k = 0; k < count; k++)
            {
                com.lanlazo.paprika.transfer.protocol.TransferInfo.FileRequest filereq = session.getFileRequest(k);
                FileEntry entry = (FileEntry) fileEntries.get(k);
                files[k] = new FileState(entry.file, entry.name, filereq.transferSize, filereq.totalSize);
            }

        }
        // True only on the call where file states first appear.
        return previousCount == 0 && count > 0;
    }

    @Override
    protected final void downloadFile(URL url, FileState fileState)
        throws IOException
    {
        // Passes the bytes already transferred, as reported by the session, along with the file.
        transfer.upload(fileState.getFile(), fileState.getTransferSize(), url);
    }

    @Override
    protected final void onFileTransferred(File file, long mtimeSeconds)
    {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates. The RuntimeException return
        // type only lets callers write "throw sneakyThrow(t)"; the method never returns.
        throw (T) thrown;
    }

    /**
     * A local file paired with the name sent to the server. Names may contain slashes for files
     * collected from directories.
     */
    public static final class FileEntry
    {
        File file;
        String name;
        public FileEntry(File file, String name)
        {
            init(file, name);
        }
        /**
         * A null name falls back to the file's own name. requestKey calls this again to apply a
         * suffixed name.
         */
        final synchronized void init(File file, String name)
        {
            this.file = file;
            if(name != null)
                this.name = name;
            else
                this.name = file.getName();
        }
    }

    /**
     * Adds two upload error codes, which getStateName turns into readable names.
     */
    public class DetailedState extends AuthBaseTask.DetailedState
    {

        public static final int ERROR_NO_REQUEST = 532;
        public static final int ERROR_NO_EXIST_FILE = 533;

        public DetailedState()
        {
            super();
        }
    }

    /**
     * Its values are copied into the task by setOptionValues.
     */
    public static interface UploadOption extends AuthBaseTask.Option
    {

        public abstract int getShortTimeout();

        public abstract int getLongTimeout();

        String getRegion();

        String getLauncherPackageName();

        String getLauncherLinkUrl();
    }
}
