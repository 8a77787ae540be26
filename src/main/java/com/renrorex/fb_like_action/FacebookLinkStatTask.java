package com.renrorex.fb_like_action;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that hands a URL to a {@link FacebookLinkStatProcessor} and returns the result it
 * creates. This task is generic in the sense that it can be used by any {@link FacebookLinkStatProcessor}
 * implementation. When executed, the task requires a URL string as input parameter. When completed,
 * the result can be provided to a {@link Listener} implementation if it is available.
 */
public class FacebookLinkStatTask extends AsyncTask<String, Void, FacebookLinkStatProcessor.Result> {
    private final FacebookLinkStatProcessor mProcessor;
    /**
     * Held weakly so a pending task does not keep its listener alive; once the listener is
     * collected, the result is dropped.
     */
    private final WeakReference<Listener> mListener;

    /**
     * Instantiates a new task using the supplied processor. When completed, the result
     * will be delivered to the supplied listener.
     *
     * @param processor processor to obtain data from
     * @param listener  delegate to receive the result
     */
    public FacebookLinkStatTask(final FacebookLinkStatProcessor processor, final Listener listener) {
        mProcessor = processor;
        mListener = new WeakReference<>(listener);
    }

    /**
     * Processes the URL provided and returns the processor's result.
     *
     * @param params URL to process
     * @return Result created by the processor, or null if processing failed
     */
    @Override
    protected FacebookLinkStatProcessor.Result doInBackground(final String... params) {
        try {
            // Only the first URL is used and any others are ignored. Calling with no arguments
            // throws inside the try and yields null.
            return mProcessor.processUrl(params[0]);
        } catch (Throwable exception) {
            // Any failure yields a null result
        }

        return null;
    }

    /**
     * Provides the delegate with the supplied result if it still is available.
     *
     * @param result Result created by the processor
     */
    @Override
    protected void onPostExecute(FacebookLinkStatProcessor.Result result) {
        // Runs on the main thread after the background work. The listener may already have been
        // collected by then.
        final Listener listener = mListener.get();
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * Interface for classes that want to receive the results of this task.
     */
    public interface Listener {

        /**
         * Provides the implementing class with the result of a completed task.
         *
         * @param result Result created by the processor
         */
        void onPostExecute(FacebookLinkStatProcessor.Result result);
    }
}
