/*
 * AsyncTask that calls run2 of the given Executors.Task on a background thread and hands no result
 * back.
 */
package app.core;

import android.os.AsyncTask;

public final class SoundTask extends AsyncTask<Void, Void, Void> {
    public Executors.Task callback;

    public SoundTask(Executors.Task task) {
        this.callback = task;
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void... params) {
        this.callback.run2();
        return null;
    }
}
