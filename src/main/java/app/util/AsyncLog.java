/*
 * Accepts log lines from any thread into a bounded in-memory queue, which one background task
 * drains into rotating files; each line can also be mirrored to Logcat. start() launches that
 * writer with the LogConfig current at that moment. The static log methods enqueue only while the
 * started flag is set, so anything logged before start() or after the writer gives up reaches
 * Logcat at most. Before opening a fresh timestamped file, the writer trims old files to the
 * configured total size and count. It then rolls to a new file whenever the current one passes the
 * size limit. Instances route through the same static path and add a silent switch for warnings.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncLog {

    /**
     * Holds at most 5000 lines; put() blocks the logging thread while the queue is full, until the
     * writer takes a line.
     */
    private static final BlockingQueue<String> queue = new LinkedBlockingQueue<String>(5000);
    /**
     * The writer launched by start(); it reads the shared queue and the shared flag.
     */
    private static LogWriterTask currentWriter;

    /**
     * configure() replaces this; a writer already running keeps the config it was built with.
     */
    public static LogConfig logConfig;

    public static ExecutorService service = Executors.newCachedThreadPool();
    /**
     * Shared between callers and the writer. Callers enqueue only while it is true, and the writer
     * clears it when it cannot open a file.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);
    /**
     * When true, every line also goes to Logcat, whether or not file logging has started.
     */
    private static boolean debugEnabled = false;

    static {
        // Runs on first use of this class, so AppConfig must already give the right root
        // directory then.
        logConfig = new LogConfig(AppConfig.getInstance().getLogDir(), 1024 * 1024 * 1000, 50, 1024 * 1024 * 20, "MZRunLog");
    }

    /** Warnings are dropped while silent; errors are always logged. */
    private boolean silent = false;

    /** The logger for a class; a subclass may hand out its own. */
    protected AsyncLog createLogger(Class clazz) {
        return this;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void error(Object msg) {
        logError(String.valueOf(msg));
    }

    public void warn(Object msg) {
        if (!silent) {
            // Warnings are written as plain info lines with no ERROR tag.
            logInfo(String.valueOf(msg));
        }
    }

    public void warnWithCause(Object msg, Throwable thrown) {
        if (!silent) {
            logInfo(msg + "\n" + formatException(thrown));
        }
    }

    /**
     * Throws unless start() has run, so the device summary is not dropped by the started check in
     * logInfo.
     */
    public static void printDevice(Context context) {
        if (!isStarted()) {
            throw new RuntimeException("必须再启动日志记录后再调用 MzLog.printDevice() 方法。");
        }
        logInfo(ApkInstaller.getAppInfo(context));
    }

    /**
     * A second call while started returns at once. Once the writer has cleared the flag, calling
     * again launches a fresh writer on a new file.
     */
    public static void start() {
        if (started.get()) {
            return;
        }
        started.set(true);
        currentWriter = new LogWriterTask(logConfig, queue);
        service.execute(currentWriter);
    }

    public static void logError(String msg) {
        if (started.get()) {
            try {
                // Error lines carry a " [ERROR] " tag after the timestamp; logInfo lines have
                // none.
                queue.put(DateUtils.now() + " [" + "ERROR" + "] " + msg + "\n");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (debugEnabled) {
            Log.e("MZStabilityTag", msg);
        }
    }

    public static void logInfo(String msg) {

        if (started.get()) {
            try {
                queue.put(DateUtils.now() + " " + msg + "\n");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (debugEnabled) {
            Log.i("MZStabilityTag", msg);
        }
    }

    public static void logDebug(String msg) {
        Thread t = Thread.currentThread();
        // Index 3 skips getStackTrace, this method and one more frame, so the logged caller
        // depends on how deep this is called; a shorter stack (a thread's own run() on a JVM)
        // logs its last frame.
        StackTraceElement[] trace = t.getStackTrace();
        // Math.min keeps the index inside the array when the stack has fewer than four frames.
        StackTraceElement ste = trace[Math.min(3, trace.length - 1)];
        StringBuffer sb = new StringBuffer();
        sb.append(DateUtils.now());
        sb.append(" [");
        // The line format is the timestamp, then " [(threadId)class : method]>>", then the
        // message.
        sb.append("(" + t.getId() + ")" + ste.getClassName() + " : " + ste.getMethodName());
        sb.append("]>>");
        sb.append(msg);
        sb.append("\n");
        String item = sb.toString();
        if (started.get()) {
            try {
                queue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (debugEnabled) {
            Log.d("MZStabilityTag", item);
        }
    }

    /**
     * Works like logError, with the full formatException text as the message.
     */
    public static void logException(Exception e) {
        String info = formatException(e);
        if (started.get()) {
            try {
                queue.put( DateUtils.now() + " [" + "ERROR" + "] " + info + "\n");
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        if (debugEnabled) {
            Log.e("MZStabilityTag", info);
        }
    }

    /**
     * Builds four labelled sections: time, type, message and stack. A null message prints as
     * "null".
     */
    public static String formatException(Throwable e) {

        StringBuffer sb = new StringBuffer();
        sb.append("异常时间：\n");
        sb.append(DateUtils.now()).append("\n\n");

        sb.append("异常类型：\n");
        sb.append(e.getClass().getName()).append("\n\n");

        sb.append("异常信息：\n");
        sb.append(e.getMessage()).append("\n\n");

        sb.append("异常堆栈：\n");

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // After the top trace, each cause's trace is printed again, walking getCause() until it is
        // null.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String error = sw.toString();

        sb.append(error);
        return sb.toString();
    }

    public static class LogConfig {
        /**
         * 日志的根目录
         */
        final String directory;
        /**
         * 日志目录总大小上限
         */
        private long maxTotalSize;
        /**
         * 目录下的最多日志文件数目
         */
        private int maxFileCount;

        /**
         * 日志文件最大大小
         */
        public int maxFileSize;

        private String filePrefix;

        /**
         * An empty or null prefix falls back to "MZRunLog". Sizes are in bytes, so the default
         * config allows 1,048,576,000 bytes in all, 50 files, and 20,971,520 bytes per file.
         */
        public LogConfig(String directory, long maxTotalSize,
                         int maxFileCount, int maxFileSize, String filePrefix) {
            this.directory = directory;
            this.maxTotalSize = maxTotalSize;
            this.maxFileCount = maxFileCount;
            this.maxFileSize = maxFileSize;
            this.filePrefix = filePrefix;
            if (TextUtils.isEmpty(filePrefix)) {
                this.filePrefix = "MZRunLog";
            }
        }

        /**
         * Builds the absolute path directory/prefix-yyyy-MM-dd-HH-mm-ss.mzlog from the current
         * time, so two calls within the same second give the same name.
         */
        public String createFileName() {
            //[前缀]-[年-月-日-时-分-秒].mzlog
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fname = format.format(new Date(System.currentTimeMillis()));
            fname = new StringBuilder().append(filePrefix).append("-").append(fname)
                    .toString();
            File log = new File(directory, fname + ".mzlog");
            return log.getAbsolutePath();
        }
    }

    public static void configure(String app, long totalSize,
                                 int maxFileCount, int maxFileSize, String filePrefix,
                                 String directory) {
        // The new config reaches only writers started after this call.
        logConfig = new LogConfig(directory, totalSize, maxFileCount, maxFileSize, filePrefix);
    }

    static class LogWriterTask implements Runnable {
        private LogConfig config;
        private BlockingQueue<String> queue;
        private String currentFileName;
        private FileOutputStream stream = null;
        /**
         * Counts bytes written to the current file; it is reset when a new file opens.
         */
        private long bytesWritten = 0;

        public LogWriterTask(LogConfig config, BlockingQueue<String> queue) {
            this.config = config;
            this.queue = queue;
        }

        /**
         * Trims only when the folder has reached the total size or the file count, and the oldest
         * files go first. The >= on the count leaves room for the file about to open, so 50 files
         * with a limit of 50 drop to 49.
         */
        private void trimOldFiles(LogConfig config) {
            List<LogFile> logFiles = listLogFiles(config);
            if (logFiles == null || logFiles.isEmpty()) {
                return;
            }
            long totalSize = totalSize(logFiles);
            if (totalSize >= config.maxTotalSize || logFiles.size() >= config.maxFileCount) {
                sortByTime(logFiles);
                int errorCount = 0;
                for (int i = 0; i < logFiles.size(); ) {
                    if (totalSize < config.maxTotalSize && logFiles.size() < config.maxFileCount) {
                        break;
                    }
                    // Each pass takes the front entry off the list whether or not its delete
                    // works, so the count drops either way; only a successful delete lowers the
                    // running total, by the recorded length. After more than three failed deletes
                    // in a row, the index moves past the front entry. The loop also ends when the
                    // index reaches the end of the list.
                    LogFile log = logFiles.remove(i);
                    long lenth = log.length;
                    boolean result = log.file.delete();
                    if (result) {
                        totalSize -= lenth;
                        errorCount = 0;
                    } else {
                        errorCount++;
                        if (errorCount > 3) {
                            i++;
                        }
                    }
                }
            }
        }

        /**
         * Makes up to 30 tries. If createNewFile returns false, it waits a second and retries; an
         * IOException retries at once; an existing file turns the remaining tries into no-ops. The
         * result is whether the file exists afterwards.
         */
        private boolean ensureFile(File log) {
            int i = 30;
            while (i-- > 0) {
                if (!log.exists()) {
                    try {
                        boolean result = log.createNewFile();
                        if (result) {
                            break; // 文件已被创建
                        } else {
                            Thread.sleep(1000);
                            continue;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } // end 等待
            return log.exists();
        }

        private FileOutputStream openNewFile(LogConfig config) {
            currentFileName = config.createFileName();
            File log = new File(currentFileName);
            if (ensureFile(log)) {
                try {
                    // Opened without append, so the file starts empty.
                    FileOutputStream stream = new FileOutputStream(log);
                    return stream;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Returns an empty list when the directory is missing, is a plain file or cannot be
         * listed. Only files named prefix…".mzlog" count, and their length and time are read once
         * here.
         */
        private List<LogFile> listLogFiles(LogConfig config) {
            List<LogFile> list = new ArrayList<LogFile>();
            File file = new File(config.directory);
            if (!file.exists() || file.isFile()) {
                return list;
            }
            File[] files = file.listFiles();
            if (files == null) {
                return list;
            }

            for (File f : files) {
                if (f.isFile()) {
                    String fname = f.getName();
                    if (fname.startsWith(config.filePrefix) && fname.endsWith(".mzlog")) {
                        list.add(new LogFile(f, f.lastModified(), f.length()));
                    }
                }
            }
            return list;
        }

        private long totalSize(List<LogFile> logFiles) {
            long size = 0;
            for (LogFile log : logFiles) {
                // Reads each file's current length, while trimming subtracts the lengths cached in
                // LogFile.
                size += log.file.length();
            }
            return size;
        }

        @Override
        public void run() {
            // Trimming happens once per writer start, not at each later rotation.
            trimOldFiles(config);
            stream = openNewFile(config);
            // With no file open, the flag is cleared so callers stop queueing, and the writer
            // ends.
            if (stream == null) {
                started.set(false);
                return;
            }
            while (true) {
                try {
                    while (started.get() && !Thread.currentThread().isInterrupted()) {
                        // Blocks until a line arrives. After the flag is cleared, the loop exits
                        // only once another line has been taken, and that line is still written.
                        String message = queue.take();
                        // getBytes() uses the platform default charset, and the size check counts
                        // these bytes, not characters.
                        byte[] data = message.getBytes();
                        stream.write(data);
                        bytesWritten += data.length;
                        // The check runs after the write, so a file can pass maxFileSize by up to
                        // one line before the switch.
                        if (bytesWritten > config.maxFileSize) {
                            stream.flush();
                            stream.close();
                            stream = openNewFile(config);
                            if (stream == null) {
                                // If no new file can be opened, logging is marked stopped so
                                // callers stop queueing.
                                started.set(false);
                                return;
                            }
                            bytesWritten = 0;
                        }
                    }
                    // Reached when the flag is cleared or the thread is interrupted; the file is
                    // flushed and closed, and the writer ends.
                    stream.flush();
                    stream.close();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static boolean isStarted() {
        return started.get();
    }

    private static class LogFile {
        public File file;
        public long lastModified;
        public long length;

        public LogFile(File file, long lastModified, long length) {
            super();
            this.file = file;
            this.lastModified = lastModified;
            this.length = length;
        }
    }


    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    /**
     * Sorts oldest first by last-modified time, which trimOldFiles relies on when it deletes from
     * the front.
     */
    public static void sortByTime(List<LogFile> logs) {
        Collections.sort(logs, new Comparator<LogFile>() {

            public int compareTimes(long timeA, long timeB) {
                return timeA < timeB ? -1 : timeA == timeB ? 0 : 1;
            }

            @Override
            public int compare(LogFile objectA, LogFile objectB) {
                return compareTimes(objectA.lastModified, objectB.lastModified);
            }
        });
    }
}
