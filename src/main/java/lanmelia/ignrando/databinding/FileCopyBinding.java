/*
 * Inflates or wraps the file_copy layout and exposes its LinearLayout root, a reject button, one
 * progress bar and two text views as non-null fields. Either inflate overload hands the root to
 * bind. bind checks the four ids in order and constructs the binding only when all exist;
 * otherwise it throws a NullPointerException naming the first missing id.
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

public final class FileCopyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final ProgressBar filesByteProgress;

  @NonNull
  public final TextView textFileBytes;

  @NonNull
  public final TextView textFiles;

  /**
   * Private; reached only from bind, once all four views are found.
   */
  private FileCopyBinding(@NonNull LinearLayout rootView, @NonNull Button btnReject,
      @NonNull ProgressBar filesByteProgress, @NonNull TextView textFileBytes,
      @NonNull TextView textFiles) {
    this.rootView = rootView;
    this.btnReject = btnReject;
    this.filesByteProgress = filesByteProgress;
    this.textFileBytes = textFileBytes;
    this.textFiles = textFiles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileCopyBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root keeps no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileCopyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because addView is called on it below.
    View root = inflater.inflate(R.layout.file_copy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileCopyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnReject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      // Trace: with btnReject present and files_byte_progress absent, id holds
      // R.id.files_byte_progress at the break. That name is reported even if later views are
      // missing too.
      id = R.id.files_byte_progress;
      ProgressBar filesByteProgress = ViewBindings.findChildViewById(rootView, id);
      if (filesByteProgress == null) {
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

      // A root of any type other than LinearLayout fails this cast, which comes only after the
      // lookups.
      return new FileCopyBinding((LinearLayout) rootView, btnReject, filesByteProgress,
          textFileBytes, textFiles);
    }
    // Produces a message such as "Missing required view with ID: lanmelia.ignrando:id/text_files".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
