/*
 * Gives typed access to the nine named children of the dialog_following layout. Callers either go
 * through inflate, which creates the tree and passes it to bind, or call bind on a tree they
 * already have. bind searches the children in order and returns a binding only when every one
 * exists, throwing for the first id it cannot find.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for dialog_following: a followed position with its colour picker, locate and show/hide buttons.
 */
public final class DialogFollowingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton btnImage;

  @NonNull
  public final Button btnLocate;

  @NonNull
  public final Button btnShowHide;

  @NonNull
  public final TextView coords;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView email;

  @NonNull
  public final GridView gvColors;

  @NonNull
  public final TextView name;

  private DialogFollowingBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton btnImage, @NonNull Button btnLocate, @NonNull Button btnShowHide,
      @NonNull TextView coords, @NonNull TextView date, @NonNull TextView email,
      @NonNull GridView gvColors, @NonNull TextView name) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnImage = btnImage;
    this.btnLocate = btnLocate;
    this.btnShowHide = btnShowHide;
    this.coords = coords;
    this.date = date;
    this.email = email;
    this.gvColors = gvColors;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFollowingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout_ attributes on the root are not turned into layout
    // parameters and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFollowingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout parameters; attaching is done separately by
    // addView.
    View root = inflater.inflate(R.layout.dialog_following, parent, false);
    if (attachToParent) {
      // With a null parent this line throws NullPointerException, since attachToParent is not
      // checked against parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFollowingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after any break it holds the id of the missing child.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageButton btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnLocate;
      Button btnLocate = ViewBindings.findChildViewById(rootView, id);
      if (btnLocate == null) {
        break missingId;
      }

      id = R.id.btnShowHide;
      Button btnShowHide = ViewBindings.findChildViewById(rootView, id);
      if (btnShowHide == null) {
        break missingId;
      }

      id = R.id.coords;
      TextView coords = ViewBindings.findChildViewById(rootView, id);
      if (coords == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.gvColors;
      // The type comes from the assignment target: findChildViewById is generic, so a view of
      // another class under this id fails with ClassCastException here.
      GridView gvColors = ViewBindings.findChildViewById(rootView, id);
      if (gvColors == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout; a layout whose root is another class would throw
      // here.
      return new DialogFollowingBinding((LinearLayout) rootView, backButton, btnImage, btnLocate,
          btnShowHide, coords, date, email, gvColors, name);
    }
    // The message names the id in package:type/name form as returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
