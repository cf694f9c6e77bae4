/*
 * Holds typed references to the views of the dialog_save_route layout, so callers reach them
 * without their own lookups. An instance can only be built through bind, either directly or via
 * inflate. inflate builds the view tree and hands its root to bind, which fetches each required
 * child by ID in a fixed order and passes them all to the private constructor. No child is
 * optional: the first one not found aborts bind with a NullPointerException, so no half-filled
 * instance can exist. The fields are final and set once, so an instance always points at the tree
 * it was bound to and never queries it again.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.DurationPicker;

/**
 * Meets the ViewBinding contract with a narrower RelativeLayout return from getRoot. bind casts
 * the supplied root to that type, so the layout's top-level element must be a RelativeLayout or
 * binding fails with a ClassCastException.
 */
public final class DialogSaveRouteBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView activityName;

  @NonNull
  public final ImageView addCameraImage;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView browsePhotoImage;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final RelativeLayout closeContainer;

  @NonNull
  public final AppCompatSeekBar colorOpacity;

  @NonNull
  public final ImageView colorPicker;

  /**
   * Four separate buttons for difficulty codes 0 to 3. Each is looked up under its own ID, so all
   * four must exist in the layout.
   */
  @NonNull
  public final Button difficultyCode0;

  @NonNull
  public final Button difficultyCode1;

  @NonNull
  public final Button difficultyCode2;

  @NonNull
  public final Button difficultyCode3;

  @NonNull
  public final Button durEdit;

  @NonNull
  public final TextView durText;

  /**
   * Declared as the project's own DurationPicker view. The view under this ID must be that class
   * or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final DurationPicker durationpicker;

  @NonNull
  public final Button editTrack;

  @NonNull
  public final ScrollView frmControls;

  @NonNull
  public final GridView gvActivities;

  @NonNull
  public final GridView gvColors;

  @NonNull
  public final LinearLayout llActivity;

  @NonNull
  public final LinearLayout llCategory;

  @NonNull
  public final Button ok;

  @NonNull
  public final LinearLayout panelCategory;

  @NonNull
  public final LinearLayout panelDescription;

  @NonNull
  public final LinearLayout panelDifficulty;

  @NonNull
  public final LinearLayout panelDuration;

  @NonNull
  public final LinearLayout panelTitle;

  @NonNull
  public final EditText routeDescription;

  @NonNull
  public final EditText routeTitle;

  @NonNull
  public final RecyclerView selectedImages;

  @NonNull
  public final TextView title;

  @NonNull
  public final CheckBox uploadTrack;

  /**
   * Only bind calls this, and only after every lookup succeeded, so no argument is null.
   * Arguments, fields and lookups share one order; adding a view means changing all three
   * together.
   */
  private DialogSaveRouteBinding(@NonNull RelativeLayout rootView, @NonNull ImageView activityImage,
      @NonNull TextView activityName, @NonNull ImageView addCameraImage,
      @NonNull ImageButton backButton, @NonNull ImageView browsePhotoImage,
      @NonNull ImageView categoryImage, @NonNull TextView categoryName,
      @NonNull RelativeLayout closeContainer, @NonNull AppCompatSeekBar colorOpacity,
      @NonNull ImageView colorPicker, @NonNull Button difficultyCode0,
      @NonNull Button difficultyCode1, @NonNull Button difficultyCode2,
      @NonNull Button difficultyCode3, @NonNull Button durEdit, @NonNull TextView durText,
      @NonNull DurationPicker durationpicker, @NonNull Button editTrack,
      @NonNull ScrollView frmControls, @NonNull GridView gvActivities, @NonNull GridView gvColors,
      @NonNull LinearLayout llActivity, @NonNull LinearLayout llCategory, @NonNull Button ok,
      @NonNull LinearLayout panelCategory, @NonNull LinearLayout panelDescription,
      @NonNull LinearLayout panelDifficulty, @NonNull LinearLayout panelDuration,
      @NonNull LinearLayout panelTitle, @NonNull EditText routeDescription,
      @NonNull EditText routeTitle, @NonNull RecyclerView selectedImages, @NonNull TextView title,
      @NonNull CheckBox uploadTrack) {
    // Plain stores. No listener, adapter or view state is set here, so callers must configure the
    // views after binding.
    this.rootView = rootView;
    this.activityImage = activityImage;
    this.activityName = activityName;
    this.addCameraImage = addCameraImage;
    this.backButton = backButton;
    this.browsePhotoImage = browsePhotoImage;
    this.categoryImage = categoryImage;
    this.categoryName = categoryName;
    this.closeContainer = closeContainer;
    this.colorOpacity = colorOpacity;
    this.colorPicker = colorPicker;
    this.difficultyCode0 = difficultyCode0;
    this.difficultyCode1 = difficultyCode1;
    this.difficultyCode2 = difficultyCode2;
    this.difficultyCode3 = difficultyCode3;
    this.durEdit = durEdit;
    this.durText = durText;
    this.durationpicker = durationpicker;
    this.editTrack = editTrack;
    this.frmControls = frmControls;
    this.gvActivities = gvActivities;
    this.gvColors = gvColors;
    this.llActivity = llActivity;
    this.llCategory = llCategory;
    this.ok = ok;
    this.panelCategory = panelCategory;
    this.panelDescription = panelDescription;
    this.panelDifficulty = panelDifficulty;
    this.panelDuration = panelDuration;
    this.panelTitle = panelTitle;
    this.routeDescription = routeDescription;
    this.routeTitle = routeTitle;
    this.selectedImages = selectedImages;
    this.title = title;
    this.uploadTrack = uploadTrack;
  }

  /**
   * Returns the root passed to bind, already typed as RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent. LayoutInflater then has no container to build LayoutParams from, so the
   * root's layout attributes from XML are not applied, and the caller must attach the root itself.
   */
  @NonNull
  public static DialogSaveRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * unconditionally in that branch.
   */
  @NonNull
  public static DialogSaveRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. With true, LayoutInflater would return
    // parent instead of the new root, and bind needs the layout's own root. Passing parent still
    // lets the root's layout parameters be created for that container.
    View root = inflater.inflate(R.layout.dialog_save_route, parent, false);
    if (attachToParent) {
      // addView with no index puts the root after parent's existing children.
      parent.addView(root);
    }
    // bind runs after any attach. If a required view is missing, the exception is thrown while the
    // root is already a child of parent.
    return bind(root);
  }

  /**
   * Accepts any view tree, not only one from inflate. It works provided the root is a
   * RelativeLayout and every required ID is present among its descendants.
   */
  @NonNull
  public static DialogSaveRouteBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. After a break it still names the view that came back
    // null, which is what the error message reports.
    int id;
    // Each failed lookup breaks out to the throw below; leaving the block any other way goes
    // through the return. Example: if the layout lacks categoryName, the six lookups before it
    // succeed, id becomes R.id.categoryName, the null check breaks, and the message names that
    // resource.
    missingId: {
      // Lookups run in ASCII order of field name, so durEdit and durText come before
      // durationpicker. If several views are missing, only the first in this order is reported and
      // the rest are never tried.
      id = R.id.activityImage;
      // findChildViewById returns null when no matching view is found. The result is cast to the
      // declared type, so a view of another class under this ID throws ClassCastException rather
      // than yielding null.
      ImageView activityImage = ViewBindings.findChildViewById(rootView, id);
      if (activityImage == null) {
        break missingId;
      }

      id = R.id.activityName;
      TextView activityName = ViewBindings.findChildViewById(rootView, id);
      if (activityName == null) {
        break missingId;
      }

      id = R.id.addCameraImage;
      ImageView addCameraImage = ViewBindings.findChildViewById(rootView, id);
      if (addCameraImage == null) {
        break missingId;
      }

      // Snake-case layout IDs such as back_button, color_picker, the difficulty_code_ ones,
      // edit_track and route_title map to camel-case fields. Search the layout by the R.id name,
      // not the field name.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.browsePhotoImage;
      ImageView browsePhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (browsePhotoImage == null) {
        break missingId;
      }

      id = R.id.categoryImage;
      ImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.closeContainer;
      RelativeLayout closeContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeContainer == null) {
        break missingId;
      }

      id = R.id.colorOpacity;
      AppCompatSeekBar colorOpacity = ViewBindings.findChildViewById(rootView, id);
      if (colorOpacity == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ImageView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.difficulty_code_0;
      Button difficultyCode0 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode0 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_1;
      Button difficultyCode1 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode1 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_2;
      Button difficultyCode2 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode2 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_3;
      Button difficultyCode3 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode3 == null) {
        break missingId;
      }

      id = R.id.durEdit;
      Button durEdit = ViewBindings.findChildViewById(rootView, id);
      if (durEdit == null) {
        break missingId;
      }

      id = R.id.durText;
      TextView durText = ViewBindings.findChildViewById(rootView, id);
      if (durText == null) {
        break missingId;
      }

      id = R.id.durationpicker;
      DurationPicker durationpicker = ViewBindings.findChildViewById(rootView, id);
      if (durationpicker == null) {
        break missingId;
      }

      id = R.id.edit_track;
      Button editTrack = ViewBindings.findChildViewById(rootView, id);
      if (editTrack == null) {
        break missingId;
      }

      id = R.id.frmControls;
      ScrollView frmControls = ViewBindings.findChildViewById(rootView, id);
      if (frmControls == null) {
        break missingId;
      }

      id = R.id.gvActivities;
      GridView gvActivities = ViewBindings.findChildViewById(rootView, id);
      if (gvActivities == null) {
        break missingId;
      }

      id = R.id.gvColors;
      GridView gvColors = ViewBindings.findChildViewById(rootView, id);
      if (gvColors == null) {
        break missingId;
      }

      id = R.id.llActivity;
      LinearLayout llActivity = ViewBindings.findChildViewById(rootView, id);
      if (llActivity == null) {
        break missingId;
      }

      id = R.id.llCategory;
      LinearLayout llCategory = ViewBindings.findChildViewById(rootView, id);
      if (llCategory == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.panelCategory;
      LinearLayout panelCategory = ViewBindings.findChildViewById(rootView, id);
      if (panelCategory == null) {
        break missingId;
      }

      id = R.id.panelDescription;
      LinearLayout panelDescription = ViewBindings.findChildViewById(rootView, id);
      if (panelDescription == null) {
        break missingId;
      }

      id = R.id.panelDifficulty;
      LinearLayout panelDifficulty = ViewBindings.findChildViewById(rootView, id);
      if (panelDifficulty == null) {
        break missingId;
      }

      id = R.id.panelDuration;
      LinearLayout panelDuration = ViewBindings.findChildViewById(rootView, id);
      if (panelDuration == null) {
        break missingId;
      }

      id = R.id.panelTitle;
      LinearLayout panelTitle = ViewBindings.findChildViewById(rootView, id);
      if (panelTitle == null) {
        break missingId;
      }

      id = R.id.route_description;
      EditText routeDescription = ViewBindings.findChildViewById(rootView, id);
      if (routeDescription == null) {
        break missingId;
      }

      id = R.id.route_title;
      EditText routeTitle = ViewBindings.findChildViewById(rootView, id);
      if (routeTitle == null) {
        break missingId;
      }

      id = R.id.selectedImages;
      RecyclerView selectedImages = ViewBindings.findChildViewById(rootView, id);
      if (selectedImages == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.uploadTrack;
      CheckBox uploadTrack = ViewBindings.findChildViewById(rootView, id);
      if (uploadTrack == null) {
        break missingId;
      }

      // Reached only after all thirty-four lookups succeeded. The root cast comes last, so a
      // layout whose root is not a RelativeLayout fails here with ClassCastException even when
      // every child was found.
      return new DialogSaveRouteBinding((RelativeLayout) rootView, activityImage, activityName,
          addCameraImage, backButton, browsePhotoImage, categoryImage, categoryName, closeContainer,
          colorOpacity, colorPicker, difficultyCode0, difficultyCode1, difficultyCode2,
          difficultyCode3, durEdit, durText, durationpicker, editTrack, frmControls, gvActivities,
          gvColors, llActivity, llCategory, ok, panelCategory, panelDescription, panelDifficulty,
          panelDuration, panelTitle, routeDescription, routeTitle, selectedImages, title,
          uploadTrack);
    }
    // getResourceName gives the full package:type/entry name for the ID, so the message shows
    // exactly which layout ID is absent. Callers that must survive a bad layout have to catch
    // NullPointerException, since no dedicated exception type is used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
