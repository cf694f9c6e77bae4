/*
 * Keeps typed references to the views of the route details rating layout: a rating bar, an
 * editable comment field, two labels and a submit button under a LinearLayout root. Both inflate
 * overloads inflate the layout and delegate to bind, which checks each child by id before the
 * private constructor runs. A binding therefore only exists when all five children were found, and
 * getRoot returns the root to place on screen.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * A view binding class that holds references to the views in fragment_route_details_rating.xml.
 */
public final class FragmentRouteDetailsRatingBinding implements ViewBinding {
  /** The root view of the fragment_route_details_rating.xml layout. */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root LinearLayout itself, so it and getRoot are the same view.
   */
  @NonNull
  public final LinearLayout mainItem;

  @NonNull
  public final RatingBar ratingBarUser;

  @NonNull
  public final EditText ratingComments;

  @NonNull
  public final TextView ratingCommentsText;

  @NonNull
  public final TextView ratingUserValue;

  @NonNull
  public final Button submit;

  /**
   * The constructor is private, so every instance comes from bind, after each argument has passed
   * a null check.
   */
  private FragmentRouteDetailsRatingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainItem, @NonNull RatingBar ratingBarUser,
      @NonNull EditText ratingComments, @NonNull TextView ratingCommentsText,
      @NonNull TextView ratingUserValue, @NonNull Button submit) {
    this.rootView = rootView;
    this.mainItem = mainItem;
    this.ratingBarUser = ratingBarUser;
    this.ratingComments = ratingComments;
    this.ratingCommentsText = ratingCommentsText;
    this.ratingUserValue = ratingUserValue;
    this.submit = submit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailsRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's layout params; passing false returns the
    // layout root for bind. If attachToParent is true, parent must be non-null because addView is
    // called on it.
    View root = inflater.inflate(R.layout.fragment_route_details_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsRatingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
      // before any id is checked. id is not yet assigned here, which is allowed only because no
      // break can happen before the first assignment below.
      LinearLayout mainItem = (LinearLayout) rootView;

      // Lookups run in this order, so when several views are absent the exception names the first
      // missing one in the sequence.
      id = R.id.ratingBarUser;
      RatingBar ratingBarUser = ViewBindings.findChildViewById(rootView, id);
      if (ratingBarUser == null) {
        break missingId;
      }

      id = R.id.ratingComments;
      EditText ratingComments = ViewBindings.findChildViewById(rootView, id);
      if (ratingComments == null) {
        break missingId;
      }

      id = R.id.ratingCommentsText;
      TextView ratingCommentsText = ViewBindings.findChildViewById(rootView, id);
      if (ratingCommentsText == null) {
        break missingId;
      }

      id = R.id.ratingUserValue;
      TextView ratingUserValue = ViewBindings.findChildViewById(rootView, id);
      if (ratingUserValue == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      return new FragmentRouteDetailsRatingBinding((LinearLayout) rootView, mainItem, ratingBarUser,
          ratingComments, ratingCommentsText, ratingUserValue, submit);
    }
    // The lines after the labeled block run only when a lookup broke out of it, and id then holds
    // the missing id, which is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
