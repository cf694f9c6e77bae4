/*
 * Shows the progress of an upload in a dialog that a separate uploader drives through the
 * OutdoorVision.IUploadMonitor callbacks. onCreate builds the view and resets both bars and
 * labels. OnConnect, OnProgress and OnFileCompleted each post their view updates to the UI thread
 * of the owning activity. The reject button sets isCanceled, which OnProgress returns to the
 * uploader. onCreate reads setCancelVisible only once, so the flag must be set before the dialog
 * is first shown.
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
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.databinding.DialogUploadSftpBinding;
import lanmelia.ignrando.fragments.fragmentAccountSettings;

public class UploadSFTPDialog extends Dialog implements OutdoorVision.IUploadMonitor {
    /**
     * Kept for runOnUiThread, so the callbacks can update views whatever thread they are called
     * on.
     */
    private Activity activity;

    /**
     * Null until onCreate has run, and every callback dereferences it, so the uploader must not
     * report before the dialog has been created.
     */
    DialogUploadSftpBinding bind = null;

    public UploadSFTPDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Set only by the reject button. OnProgress reports it back to the uploader.
     */
    private boolean isCanceled = false;

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    private boolean isCancelVisible = true;

    public boolean isCancelVisible() {
        return isCancelVisible;
    }

    public void setCancelVisible(boolean cancelVisible) {
        isCancelVisible = cancelVisible;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent window background, so only the inflated layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogUploadSftpBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());

        int vis = View.VISIBLE;
        if (!isCancelVisible())
            vis = View.GONE;

        bind.btnReject.setVisibility(vis);

        bind.btnReject.setOnClickListener(view -> {
            isCanceled = true;
            dismiss();
        });
        // Back presses and outside touches cannot close the dialog. The reject button is the way
        // out offered here.
        setCancelable(false);

        bind.textFiles.setText(R.string.connecting_please_wait);
        bind.textFileBytes.setText("");
        bind.filesProgress.setProgress(0);
        bind.filesByteProgress.setProgress(0);
        // The byte bar works in percent, so its max is fixed at 100. The file bar's max is set on
        // each OnProgress call instead.
        bind.filesByteProgress.setMax(100);
    }

    @Override
    public void OnConnect(final boolean connection) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the reject button is shown even if setCancelVisible(false) hid it, so
                // the user can still close the dialog.
                if (!connection) {
                    // No connection error
                    bind.textFiles.setText(R.string.upload_sftp_connection_error);
                    bind.btnReject.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean OnProgress(final int fileIdx, final int filesTotal,
                              final long bytesUploaded, final long bytesTotal) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is zeroed and the max is set before the index is applied, so the index
                // is clamped against this call's file count rather than against an older max.
                bind.filesProgress.setProgress(0);
                bind.filesProgress.setMax(filesTotal);


                bind.filesProgress.setProgress(fileIdx);
                // Float math, then truncated: 512 of 2048 bytes gives 512 * 100 / 2048 = 25
                // percent.
                bind.filesByteProgress.setProgress((int) (bytesUploaded * 100.0F / bytesTotal));

                bind.textFiles.setText(getContext().getString(R.string.uploading_file_progress, fileIdx, filesTotal));
                bind.textFileBytes.setText(getContext().getString(R.string.uploading_file_bytes_progress, bytesUploaded, bytesTotal));
            }
        });
        // Returns at once, before the posted UI update has run. False tells the uploader that the
        // user pressed reject.
        return !isCanceled;
    }

    @Override
    public void OnFileCompleted(final int fileIDx, final int totalFiles) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only when the completed index equals the total (for example 3 of 3) is the
                // button relabelled and shown. Pressing it afterwards still sets isCanceled before
                // dismissing.
                if (fileIDx == totalFiles) {
                    // All files uploaded
                    bind.btnReject.setText(R.string.upload_sftp_complete);
                    bind.btnReject.setVisibility(View.VISIBLE);
                }
                // Runs after every completed file, refreshing the settings page only if it
                // currently exists.
                if (fragmentAccountSettings.getInstance() != null)
                    fragmentAccountSettings.getInstance().UpdateOutDoorVisionInfo();
            }
        });
    }
}
