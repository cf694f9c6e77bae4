/*
 * Gives typed access to the nine child views of the list_stats_view_item layout, which has a
 * LinearLayout root. The children are two LinearLayout containers and seven TextViews. inflate
 * inflates the layout and passes the root to bind, which looks each child up by id. bind builds
 * the binding only when all nine are present; otherwise it throws NullPointerException naming the
 * first missing id.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListStatsViewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llValues1;

  @NonNull
  public final LinearLayout llValues2;

  @NonNull
  public final TextView txtLabel;

  @NonNull
  public final TextView txtUnit01;

  @NonNull
  public final TextView txtUnit02;

  @NonNull
  public final TextView txtUnit1;

  @NonNull
  public final TextView txtValue01;

  @NonNull
  public final TextView txtValue02;

  @NonNull
  public final TextView txtValue1;

  /**
   * Private, so every instance comes from bind with all nine views already checked non-null. The
   * final fields never change afterwards.
   */
  private ListStatsViewItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llValues1, @NonNull LinearLayout llValues2,
      @NonNull TextView txtLabel, @NonNull TextView txtUnit01, @NonNull TextView txtUnit02,
      @NonNull TextView txtUnit1, @NonNull TextView txtValue01, @NonNull TextView txtValue02,
      @NonNull TextView txtValue1) {
    this.rootView = rootView;
    this.llValues1 = llValues1;
    this.llValues2 = llValues2;
    this.txtLabel = txtLabel;
    this.txtUnit01 = txtUnit01;
    this.txtUnit02 = txtUnit02;
    this.txtUnit1 = txtUnit1;
    this.txtValue01 = txtValue01;
    this.txtValue02 = txtValue02;
    this.txtValue1 = txtValue1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListStatsViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListStatsViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params. Attaching is done separately, and
    // a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.list_stats_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListStatsViewItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first null. For example, if txt_unit02 is
      // absent, id is left at R.id.txt_unit02, the four later lookups are skipped, and the message
      // names that id.
      id = R.id.ll_values1;
      LinearLayout llValues1 = ViewBindings.findChildViewById(rootView, id);
      if (llValues1 == null) {
        break missingId;
      }

      id = R.id.ll_values2;
      LinearLayout llValues2 = ViewBindings.findChildViewById(rootView, id);
      if (llValues2 == null) {
        break missingId;
      }

      id = R.id.txt_label;
      TextView txtLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabel == null) {
        break missingId;
      }

      id = R.id.txt_unit01;
      TextView txtUnit01 = ViewBindings.findChildViewById(rootView, id);
      if (txtUnit01 == null) {
        break missingId;
      }

      id = R.id.txt_unit02;
      TextView txtUnit02 = ViewBindings.findChildViewById(rootView, id);
      if (txtUnit02 == null) {
        break missingId;
      }

      id = R.id.txt_unit1;
      TextView txtUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (txtUnit1 == null) {
        break missingId;
      }

      id = R.id.txt_value01;
      TextView txtValue01 = ViewBindings.findChildViewById(rootView, id);
      if (txtValue01 == null) {
        break missingId;
      }

      id = R.id.txt_value02;
      TextView txtValue02 = ViewBindings.findChildViewById(rootView, id);
      if (txtValue02 == null) {
        break missingId;
      }

      id = R.id.txt_value1;
      TextView txtValue1 = ViewBindings.findChildViewById(rootView, id);
      if (txtValue1 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A view whose root is of another type throws
      // ClassCastException here instead of the missing-view error.
      return new ListStatsViewItemBinding((LinearLayout) rootView, llValues1, llValues2, txtLabel,
          txtUnit01, txtUnit02, txtUnit1, txtValue01, txtValue02, txtValue1);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
