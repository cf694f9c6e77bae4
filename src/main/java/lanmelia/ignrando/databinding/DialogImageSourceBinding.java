/*
 * Provides typed fields for the three buttons of the dialog_image_source layout. inflate creates
 * the tree, and bind looks up the back, camera and gallery buttons by id, building the binding
 * only if all three exist and otherwise throwing with the missing id's name.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for dialog_image_source: camera and gallery choices.
 */
public final class DialogImageSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button selectCamera;

  @NonNull
  public final Button selectGallery;

  private DialogImageSourceBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button selectCamera, @NonNull Button selectGallery) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.selectCamera = selectCamera;
    this.selectGallery = selectGallery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only; attachToParent decides below whether the view
    // is also added to it.
    View root = inflater.inflate(R.layout.dialog_image_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageSourceBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search; on a break it is the id of the child not found.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.selectCamera;
      Button selectCamera = ViewBindings.findChildViewById(rootView, id);
      if (selectCamera == null) {
        break missingId;
      }

      id = R.id.selectGallery;
      Button selectGallery = ViewBindings.findChildViewById(rootView, id);
      if (selectGallery == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout; another root class throws ClassCastException here.
      return new DialogImageSourceBinding((LinearLayout) rootView, backButton, selectCamera,
          selectGallery);
    }
    // Resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
