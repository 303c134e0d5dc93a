/*
 * Runs a file transfer session. prepareAndRun waits for a network, runs the superclass preparation
 * and builds a TransferInfo session from transferKey and the auth token. run then loops: it asks
 * the subclass's performTransfer for the next state, and while that state is "transfer" it
 * downloads each pending file through a Transfer picked by session mode, with ProgressReporter
 * writing progress into the shared FileState array. Failures become TaskException codes and are
 * retried or reported, the final session state is mapped to a FINISHED event, and onStateChanged
 * turns errors and finishes into analytics events.
 */
package com.lanlazo.paprika.transfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlazo.paprika.transfer.http.LocalServerTransfer;
import com.lanlazo.paprika.transfer.http.OkHttpTransfer;
import com.lanlazo.paprika.transfer.http.Transfer;
import com.lanlazo.paprika.transfer.info.ClientInfo;
import com.lanlazo.paprika.transfer.session.TransferInfo;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Subclasses supply requestKey, performTransfer, downloadFile and onFileTransferred; files,
 * session, transfer and the inherited cancelled flag are shared between run, cancel and progress
 * callbacks.
 */
public abstract class TransferTask extends AuthBaseTask {

	/**
	 * Adds the TRANSFERRING stage on top of the inherited stages; getStateName returns its name.
	 */
	public class State extends AuthBaseTask.State {
		public static final int TRANSFERRING = 100;
	}
	/**
	 * Detailed event codes for preparing, transferring and file errors; getStateName maps each one
	 * back to its constant name and passes unknown codes to the superclass.
	 */
	public class DetailedState extends AuthBaseTask.DetailedState {
		public static final int PREPARING_REQUEST_KEY = 2570;
		public static final int PREPARING_UPDATED_KEY = 2571;
		public static final int PREPARING_REQUEST_MODE = 2572;
		public static final int PREPARING_UPDATED_MODE = 2573;
        public static final int PREPARING_UPDATED_FILE_LIST = 2574;
        public static final int PREPARING_WAIT_NETWORK = 2575;

        public static final int TRANSFERRING_ACTIVE = 25601;
        public static final int TRANSFERRING_PASSIVE = 25602;
        public static final int TRANSFERRING_SERVER = 25603;
		public static final int TRANSFERRING_START_NEW_FILE = 25604;
        public static final int TRANSFERRING_END_FILE = 25605;
        public static final int TRANSFERRING_RESUME = 25606;
        public static final int TRANSFERRING_PAUSE = 25607;

        public static final int ERROR_FILE_NETWORK = 522;
        public static final int ERROR_FILE_WRONG_PROTOCOL = 523;
	}

    /**
     * Receives Transfer progress callbacks and links them to the FileState whose temp or final
     * File is the same object, then updates its byte count and sends TRANSFERRING notifications
     * tagged with eventCode, which run sets to the transfer mode code.
     */
    protected final class ProgressReporter implements Transfer.ProgressListener {
        private int eventCode;
        private File currentFile;
        private FileState currentState;
        private long lastBytes = 0;
        private long lastTime = 0;

        public ProgressReporter(int eventCode) {
            this.eventCode = eventCode;
        }

        @Override
        public final void onProgress(File file, long current, long total) {
            // Compares by reference, so a new File instance triggers a new search of files and
            // resets the throttling counters.
            if (currentFile != file) {
                currentFile = file;
                currentState = null;
                lastBytes = 0;
                lastTime = 0;
                longLoop:
                for (int  i = 0, len = files.length; i < len; i++) {
                    if (file == files[i].getTempFile() || file == files[i].getFile()) {
                        currentState = files[i];
                        // Fills in a total size that is still unknown (negative) from the
                        // transfer's own total when that total is known.
                        if (currentState.getTotalSize() < 0 && total >= 0) {
                            currentState.setTotalSize(total);
                        }
                        break longLoop;
                    }
                }
            }
            currentState.setTransferSize(current);
            // For a 1,000,000-byte file with lastBytes 0, a callback at 150,000 gives 1,500,000 >
            // 1,000,000 and reports. When the total is -1, the byte test is true for any
            // non-decreasing count, so every callback reports.
            long currentTime = System.currentTimeMillis();
            // report on every tenth of the file or at most every 50 ms
            if (((current - lastBytes) * 10 > currentState.getTotalSize()) || (currentTime - lastTime) > 50) {
                notifyStateWithData(State.TRANSFERRING, eventCode, currentState);
                lastBytes = current;
                lastTime = currentTime;
            }
        }
    }
    /**
     * Progress of one file. A negative transferSize means the file has not started, and a
     * totalSize of -1 means the size is unknown.
     */
    public class FileState {
		private File file;
		private String pathName;

		private File tempFile;

		private long transferSize;
		private long totalSize;

		FileState(File file, String pathName, long transferSize, long totalSize) {
            initialize(file, pathName, transferSize, totalSize);
		}

        /**
         * The temp file is the target path with a fixed suffix appended, so ProgressReporter can
         * match progress on either path.
         */
        private synchronized void initialize(File file, String pathName, long transferSize, long totalSize) {
            this.file = file;
            this.pathName = pathName;
            this.transferSize = transferSize;
            this.totalSize = totalSize;
            this.tempFile = new File(file.getPath() + ".sendanywhere");
        }

		public File getFile() {
			return file;
		}

		public String getPathName() {
			return pathName;
		}

		/**
		 * Clamps the not-started value to 0, so byte sums and saved resume positions never see a
		 * negative count.
		 */
		synchronized public long getTransferSize() {
			return (transferSize >= 0) ? transferSize : 0;
		}
		final synchronized void setTransferSize(long transferSize) {
			this.transferSize = transferSize;
		}

		public long getTotalSize() {
			return totalSize;
		}
		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		/**
		 * A file counts as started once transferSize is zero or more.
		 */
		synchronized public boolean isStarted() {
			return (transferSize >= 0);
		}
		/**
		 * Needs a known total and an exact match: total 500 with 500 transferred is complete, and
		 * a total of -1 is never complete.
		 */
		synchronized public boolean isComplete() {
			return (totalSize != -1 && transferSize == totalSize);
		}

		public File getTempFile() {
            return tempFile;
        }
	}

    /**
     * Updated by waitForNetwork from the connectivity service and read in the same loop to decide
     * when to stop waiting.
     */
    private AtomicBoolean networkAvailable = new AtomicBoolean(true);

	/**
	 * prepareAndRun reads these when it builds the session. A non-null server is also required for
	 * the Flurry event at the end of onStateChanged.
	 */
	protected String transferKey;
	protected String transferServer;

	/**
	 * Per-file progress in request order. run walks it by index, ProgressReporter searches it, and
	 * allFilesComplete locks it while checking.
	 */
	protected FileState[] files;

	protected TransferInfo session;
	protected Transfer transfer;

	/**
	 * Milliseconds spent in run's transfer loop, including retries and sleeps. onStateChanged uses
	 * it for the speed figure.
	 */
	private long elapsedTime = 0;
    private String networkType;
    /**
     * Highest file index that has begun transferring. It decides whether a file is announced as a
     * resume or as a new file.
     */
    private int lastFileIndex = -1;

    /**
     * ERROR stages send one GA and one Flurry event named after the lowercase error state. Any
     * other stage except FINISHED is ignored.
     */
    @Override
    protected void onStateChanged(int stage, int event) {
        String actionName = getTaskName();
        Map<String, String> values = new HashMap<>();
        if (stage == State.ERROR) {
            sendGaEvent(actionName, "task_error", getStateName(event).toLowerCase());
            values.put("error", getStateName(event).toLowerCase());
            sendFlurryEvent(actionName, values);
            return;
        } else if (stage != State.FINISHED) {
            return;
        }

        // An event not listed below keeps the success label but adds no result value.
        String label = "transfer_success";
        switch (event) {
            case DetailedState.FINISHED_SUCCESS:
                label = "transfer_success";
                values.put("result", "success");
                break;
            case DetailedState.FINISHED_CANCEL:
                label = "transfer_cancel";
                values.put("result", "cancel");
                break;
            case DetailedState.FINISHED_ERROR:
                label = "transfer_fail";
                values.put("result", "fail");
                break;
            default:
                break;
        }

        if (files != null) {
            sendGaEvent(actionName, label, "transfer_file_number", files.length);
            values.put("number", Integer.toString(files.length));
            Map<String, Integer> extensions = new HashMap<>();
            long totalSize = 0;
            for (FileState state : files) {
                totalSize += state.getTotalSize();
                // Takes the text after the last dot, so "Photo.JPG" gives "jpg". A name with no
                // dot, or whose only dot is its first character, gives "".
                int pos = state.getPathName().lastIndexOf('.');
                String extension = (pos > 0 ? state.getPathName().substring(pos + 1).toLowerCase(Locale.getDefault()) : "");
                if (extensions.containsKey(extension)) {
                    extensions.put(extension, extensions.get(extension) + 1);
                } else {
                    extensions.put(extension, 1);
                }
            }
            sendGaEvent(actionName, label, "transfer_file_size", totalSize);
            values.put("size", Long.toString(totalSize));

            String value = "";
            // Builds a value such as "jpg:2,pdf:1", in HashMap iteration order.
            for (Map.Entry<String, Integer> entry : extensions.entrySet()) {
                sendGaEvent(actionName, label, "transfer_file_type_" + entry.getKey(), entry.getValue());
                if (!value.isEmpty()) {
                    value += ',';
                }
                value += entry.getKey();
                value += ':';
                value += entry.getValue();
            }
            values.put("type", value);

            // For example, 3,000,000 bytes over 1,500 ms gives 3,000,000 * 1000 / 1500 = 2,000,000
            // bytes per second. It is skipped when no time was measured, which also avoids
            // dividing by zero.
            if (elapsedTime > 0) {
                long speed = 0;
                for (FileState state : files) {
                    speed += state.getTransferSize();
                }
                speed = speed * 1000 / elapsedTime;
                sendGaEvent(actionName, label, "transfer_file_speed", speed);
                values.put("speed", Long.toString(speed));
            }
        }

        if (session != null) {
            switch (session.mode) {
                case ACTIVE:
                    sendGaEvent(actionName, label, "transfer_mode_active");
                    values.put("mode", "active");
                    break;
                case PASSIVE:
                    sendGaEvent(actionName, label, "transfer_mode_passive");
                    values.put("mode", "passive");
                    break;
                case SERVER:
                    sendGaEvent(actionName, label, "transfer_mode_server");
                    values.put("mode", "server");
                    break;
                default:
                    break;
            }
        }
        if (networkType != null) {
            sendGaEvent(actionName, label, "transfer_network_" + networkType);
            values.put("network", networkType);
        }

        // On finish the Flurry event is only sent when a server URL was given, unlike the error
        // path above.
        if (transferServer != null) {
            sendFlurryEvent(actionName, values);
        }
    }

	public TransferTask(Context context) {
		super(context);
	}

	@Override
	public final void notifyStateWithData(int stage, int event, Object data) {
		super.notifyStateWithData(stage, event, data);
	}

	@Override
	protected final void runTask() throws Exception {
		requestKey();
	}

	protected abstract void requestKey() throws Exception;

	/**
	 * Factory that subclasses can override to return their own session type for the key.
	 */
	protected TransferInfo createSession(String key) {
		return new TransferInfo(key);
	}

	/**
	 * Returns false for a null array and true for an empty one. Locks files so the check sees a
	 * consistent array.
	 */
	protected final boolean allFilesComplete() {
		if (files == null) return false;

		synchronized (files) {
            for (FileState state : files) {
                if (!state.isComplete()) {
                    return false;
                }
            }
        }

		return true;
	}

	@Override
	protected final void prepareAndRun() throws TaskException {
		waitForNetwork();

		notifyState(State.PREPARING, DetailedState.PREPARING_REQUEST_KEY);
		super.prepareAndRun();

		session = createSession(transferKey);
		session.authToken = new AuthTokenValue(authToken.getDeviceId(), authToken.getDevicePassword());
		if (transferServer != null) {
			try {
				session.serverUrl = new URL(transferServer);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		super.notifyStateWithData(State.PREPARING, DetailedState.PREPARING_UPDATED_KEY, transferKey);
	}

    /**
     * Called with "complete" when every file is done and with "transfer" otherwise. A true result
     * makes run publish the file list again.
     */
    protected abstract boolean performTransfer(String nextState, ClientInfo clientInfo) throws Exception;

	@Override
	public void run() {
        // Cleared first, so a failed prepareAndRun, which throws before assigning the session,
        // makes run return right after its error and finish notifications.
        session = null;

        try {
            prepareAndRun();
        } catch (TaskException error) {
            if (cancelled.get()) {
                notifyState(State.FINISHED, DetailedState.FINISHED_CANCEL);
            } else {
                notifyState(State.ERROR, error.getErrorCode());
                notifyState(State.FINISHED, DetailedState.FINISHED_ERROR);
            }
        }

        if (session == null) {
            return;
        }

        String nextState;
        // Never reset after a success, so ten failed rounds across the whole run end it: the first
        // nine each sleep 3 s and retry.
        int tryCount = 1;
        boolean filesUpdated = false;
        long startTime = System.currentTimeMillis();
        while (!cancelled.get()) {
            try {
                waitForNetwork();

                try {
                    ClientInfo clientInfo = ClientInfo.create(context);
                    networkType = clientInfo.networkType;
                    notifyState(State.PREPARING, DetailedState.PREPARING_REQUEST_MODE);
                    // The session state read after this call decides whether files are fetched in
                    // this round.
                    filesUpdated = allFilesComplete() ? performTransfer("complete", clientInfo) : performTransfer("transfer", clientInfo);
                    notifyState(State.PREPARING, DetailedState.PREPARING_UPDATED_MODE);
                    if (filesUpdated) {
                        super.notifyStateWithData(State.PREPARING, DetailedState.PREPARING_UPDATED_FILE_LIST, files);
                    }
                } catch (IOException e) {
                    // Exceptions are turned into server error codes here so the outer handler can
                    // retry or report them uniformly; a TaskException is rethrown unchanged.
                    throw new TaskException(DetailedState.ERROR_SERVER_NETWORK, e.getMessage());
                } catch (JSONException e) {
                    throw new TaskException(DetailedState.ERROR_SERVER_WRONG_PROTOCOL, e.getMessage());
                	} catch (TaskException e) {
                		throw e;
                } catch (Exception e) {
                		e.printStackTrace();
                		throw new TaskException(DetailedState.UNKNOWN, e.getMessage());
                }
                nextState = session.getState();

                // Taken together, the test passes only when the state is exactly "transfer".
                if (!"complete".equals(nextState) &&
                        nextState != null && nextState.equals("transfer")) {
                    int mode;
                    // PASSIVE uses a LocalServerTransfer; every other mode uses OkHttpTransfer and
                    // is tagged ACTIVE for ACTIVE and SERVER for anything else.
                    if (files == null) {
                        throw new TaskException(DetailedState.ERROR_SERVER_WRONG_PROTOCOL, null);
                    } else if (session.mode == TransferInfo.Mode.PASSIVE) {
                        transfer = new LocalServerTransfer();
                        mode = DetailedState.TRANSFERRING_PASSIVE;
                    } else {
                        transfer = new OkHttpTransfer();
                        if (session.mode == TransferInfo.Mode.ACTIVE) {
                            mode = DetailedState.TRANSFERRING_ACTIVE;
                        } else {
                            mode = DetailedState.TRANSFERRING_SERVER;
                        }
                    }

                    transfer.setListener(new ProgressReporter(mode));
                    boolean fileHandled = false;

                    FileState state = null;
                    try {
                        for (int i = 0; i < files.length && !cancelled.get(); i++) {
                            state = files[i];
                            // With lastFileIndex 1: a complete file 0 is skipped, an incomplete
                            // file 1 is announced as a resume, and files 2 and later are announced
                            // as new.
                            if (!state.isComplete() || i > lastFileIndex) {
                            	notifyStateWithData(State.TRANSFERRING, (i <= lastFileIndex ? DetailedState.TRANSFERRING_RESUME : DetailedState.TRANSFERRING_START_NEW_FILE), state);
                            	lastFileIndex = i;
                                TransferInfo.FileRequest request = session.getFileRequest(i);
                                transferFile(request.url, state);
                                // Called whenever transferFile returns, even if a cancel left the
                                // file incomplete; the next notification reports that case as a
                                // pause.
                                onFileTransferred(state.file, request.mtime);
                                notifyStateWithData(State.TRANSFERRING, (state.isComplete() ? DetailedState.TRANSFERRING_END_FILE : DetailedState.TRANSFERRING_PAUSE), state);
                                fileHandled = true;
                            }
                        }
                    } catch (IOException error) {
                        throw new TaskException(DetailedState.ERROR_FILE_NETWORK, error.getMessage());
                    } catch (HttpException error) {
                        throw new TaskException(DetailedState.ERROR_FILE_WRONG_PROTOCOL, error.getMessage());
                    } catch (TaskException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new TaskException(DetailedState.UNKNOWN, e.getMessage());
                    } finally {
                    	// When no file finished handling (an early exception, or every file
                    	// skipped), one PAUSE is sent for the last file looked at, which is null
                    	// if the array is empty.
                    	if (!fileHandled) {
                    		notifyStateWithData(State.TRANSFERRING, DetailedState.TRANSFERRING_PAUSE, state);
                    	}
                    }
                }

                // The state is read again so a change during the file loop decides between another
                // round and leaving.
                nextState = session.getState();
                if (nextState != null && nextState.equals("transfer")) {
                    continue;
                } else {
                    break;
                }
            } catch(TaskException e) {
                // On cancel the server is told "cancel" as a best effort; any failure is ignored
                // because the loop ends anyway.
                if (cancelled.get()) {
                    try {
                        session.updateState("cancel");
                    } catch (Exception ignored) {
                    }
                    break;
                } else {
                    // A session flagged noRetry skips the retry and reports the error at once,
                    // then tells the server "fail".
                    if (tryCount < 10 && !session.noRetry) {
                        sleepSeconds(3);
                        tryCount++;
                    } else {
                        notifyState(State.ERROR, e.getErrorCode());
                        try {
                            session.updateState("fail");
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                }
            }
        }

        elapsedTime = System.currentTimeMillis() - startTime;
        // The final state comes from the session, so a server that reached "complete" maps to
        // success.
        notifyFinalState(session.getState());
	}

    /**
     * Waits up to 1,800 one-second steps (about 30 minutes) and checks connectivity at steps 0,
     * 10, 20 and so on. PREPARING_WAIT_NETWORK is sent once, at step 0, if offline. It returns
     * without an error on cancel, interrupt, timeout or once a network is seen.
     */
    private void waitForNetwork() {
        for (int i = 0; i < 30 * 60; i++) {
            if (i % 10 == 0) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = (connManager != null ? connManager.getActiveNetworkInfo() : null);
                if (info != null) {
                    networkAvailable.set(true);
                } else {
                    networkAvailable.set(false);
                }
            }

            if (cancelled.get()) {
                break;
            }
            if (networkAvailable.get()) {
                break;
            }
            if (i == 0) {
                notifyState(State.PREPARING, DetailedState.PREPARING_WAIT_NETWORK);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
	/**
	 * transferFile calls this and then compares the written file's length with the known total
	 * size.
	 */
	protected abstract void downloadFile(URL url, FileState fileState) throws IOException, TaskException;

    protected abstract void onFileTransferred(File file, long mtimeSeconds);

    /**
     * Retries only connection and not-found failures, with at most 19 attempts inside a 10-second
     * window measured from the first attempt. The first four retries wait 200 ms and later ones
     * wait 1 s.
     */
    private void transferFile(String urlString, FileState fileState) throws Exception {
		int tryCount = 1;
		long start = System.currentTimeMillis();
		while (tryCount < 20 && !cancelled.get()) {
			// Saved so a failed attempt's partial progress can be rolled back before the next try.
			long previousPosition = fileState.getTransferSize();
			try {
				URL transferUrl = new URL(urlString);
				downloadFile(transferUrl, fileState);
				// Only checked when the size is known. A short file is reported as an IOException.
				if (fileState.getTotalSize() != -1 && fileState.getFile().length() != fileState.getTotalSize()) {
					throw new IOException(String.format("Transfer not completed %s/%s", fileState.getTransferSize(), fileState.getTotalSize()));
				}
				break;
			} catch(Exception e) {
				// Only connection failures, or IOExceptions for which the transfer reports
				// not-found, are retried. Any other failure, including a length mismatch
				// otherwise, is rethrown at once.
				if (e instanceof ConnectException ||
						(e instanceof IOException && transfer.isNotFound())) {
					// A saved position of 0, which includes a file that had not started, is not
					// restored.
					if (previousPosition > 0) {
						fileState.setTransferSize(previousPosition);
					}
					if (cancelled.get() || System.currentTimeMillis() - start >= 10000) {
						// give up and remember the unreachable host
						URL failedUrl = new URL(urlString);
						// A URL without an explicit port uses its scheme default, so an http URL
						// is recorded as host:80.
						int port = failedUrl.getPort();
						if (port < 0) {
							port = failedUrl.getDefaultPort();
						}
						session.failedHosts.add(failedUrl.getHost() + ':' + port);
						throw e;
					}
                    if (tryCount < 5) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException interrupted) {
                            interrupted.printStackTrace();
                        }
                    } else {
                        sleepSeconds(1);
                    }
                    tryCount++;
				} else {
					throw e;
				}
			}
		}
	}

    /**
     * Cancellation wins over any state. "complete" means success, "cancel" means cancel, and null,
     * "fail" or any other value means error.
     */
    void notifyFinalState(String nextState) {
        if (cancelled.get()) {
            notifyState(State.FINISHED, DetailedState.FINISHED_CANCEL);
        } else if (nextState != null && !nextState.equals("fail")) {
            if (nextState.equals("complete")) {
                notifyState(State.FINISHED, DetailedState.FINISHED_SUCCESS);
            } else if (nextState.equals("cancel")) {
                notifyState(State.FINISHED, DetailedState.FINISHED_CANCEL);
            } else {
                notifyState(State.FINISHED, DetailedState.FINISHED_ERROR);
            }
        } else {
            notifyState(State.FINISHED, DetailedState.FINISHED_ERROR);
        }
    }

	@Override
	public void cancel() {
		// The superclass cancel runs first, on the caller's thread.
		super.cancel();
		// The session and the transfer are cancelled on a separate thread, so cancel() returns
		// without waiting for either call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (session != null) session.cancel();
				if (transfer != null) transfer.cancel();
			}
		}).start();
	}

    @Override
    public String getStateName(int detailedState) {
        switch (detailedState) {
            case State.TRANSFERRING:
                return "TRANSFERRING";

            case DetailedState.PREPARING_REQUEST_KEY:
                return "PREPARING_REQUEST_KEY";
            case DetailedState.PREPARING_UPDATED_KEY:
                return "PREPARING_UPDATED_KEY";
            case DetailedState.PREPARING_REQUEST_MODE:
                return "PREPARING_REQUEST_MODE";
            case DetailedState.PREPARING_UPDATED_MODE:
                return "PREPARING_UPDATED_MODE";
            case DetailedState.PREPARING_UPDATED_FILE_LIST:
                return "PREPARING_UPDATED_FILE_LIST";
            case DetailedState.PREPARING_WAIT_NETWORK:
                return "PREPARING_WAIT_NETWORK";

            case DetailedState.TRANSFERRING_ACTIVE:
                return "TRANSFERRING_ACTIVE";
            case DetailedState.TRANSFERRING_PASSIVE:
                return "TRANSFERRING_PASSIVE";
            case DetailedState.TRANSFERRING_SERVER:
                return "TRANSFERRING_SERVER";
            case DetailedState.TRANSFERRING_START_NEW_FILE:
                return "TRANSFERRING_START_NEW_FILE";
            case DetailedState.TRANSFERRING_END_FILE:
                return "TRANSFERRING_END_FILE";
            case DetailedState.TRANSFERRING_RESUME:
                return "TRANSFERRING_RESUME";
            case DetailedState.TRANSFERRING_PAUSE:
                return "TRANSFERRING_PAUSE";

            case DetailedState.ERROR_FILE_NETWORK:
                return "ERROR_FILE_NETWORK";
            case DetailedState.ERROR_FILE_WRONG_PROTOCOL:
                return "ERROR_FILE_WRONG_PROTOCOL";
        }
        return super.getStateName(detailedState);
    }

}
