/*
 * Forwards each AsyncTask stage to one CallbackAsync, so a caller supplies the work as an object
 * instead of a subclass. preExecute, progressUpdate, postExecute and cancel run on the main
 * thread, and doInBackground runs on the worker thread.
 */
package net.drarivel.fs2.common;

import android.os.AsyncTask;

/**
 * AsyncTask that hands each of its stages to a CallbackAsync.
 */
public class CallBackAsyncTask extends AsyncTask<Void, Integer, String> {

    public interface CallbackAsync {
        void preExecute();
        String doInBackground(Void[] params);
        void postExecute(String result);
        void cancel();
        void progressUpdate(int progress);
    }

    private CallbackAsync callback;

    public CallBackAsyncTask(CallbackAsync callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.preExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return callback.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is passed on, so publishProgress must be called with at least one
        // value.
        callback.progressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.postExecute(result);
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute, so a run ends in either
        // postExecute or cancel.
        callback.cancel();
    }
}
