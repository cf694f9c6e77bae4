/*
 * Builds an object that holds typed references to the views of one inflated list row layout, and
 * fails fast if any expected child is absent. Callers either inflate the layout through one of the
 * two inflate methods or pass an existing row view to bind. Both paths end in bind, which looks up
 * nine children by ID and passes them, with the root, to the private constructor. The references
 * are final and set once, so a binding stays tied to the view tree it was made from.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import lanmelia.ignrando.R;

public final class ListCommuneItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView communeImage;

  @NonNull
  public final ImageView flagLocation;

  @NonNull
  public final ImageView flagPublic;

  @NonNull
  public final LinearLayout mainview;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtPublic;

  @NonNull
  public final ProgressBar waitProgress;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private ListCommuneItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView communeImage, @NonNull ImageView flagLocation,
      @NonNull ImageView flagPublic, @NonNull LinearLayout mainview,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull TextView title,
      @NonNull TextView txtLocation, @NonNull TextView txtPublic, @NonNull ProgressBar waitProgress) {
    this.rootView = rootView;
    this.communeImage = communeImage;
    this.flagLocation = flagLocation;
    this.flagPublic = flagPublic;
    this.mainview = mainview;
    this.shimmerLayout = shimmerLayout;
    this.title = title;
    this.txtLocation = txtLocation;
    this.txtPublic = txtPublic;
    this.waitProgress = waitProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCommuneItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCommuneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is done by hand below, which keeps those parameters and leaves the choice to the
    // caller.
    View root = inflater.inflate(R.layout.list_commune_item, parent, false);
    // A true flag with a null parent throws NullPointerException on the next line, so attaching
    // requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCommuneItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first child that was
    // not found.
    int id;
    // Children are checked in a fixed order and the first missing one ends the block. For example,
    // if commune_image is found but flag_location is not, id still equals R.id.flag_location when
    // control reaches the throw.
    missingId: {
      id = R.id.commune_image;
      ImageView communeImage = ViewBindings.findChildViewById(rootView, id);
      if (communeImage == null) {
        break missingId;
      }

      id = R.id.flag_location;
      ImageView flagLocation = ViewBindings.findChildViewById(rootView, id);
      if (flagLocation == null) {
        break missingId;
      }

      id = R.id.flag_public;
      ImageView flagPublic = ViewBindings.findChildViewById(rootView, id);
      if (flagPublic == null) {
        break missingId;
      }

      id = R.id.mainview;
      LinearLayout mainview = ViewBindings.findChildViewById(rootView, id);
      if (mainview == null) {
        break missingId;
      }

      id = R.id.shimmerLayout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txt_location;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txt_public;
      TextView txtPublic = ViewBindings.findChildViewById(rootView, id);
      if (txtPublic == null) {
        break missingId;
      }

      id = R.id.waitProgress;
      ProgressBar waitProgress = ViewBindings.findChildViewById(rootView, id);
      if (waitProgress == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ListCommuneItemBinding((LinearLayout) rootView, communeImage, flagLocation,
          flagPublic, mainview, shimmerLayout, title, txtLocation, txtPublic, waitProgress);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
