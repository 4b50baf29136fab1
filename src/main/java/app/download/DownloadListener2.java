package app.download;

/**
 * taskId identifies the download the event refers to. The progress value is passed alongside the
 * finished byte count.
 */
public interface DownloadListener2 {
    void onStart(String taskId);
    void onProgress(String taskId, long finished, float progress);
    void onFinish(String taskId, String filePath);
    void onPause(String taskId);
}
