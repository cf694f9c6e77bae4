/*
 * Shows copy progress and serves as the FileUtils.ICopyMonitor that the copying code reports to.
 * Each monitor method posts its UI work through the activity's runOnUiThread, so views change on
 * the main thread whichever thread calls it, but it uses bind, so the dialog must be created
 * first. Both the cancel button and OnFileCompleted close the dialog; once cancel sets isCanceled,
 * the copier's later result is no longer passed to the listener, which has already received false.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.FileUtils;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.databinding.FileCopyBinding;

public class CopyFileDialog extends Dialog implements FileUtils.ICopyMonitor {
    public interface ICopyCompleteListener {
        void OnOperationCompleted(boolean ret);
    }
    FileCopyBinding bind = null;
    ICopyCompleteListener monitor = null;
    private boolean isCanceled = false;
    /**
     * Read once in onCreate, so it must be set before the dialog is first shown.
     */
    private boolean isCancelVisible = true;
    private Activity activity = null;


    public CopyFileDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ICopyCompleteListener getMonitor() {
        return monitor;
    }

    public void setMonitor(ICopyCompleteListener monitor) {
        this.monitor = monitor;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCancelVisible() {
        return isCancelVisible;
    }

    public void setCancelVisible(boolean cancelVisible) {
        isCancelVisible = cancelVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = FileCopyBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.btnReject.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);
        bind.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                if (monitor != null)
                    monitor.OnOperationCompleted(false);
                dismiss();
            }
        });

        setCancelable(false);

        bind.textFileBytes.setText("");
        bind.filesByteProgress.setProgress(0);
        // The bar counts in percent, matching the 0 to 100 values OnProgress computes.
        bind.filesByteProgress.setMax(100);

    }

    public void OnConnect(boolean connection) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!connection) {
                    // A failed connection shows the error and reveals the cancel button even if
                    // setCancelVisible(false) hid it, so the user can close the dialog.
                    bind.textFiles.setText(R.string.upload_sftp_connection_error);
                    bind.btnReject.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean OnProgress(long bytesTransferred, long totalBytes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Float math keeps bytesTransferred * 100 from overflowing a long; e.g. 512 of
                // 2048 bytes gives 25. A totalBytes of 0 gives NaN (cast to 0) or infinity (cast
                // to Integer.MAX_VALUE).
                int progress = (int) (bytesTransferred * 100.0f / totalBytes);
                bind.filesByteProgress.setProgress(progress);
                String message = UnitsFormatter.FormatBytes(getContext(), totalBytes);
                bind.textFileBytes.setText(getContext().getString(R.string.copying_file_bytes_progress, progress, message));
            }
        });
        // Answers right away from the cancel flag, before the posted UI update runs; a false
        // return asks the copier to stop.
        return !isCanceled;
    }

    @Override
    public void OnFileCompleted(boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (monitor != null && !isCanceled)
                    monitor.OnOperationCompleted(success);

                dismiss();
            }
        });
    }
}
