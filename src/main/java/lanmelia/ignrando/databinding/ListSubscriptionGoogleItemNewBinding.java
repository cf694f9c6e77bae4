/*
 * Gives typed access to a CardView-rooted layout with a btnSubscribe Button and a subscriptionDesc
 * TextView. It looks up the same two ids as the subscription item binding without the New suffix,
 * but it inflates its own layout and is a separate type, so the two bindings are not
 * interchangeable. inflate hands the root to bind, which either returns the filled binding or
 * throws NullPointerException for the first missing child.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListSubscriptionGoogleItemNewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final TextView subscriptionDesc;

  private ListSubscriptionGoogleItemNewBinding(@NonNull CardView rootView,
      @NonNull Button btnSubscribe, @NonNull TextView subscriptionDesc) {
    this.rootView = rootView;
    this.btnSubscribe = btnSubscribe;
    this.subscriptionDesc = subscriptionDesc;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSubscriptionGoogleItemNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSubscriptionGoogleItemNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below. Passing parent here only lets the inflater build layout
    // params for the root.
    View root = inflater.inflate(R.layout.list_subscription_google_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSubscriptionGoogleItemNewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.btnSubscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.subscriptionDesc;
      // Reached only after btnSubscribe was found, so id now names subscriptionDesc for the error
      // path.
      TextView subscriptionDesc = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDesc == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException.
      return new ListSubscriptionGoogleItemNewBinding((CardView) rootView, btnSubscribe,
          subscriptionDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
