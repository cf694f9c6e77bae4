/*
 * Binds the list_search_route_item layout, a CardView row for a search result. The row has a
 * preview image, a name, a distance, a difficulty text, a route type icon inside its own layout,
 * and a selection mark. Each inflate overload inflates the layout and passes its root to bind,
 * which looks up the children in order and throws on the first missing one.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Instances come only from bind, through the private constructor, so each field holds a resolved
 * view.
 */
public final class ListSearchRouteItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView routeDistance;

  @NonNull
  public final TextView routeName;

  @NonNull
  public final ImageView routeTypeImg;

  @NonNull
  public final LinearLayout routeTypeLL;

  /**
   * Typed as a plain View, so the layout may use any view class for this mark without changing the
   * binding.
   */
  @NonNull
  public final View selectionMark;

  @NonNull
  public final TextView txtDifficulty;

  private ListSearchRouteItemBinding(@NonNull CardView rootView, @NonNull ImageView imagePreview,
      @NonNull TextView routeDistance, @NonNull TextView routeName,
      @NonNull ImageView routeTypeImg, @NonNull LinearLayout routeTypeLL,
      @NonNull View selectionMark, @NonNull TextView txtDifficulty) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.routeDistance = routeDistance;
    this.routeName = routeName;
    this.routeTypeImg = routeTypeImg;
    this.routeTypeLL = routeTypeLL;
    this.selectionMark = selectionMark;
    this.txtDifficulty = txtDifficulty;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSearchRouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSearchRouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the card itself comes back; the optional parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.list_search_route_item, parent, false);
    // Adding after inflation keeps the card as bind's input; attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSearchRouteItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so the first absent view is the one named in the exception
    // below.
    missingId: {
      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.routeDistance;
      TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
      if (routeDistance == null) {
        break missingId;
      }

      id = R.id.routeName;
      TextView routeName = ViewBindings.findChildViewById(rootView, id);
      if (routeName == null) {
        break missingId;
      }

      id = R.id.routeTypeImg;
      ImageView routeTypeImg = ViewBindings.findChildViewById(rootView, id);
      if (routeTypeImg == null) {
        break missingId;
      }

      id = R.id.routeTypeLL;
      LinearLayout routeTypeLL = ViewBindings.findChildViewById(rootView, id);
      if (routeTypeLL == null) {
        break missingId;
      }

      id = R.id.selection_mark;
      View selectionMark = ViewBindings.findChildViewById(rootView, id);
      if (selectionMark == null) {
        break missingId;
      }

      id = R.id.txt_difficulty;
      TextView txtDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (txtDifficulty == null) {
        break missingId;
      }

      // The root is cast to CardView, which throws ClassCastException if the layout's root is
      // another type.
      return new ListSearchRouteItemBinding((CardView) rootView, imagePreview, routeDistance,
          routeName, routeTypeImg, routeTypeLL, selectionMark, txtDifficulty);
    }
    // Converts the last tried id into its resource name for the missing-view message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
