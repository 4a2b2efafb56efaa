/*
 * Queues file downloads behind a process-wide singleton and runs them one at a time on a shared
 * thread pool. download() drops empty or already pending URLs, rejects requests once 100 tasks are
 * waiting, and otherwise wraps the request in a DownloadTask saved under the app's files
 * directory. TaskQueue holds the waiting tasks plus the one running. Each QueuedTask runs its
 * download and then, in a finally block, asks the queue for the next one, so a failing download
 * still lets the rest proceed.
 */
package com.ali.money.shield.alicleanerlib.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pnf.dex2jar0;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static volatile DownloadManager instance = null;

    private Context context = null;
    private TaskQueue taskQueue;
    private String downloadDir = "";
    /**
     * Set in getInstance before the constructor runs, because the constructor may rewrite it to
     * the sdcard1 path together with downloadDir.
     */
    public static String baseDir;

    private DownloadManager(Context context, String rootDir) {
        //rootDir : /data/data/com.package/files/
        try {
            this.context = context;
            this.downloadDir = rootDir;
            // Adapter so TaskQueue can hand each QueuedTask to the shared DownloadExecutor pool.
            taskQueue = new TaskQueue(new Executor() {
                @Override
                public void execute(Runnable command) {
                    DownloadExecutor.getInstance().submit(command);
                }
            });


            if (downloadDir != null && downloadDir.length() > 0) {
                File dirFile = new File(downloadDir);
                if (!dirFile.exists()) {
                    boolean mkdirsRes = dirFile.mkdirs();
                    // If the directory cannot be created and the path contains sdcard0, it is
                    // retried with sdcard1, and both baseDir and downloadDir switch to that path;
                    // otherwise the original path is kept.
                    if (!mkdirsRes) {
                        if (downloadDir.indexOf("sdcard0") != -1) {
                            String sd1RootPath = downloadDir.replace("sdcard0", "sdcard1");
                            dirFile = new File(sd1RootPath);
                            dirFile.mkdirs();

                            baseDir = baseDir.replace("sdcard0", "sdcard1");
                            downloadDir = sd1RootPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("DownloadManager", "DownloadManager Exception "+e.getMessage());
        }
    }

    /**
     * Double-checked lazy singleton: the context passed on the first call fixes the download
     * directory, and contexts passed later are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    baseDir = context.getFilesDir().getAbsolutePath();
                    instance = new DownloadManager(context, baseDir);
                }
            }
        }
        return instance;
    }

    /**
     * Returns silently for an empty url or for a url that is already running or waiting, so
     * duplicates get no callback. The 100 limit counts only waiting tasks, not the running one.
     * saveName is joined to the download directory, and a non-empty hashValue is checked as an MD5
     * hex string.
     */
    public void download(String saveName, String url, String hashValue, DownloadCallback callback) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (taskQueue.hasTask(url)) {
            return;
        }

        if (taskQueue.size() >= 100) {
            callback.onError("plugin_down_load_task_queue_full");
            return;
        }

        taskQueue.enqueue(new DownloadTask(saveName, url, hashValue, downloadDir, callback));

    }


    /**
     * Runs queued download tasks one after another.
     */
    private class TaskQueue {

        private final Queue<QueuedTask> queue = new LinkedList<QueuedTask>();

        private Runnable current = null;

        private Executor executor = null;

        public TaskQueue(Executor executor) {
            this.executor = executor;
        }

        /**
         * Adds the task to the tail and starts it at once only when nothing is running; otherwise
         * the finishing task's runNext picks it up.
         */
        public void enqueue(DownloadTask task) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            synchronized (this) {
                synchronized (queue) {
                    queue.offer(new QueuedTask(task, this));
                    if (current == null) {
                        runNext();
                    }
                }
            }
        }

        /**
         * Moves the head into current and hands it to the executor. An empty queue leaves current
         * null, which lets the next enqueue start work again.
         */
        protected void runNext() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            synchronized (this) {
                synchronized (queue) {
                    current = queue.poll();
                }
                if (current != null) {
                    executor.execute(current);
                }
            }
        }

        /**
         * Checks the running task first, because runNext has already removed it from the queue,
         * then every waiting task, comparing urls with equals.
         */
        protected boolean hasTask(String url) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            synchronized (queue) {
                if (current instanceof QueuedTask) {
                    QueuedTask running = (QueuedTask) current;
                    if ((running.request != null) && (running.request.getUrl() != null) && running.request.getUrl().equals(url)) {
                        return true;
                    }
                }
                for (int i = 0; i < queue.size(); i++) {
                    QueuedTask task = (QueuedTask) ((LinkedList) queue).get(i);
                    if ((task.request != null) && (task.request.getUrl() != null) && task.request.getUrl().equals(url)) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected int size() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            synchronized (queue) {
                return queue.size();
            }
        }
    }

    /**
     * Links a DownloadTask to its queue; runNext in finally keeps the chain going even if run
     * throws.
     */
    private class QueuedTask implements Runnable {

        public DownloadTask request = null;
        public TaskQueue queue = null;

        public QueuedTask(DownloadTask request, TaskQueue queue) {
            this.request = request;
            this.queue = queue;
        }

        @Override
        public void run() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            try {
                request.run();
            } finally {
                queue.runNext();
            }
        }
    }

    /**
     * Shared pool of 5 core and up to 10 threads with a 3-slot work queue. When both are full,
     * CallerRunsPolicy runs the task on the submitting thread instead of rejecting it.
     */
    public static class DownloadExecutor extends ThreadPoolExecutor {
        private static DownloadExecutor instance;

        private DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        public static DownloadExecutor getInstance() {
            if (instance == null) {
                instance = new DownloadExecutor(5, 10, 0L,
                        TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
                        new ThreadPoolExecutor.CallerRunsPolicy());
            }
            return instance;
        }
    }
}
