/* Replacement for the maker's library info.brilezo.http, which is not available: follows a file
 * download. */
package info.brilezo.http.listener;

import java.io.File;

/**
 * Called on the download's background thread: speedListen and onReading again and again, then
 * exactly one of onComplete, onStop or onCancel.
 */
public interface BrilezoReadFileListener {

    /** Bytes per second over the last report interval. */
    void speedListen(long bytesPerSecond);

    /** total is the file size (the bytes read so far when the server does not say), read the bytes so far. */
    void onReading(long total, long read);

    void onComplete(File file);

    /** The download failed; the partial file is deleted. */
    void onStop();

    /** The download thread was interrupted; the partial file is deleted. */
    void onCancel();
}
