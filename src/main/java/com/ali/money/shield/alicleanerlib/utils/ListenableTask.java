/*
 * AsyncTask that forwards completion, cancellation and progress on the main thread to a single
 * listener. The listener is held only weakly and gets each callback only if it implements the
 * matching sub-interface of TaskListener. Subclasses supply doInBackground; callers launch the
 * task with start() rather than execute().
 */
package com.ali.money.shield.alicleanerlib.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pnf.dex2jar0;

import java.lang.ref.WeakReference;

public abstract class ListenableTask<T> extends AsyncTask<Void, Object, T> {
    /**
     * Weak, so a pending task does not keep its listener alive; once the listener is collected,
     * callbacks are silently dropped.
     */
    private WeakReference<TaskListener> listenerRef;
    private Context context;
    private boolean started;

    public ListenableTask(Context context, TaskListener listener) {
        this.context = context;
        this.listenerRef = new WeakReference<TaskListener>(listener);
    }

    public Context getContext() {
        return context;
    }

    public TaskListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onPostExecute(T result) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onPostExecute(result);

        TaskListener listener = this.getListener();
        if (listener instanceof ResultListener) {
            ((ResultListener<T>) listener).onResult(this, result);
        }
    }

    @Override
    protected void onCancelled() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onCancelled();

        TaskListener listener = this.getListener();
        if (listener instanceof CancelListener) {
            ((CancelListener) listener).onCancelled2(this);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onProgressUpdate(values);

        TaskListener listener = this.getListener();
        if (listener instanceof ProgressListener) {
            ((ProgressListener) listener).onProgress(this, values != null && values.length > 0 ? values[0] : null);
        }
    }

    public void start() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        this.started = true;
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
        // is chosen to let tasks run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    /**
     * Marker type; a listener opts into callbacks by implementing ProgressListener, ResultListener
     * or CancelListener.
     */
    public interface TaskListener {}

    public interface ProgressListener extends TaskListener {
        public void onProgress(ListenableTask task, Object progress);
    }

    public interface ResultListener<T> extends TaskListener {
        public void onResult(ListenableTask<T> task, T result);
    }

    public interface CancelListener extends TaskListener {
        public void onCancelled2(ListenableTask task);
    }
}
