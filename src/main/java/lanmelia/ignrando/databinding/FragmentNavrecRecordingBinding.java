/*
 * Binds the fragment_navrec_recording layout, whose only required child is the GraphView with ID
 * graph. inflate loads the layout and delegates to bind. bind either returns a binding that holds
 * the root RelativeLayout and the graph, or throws a NullPointerException naming graph when the
 * graph is absent.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import lanmelia.ignrando.R;

public final class FragmentNavrecRecordingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GraphView graph;

  private FragmentNavrecRecordingBinding(@NonNull RelativeLayout rootView,
      @NonNull GraphView graph) {
    this.rootView = rootView;
    this.graph = graph;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no container layout parameters and stays detached.
   */
  @NonNull
  public static FragmentNavrecRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavrecRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navrec_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * There is only one lookup, so graph is the only ID the error can report. The root cast runs
   * only after the graph has been found, so a root of the wrong type with a graph present fails
   * with ClassCastException.
   */
  @NonNull
  public static FragmentNavrecRecordingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.graph;
      GraphView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      return new FragmentNavrecRecordingBinding((RelativeLayout) rootView, graph);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
