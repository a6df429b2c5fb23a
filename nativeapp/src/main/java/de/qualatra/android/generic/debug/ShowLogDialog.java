/*
 * Shows the app's logcat output in a resizable overlay added on top of the activity's content. A
 * background task reads logcat line by line and drops lines that do not contain the filter term.
 * It then either appends each line to the text view or, while paused, buffers it until the task
 * resumes. The buttons filter, pause/resume, switch between a quarter-height window and full
 * height, and close the overlay. A drag handle sets the height by hand.
 */
package de.qualatra.android.generic.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Staging;
import de.velbefen.android.generic.tasks.AsyncTask;
import de.velbefen.android.generic.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Defines a view that displays the on-Device log.
 */
public class ShowLogDialog extends LinearLayout {
    /**
     * Static, so the filter term survives across instances; the background thread reads it in
     * filteredOut, so a change affects only lines read afterwards.
     */
    private static String filterString = null;
    private static final int MIN_SIZE = AppContext.dp2px(10);

    private ReadLogAsyncTask readLogAsyncTask;
    private TextView logTextView;
    private AlertDialog filterTermDialog;
    private Button filter;
    private Button resume;
    private Button fullscreen;
    private View pullToResize;

    private ViewGroup root;

    /**
     * Both flags start true, so the overlay opens windowed and writes lines to the screen.
     */
    private boolean windowed = true;
    private boolean writeOnScreen = true;

    public ShowLogDialog(Activity activity) {
        super(activity);

        activity.getLayoutInflater().inflate(R.layout.dialog_log, this);
        // The view attaches itself to the activity's content, filling it, so no dialog window is
        // involved.
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root = findViewById(R.id.dialog_log_root);
        logTextView = findViewById(R.id.edit_text_log);
        filterTermDialog = createFilterTermDialog(activity);
        filter = findViewById(R.id.button_log_filter);
        filter.setOnClickListener(view -> onFilterClicked());
        resume = findViewById(R.id.button_log_resume_pause);
        resume.setOnClickListener(view -> togglePauseResume());
        fullscreen = findViewById(R.id.button_log_toggle_fullscreen);
        fullscreen.setOnClickListener(view -> toggleSize());
        pullToResize = findViewById(R.id.pull_to_resize);
        setPullToResizeView();
        findViewById(R.id.button_log_close).setOnClickListener(view -> {
            dismiss();
            // Closing also clears the staging flag that controls whether the log is shown.
            Staging.setShowLog(false);
        });

        // No task exists yet, so this only sets the button label; the task created below starts
        // unpaused.
        doPauseResume(!writeOnScreen);
        applySize(windowed);
        startLog();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing the view, through dismiss or otherwise, cancels the reader task so the logcat
        // loop stops at its next line.
        clearOnDestroy();
    }

    /**
     * The task is cancelled before the view is detached; detaching calls clearOnDestroy a second
     * time.
     */
    public void dismiss() {
        clearOnDestroy();

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void clearOnDestroy() {
        if (readLogAsyncTask != null) {
            readLogAsyncTask.cancel(true);
        }
    }

    private void startLog() {
        readLogAsyncTask = new ReadLogAsyncTask(logTextView);
        readLogAsyncTask.executeOnSeparateThread();
    }

    private void toggleSize() {
        windowed = !windowed;
        applySize(windowed);
    }

    private void applySize(boolean windowed) {
        // Windowed height is a quarter of the display, e.g. 500 px on a 2000 px display.
        root.getLayoutParams().height = windowed ? AppContext.getDisplayHeight() / 4 : ViewGroup.LayoutParams.MATCH_PARENT;
        fullscreen.setText(windowed ? "To Full" : "Exit Full");
    }

    /**
     * The button acts as a toggle: an active filter is cleared at once, and the term prompt
     * appears only when no filter is set.
     */
    private void onFilterClicked() {
        if (filterString != null) {
            onFilterTermInput(null);
        } else {
            filterTermDialog.show();
        }
    }

    private AlertDialog createFilterTermDialog(Activity parent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle("Enter filter term:");
        final EditText input = new EditText(parent);
        input.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        builder.setView(input);
        builder.setPositiveButton("Apply", (dialog, which) -> onFilterTermInput(input.getText().toString()));
        // Cancel also clears any filter, the same as applying an empty term.
        builder.setNegativeButton("Cancel", (dialog, which) -> onFilterTermInput(null));

        return builder.create();
    }

    /**
     * Matching in filteredOut is a case-sensitive substring test, and lines already on screen are
     * not filtered again.
     */
    private void onFilterTermInput(@Nullable String input) {
        if (TextUtils.isEmpty(input)) {
            filterString = null;
            filter.setText("FILTER");
        } else {
            filterString = input;
            filter.setText("CLR FLTR");
        }
    }

    private void togglePauseResume() {
        writeOnScreen = !writeOnScreen;
        doPauseResume(!writeOnScreen);
    }

    private void doPauseResume(boolean pause) {
        if (readLogAsyncTask != null) {
            readLogAsyncTask.setIsPaused(pause);
        }

        resume.setText(pause ? "Resume" : "Pause");
    }

    private void setPullToResizeView() {
        pullToResize.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // DOWN must be consumed, or Android would not send the following MOVE events
                    // to this listener.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        resize(event.getRawY());
                        return true;
                }

                return false;
            }
        });
    }

    private void resize(float newY) {
        // The height is the distance from the finger to the bottom of the display, clamped to
        // [MIN_SIZE, content area height]. For example, on a 2000 px display a finger at y = 1400
        // gives 600, and y = 1995 gives 5, which is raised to MIN_SIZE.
        root.getLayoutParams().height = Math.min(AppContext.getContentAreaHeight(false), Math.max(MIN_SIZE, (int) (AppContext.getDisplayHeight() - newY)));
        root.requestLayout();
    }

    /**
     * The background loop and the UI-thread pause toggle share the task's monitor. While paused,
     * lines collect in cache; the next published line or the switch back to unpaused flushes them
     * first, so the order is kept.
     */
    private static class ReadLogAsyncTask extends AsyncTask<Void, String, Void> {
        private TextView textView;
        private ScrollView scrollView;
        private final StringBuilder cache = new StringBuilder();
        private boolean isPaused = false;

        private ReadLogAsyncTask(TextView textView) {
            this.textView = textView;
            // The TextView's direct parent must be a ScrollView, or this cast throws.
            scrollView = ((ScrollView) textView.getParent());
        }

        @Override
        protected Void doInBackground(Void... params) {
            java.lang.Process logcatProcess = null;
            BufferedReader reader = null;

            try {
                // Runs the logcat binary with the app's package name as its only argument.
                final String FORMAT_BRIEF = "logcat " + AppContext.context().getPackageName();
                logcatProcess = Runtime.getRuntime().exec(FORMAT_BRIEF);
                reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));

                String line;

                // readLine blocks until logcat writes, so the cancel flag is checked only when a
                // line arrives.
                while ((line = reader.readLine()) != null) {
                    if (isCancelled()) {
                        reader.close();
                        return null;
                    }

                    if (!filteredOut(line)) {
                        String logLine = "# " + line;
                        // This shares the monitor with setIsPaused and flush, so a pause switch
                        // cannot interleave with appending or flushing the cache.
                        synchronized (this) {
                            if (isPaused) {
                                cache.append(logLine).append(AppContext.getLineBreakChar());
                            } else {
                                // Buffered lines are published before the new one, so they appear
                                // in reading order.
                                flush();
                                publishProgress(logLine);
                            }
                        }
                    }
                }

                // Marks on screen that the logcat stream has ended.
                publishProgress("END");
            } catch (IOException e) {
                Log.error(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.error(e);
                    }
                }
                if (logcatProcess != null) {
                    logcatProcess.destroy();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A flushed cache already ends in a line break, so a flushed block is followed by an
            // empty line.
            textView.append(values[0] + AppContext.getLineBreakChar());
            scrollToBottom();
        }

        boolean filteredOut(String line) {
            if (filterString == null) {
                return false;
            }

            return !line.contains(filterString);
        }

        /**
         * Only the paused-to-resumed switch flushes, and that happens before the flag clears, so
         * buffered lines come first.
         */
        synchronized void setIsPaused(boolean paused) {
            if (this.isPaused && !paused) {
                flush();
            }

            this.isPaused = paused;
        }

        /**
         * The whole cache is sent as one progress value and then emptied.
         */
        private synchronized void flush() {
            if (cache.length() > 0) {
                publishProgress(cache.toString());
                cache.setLength(0);
            }
        }

        private void scrollToBottom() {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled();

            // Drops the reference to the view once the task is cancelled.
            textView = null;
        }

        void executeOnSeparateThread() {
            // Uses the platform thread pool, since the read loop runs until logcat ends or the
            // task is cancelled.
            executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
