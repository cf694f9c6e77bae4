/*
 * Callback contract for reporting tile download progress and the final result.
 */
package lanmelia.ignrando.services;

public interface DownloadStatusReceiver {
    void OnProgress(int progress,int total,int tilesDownloaded);
    void OnCompleted(int result,long tilesDownloaded);
}
