/*
 * Holds typed references to the views of the activity_debug layout: a RelativeLayout root with
 * switches, seek bars, value texts and the LinearLayoutCompat groups around them. bind finds
 * fifteen required views by id in a fixed order and passes them all to the private constructor, or
 * throws a NullPointerException naming the first id it could not find. inflate builds the layout
 * and then calls bind, so each binding comes from one inflated tree whose final fields never
 * change.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Top view of the tree, returned by getRoot and cast to RelativeLayout in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView altAccuracy;

  @NonNull
  public final LinearLayoutCompat altAccuracyLayout;

  @NonNull
  public final SeekBar altAccuracySeek;

  @NonNull
  public final LinearLayoutCompat altSwitchLayout;

  @NonNull
  public final SeekBar altSwitchSeek;

  @NonNull
  public final TextView altSwitchValue;

  @NonNull
  public final LinearLayoutCompat altThresholdLayout;

  @NonNull
  public final LinearLayoutCompat bufferLayout;

  @NonNull
  public final SeekBar dAltSeek;

  @NonNull
  public final TextView dAltValue;

  @NonNull
  public final SwitchCompat debugEnabled;

  @NonNull
  public final SeekBar filterBufferSeek;

  @NonNull
  public final TextView filterBufferValue;

  @NonNull
  public final SwitchCompat switchDoubleFilter;

  @NonNull
  public final SwitchCompat useGPSSwitch;

  /**
   * Private, so each instance comes from bind after all fifteen views have been found; the
   * arguments must stay in the same order as the call at the end of bind.
   */
  private ActivityDebugBinding(@NonNull RelativeLayout rootView, @NonNull TextView altAccuracy,
      @NonNull LinearLayoutCompat altAccuracyLayout, @NonNull SeekBar altAccuracySeek,
      @NonNull LinearLayoutCompat altSwitchLayout, @NonNull SeekBar altSwitchSeek,
      @NonNull TextView altSwitchValue, @NonNull LinearLayoutCompat altThresholdLayout,
      @NonNull LinearLayoutCompat bufferLayout, @NonNull SeekBar dAltSeek,
      @NonNull TextView dAltValue, @NonNull SwitchCompat debugEnabled,
      @NonNull SeekBar filterBufferSeek, @NonNull TextView filterBufferValue,
      @NonNull SwitchCompat switchDoubleFilter, @NonNull SwitchCompat useGPSSwitch) {
    this.rootView = rootView;
    this.altAccuracy = altAccuracy;
    this.altAccuracyLayout = altAccuracyLayout;
    this.altAccuracySeek = altAccuracySeek;
    this.altSwitchLayout = altSwitchLayout;
    this.altSwitchSeek = altSwitchSeek;
    this.altSwitchValue = altSwitchValue;
    this.altThresholdLayout = altThresholdLayout;
    this.bufferLayout = bufferLayout;
    this.dAltSeek = dAltSeek;
    this.dAltValue = dAltValue;
    this.debugEnabled = debugEnabled;
    this.filterBufferSeek = filterBufferSeek;
    this.filterBufferValue = filterBufferValue;
    this.switchDoubleFilter = switchDoubleFilter;
    this.useGPSSwitch = useGPSSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The view to give to setContentView or to add to a parent.
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout_ attributes of the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so attachToParent true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is written before its lookup, so a break leaves id holding the view that failed.
      // If altAccuracy and useGPSSwitch are both absent, altAccuracy is reported and the later ids
      // are not searched.
      id = R.id.altAccuracy;
      // findChildViewById is generic, so the declared type of the variable drives the cast; a view
      // with this id but of another class fails here with a ClassCastException rather than
      // returning null.
      TextView altAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (altAccuracy == null) {
        break missingId;
      }

      id = R.id.altAccuracyLayout;
      LinearLayoutCompat altAccuracyLayout = ViewBindings.findChildViewById(rootView, id);
      if (altAccuracyLayout == null) {
        break missingId;
      }

      id = R.id.altAccuracySeek;
      SeekBar altAccuracySeek = ViewBindings.findChildViewById(rootView, id);
      if (altAccuracySeek == null) {
        break missingId;
      }

      id = R.id.altSwitchLayout;
      LinearLayoutCompat altSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (altSwitchLayout == null) {
        break missingId;
      }

      id = R.id.altSwitchSeek;
      SeekBar altSwitchSeek = ViewBindings.findChildViewById(rootView, id);
      if (altSwitchSeek == null) {
        break missingId;
      }

      id = R.id.altSwitchValue;
      TextView altSwitchValue = ViewBindings.findChildViewById(rootView, id);
      if (altSwitchValue == null) {
        break missingId;
      }

      id = R.id.altThresholdLayout;
      LinearLayoutCompat altThresholdLayout = ViewBindings.findChildViewById(rootView, id);
      if (altThresholdLayout == null) {
        break missingId;
      }

      id = R.id.bufferLayout;
      LinearLayoutCompat bufferLayout = ViewBindings.findChildViewById(rootView, id);
      if (bufferLayout == null) {
        break missingId;
      }

      id = R.id.dAltSeek;
      SeekBar dAltSeek = ViewBindings.findChildViewById(rootView, id);
      if (dAltSeek == null) {
        break missingId;
      }

      id = R.id.dAltValue;
      TextView dAltValue = ViewBindings.findChildViewById(rootView, id);
      if (dAltValue == null) {
        break missingId;
      }

      id = R.id.debugEnabled;
      // The three switches are typed as SwitchCompat, so the layout must use that class for these
      // ids, not the plain Switch widget.
      SwitchCompat debugEnabled = ViewBindings.findChildViewById(rootView, id);
      if (debugEnabled == null) {
        break missingId;
      }

      id = R.id.filterBufferSeek;
      SeekBar filterBufferSeek = ViewBindings.findChildViewById(rootView, id);
      if (filterBufferSeek == null) {
        break missingId;
      }

      id = R.id.filterBufferValue;
      TextView filterBufferValue = ViewBindings.findChildViewById(rootView, id);
      if (filterBufferValue == null) {
        break missingId;
      }

      id = R.id.switchDoubleFilter;
      SwitchCompat switchDoubleFilter = ViewBindings.findChildViewById(rootView, id);
      if (switchDoubleFilter == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means every one of the fifteen views
      // was found.
      id = R.id.useGPSSwitch;
      SwitchCompat useGPSSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useGPSSwitch == null) {
        break missingId;
      }

      // The cast assumes the top element of the layout is a RelativeLayout; a root of another
      // class throws a ClassCastException here even when all the children were found.
      return new ActivityDebugBinding((RelativeLayout) rootView, altAccuracy, altAccuracyLayout,
          altAccuracySeek, altSwitchLayout, altSwitchSeek, altSwitchValue, altThresholdLayout,
          bufferLayout, dAltSeek, dAltValue, debugEnabled, filterBufferSeek, filterBufferValue,
          switchDoubleFilter, useGPSSwitch);
    }
    // The message names the view as package:id/entry, e.g. "lanmelia.ignrando:id/useGPSSwitch"
    // when only that switch is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
