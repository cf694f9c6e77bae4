/*
 * Binds the list_categories_item layout, a CardView root holding an ImageView, a plain View called
 * selectionMark and a TextView. Inflation goes through bind, which finds the three children by ID
 * in a fixed order. bind builds the instance only when all three are present, so every field is
 * non-null.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListCategoriesItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imagePreview;

  /**
   * Typed as plain View, so any widget class carrying the selection_mark ID satisfies the lookup.
   */
  @NonNull
  public final View selectionMark;

  @NonNull
  public final TextView textLabel;

  /**
   * Private and reached only from bind after all three lookups return non-null.
   */
  private ListCategoriesItemBinding(@NonNull CardView rootView, @NonNull ImageView imagePreview,
      @NonNull View selectionMark, @NonNull TextView textLabel) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.selectionMark = selectionMark;
    this.textLabel = textLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCategoriesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), giving a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCategoriesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the CardView itself, which bind
    // requires. The parent is attached afterwards only on request.
    View root = inflater.inflate(R.layout.list_categories_item, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCategoriesItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run image_preview, then selection_mark, then textLabel. id holds the ID under
    // search, so if image_preview is present and selection_mark is absent, the error names
    // selection_mark.
    missingId: {
      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.selection_mark;
      View selectionMark = ViewBindings.findChildViewById(rootView, id);
      if (selectionMark == null) {
        break missingId;
      }

      id = R.id.textLabel;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException when the bound view is not a CardView.
      return new ListCategoriesItemBinding((CardView) rootView, imagePreview, selectionMark,
          textLabel);
    }
    // Converts the ID into a resource name so the message tells which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
