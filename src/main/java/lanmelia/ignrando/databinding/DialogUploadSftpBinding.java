/*
 * Inflates or wraps dialog_upload_sftp and exposes its LinearLayout root, a reject button, two
 * progress bars and two text views as non-null fields. Control runs from either inflate overload
 * into bind. bind checks the five ids in order and constructs the binding only once all are
 * present; otherwise it throws a NullPointerException naming the first missing id. The class only
 * holds references, so callers set progress values and text through the fields.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogUploadSftpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReject;

  /**
   * This and filesProgress are separate ProgressBar references, bound from files_byte_progress and
   * files_progress; nothing here ties their values together.
   */
  @NonNull
  public final ProgressBar filesByteProgress;

  @NonNull
  public final ProgressBar filesProgress;

  @NonNull
  public final TextView textFileBytes;

  @NonNull
  public final TextView textFiles;

  /**
   * Private, so only bind can create an instance, and only after every lookup passes.
   */
  private DialogUploadSftpBinding(@NonNull LinearLayout rootView, @NonNull Button btnReject,
      @NonNull ProgressBar filesByteProgress, @NonNull ProgressBar filesProgress,
      @NonNull TextView textFileBytes, @NonNull TextView textFiles) {
    this.rootView = rootView;
    this.btnReject = btnReject;
    this.filesByteProgress = filesByteProgress;
    this.filesProgress = filesProgress;
    this.textFileBytes = textFileBytes;
    this.textFiles = textFiles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUploadSftpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUploadSftpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_upload_sftp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws after addView has run, the root stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static DialogUploadSftpBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnReject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.files_byte_progress;
      ProgressBar filesByteProgress = ViewBindings.findChildViewById(rootView, id);
      if (filesByteProgress == null) {
        break missingId;
      }

      id = R.id.files_progress;
      ProgressBar filesProgress = ViewBindings.findChildViewById(rootView, id);
      if (filesProgress == null) {
        break missingId;
      }

      id = R.id.text_file_bytes;
      TextView textFileBytes = ViewBindings.findChildViewById(rootView, id);
      if (textFileBytes == null) {
        break missingId;
      }

      id = R.id.text_files;
      TextView textFiles = ViewBindings.findChildViewById(rootView, id);
      if (textFiles == null) {
        break missingId;
      }

      // All five lookups succeeded to reach this point; the root must be a LinearLayout for this
      // cast.
      return new DialogUploadSftpBinding((LinearLayout) rootView, btnReject, filesByteProgress,
          filesProgress, textFileBytes, textFiles);
    }
    // The resource name turns the numeric id into readable text, such as
    // "lanmelia.ignrando:id/files_progress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
