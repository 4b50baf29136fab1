package app.download;

/**
 * url identifies the download the event refers to. The progress value is passed alongside the
 * total byte count.
 */
public interface DownloadStatusListener {
    void onStart(String url);
    /**
     * total is the download's byte count, passed together with progress.
     */
    void onProgress(String url, long total, float progress);
    void onFinish(String url, String filePath);
    void onPause(String url);
}
