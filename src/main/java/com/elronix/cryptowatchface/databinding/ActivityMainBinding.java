/*
 * Wraps the views of the main screen layout as typed fields, so callers need no id lookups. Both
 * inflate overloads build the layout and pass its root to bind. bind looks up nine required child
 * views in a fixed order and throws at the first one that is absent, naming its resource. The
 * constructor is private, so every binding comes from bind, and each public field holds a view
 * found under the same root that getRoot returns.
 */
package com.elronix.cryptowatchface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elronix.cryptowatchface.R;

@SuppressWarnings("ALL")
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final Button buttonAddCoin;

  @NonNull
  public final Button buttonSendUpdateToWatch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Spinner spinnerCoinVsDefault1;

  @NonNull
  public final Spinner spinnerCoinVsDefault2;

  @NonNull
  public final TextView titleCoinVsDefault1;

  @NonNull
  public final TextView titleCoinVsDefault2;

  @NonNull
  public final TextView titleCoinVsHelp;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout adContainer,
      @NonNull Button buttonAddCoin, @NonNull Button buttonSendUpdateToWatch,
      @NonNull RecyclerView recyclerView, @NonNull Spinner spinnerCoinVsDefault1,
      @NonNull Spinner spinnerCoinVsDefault2, @NonNull TextView titleCoinVsDefault1,
      @NonNull TextView titleCoinVsDefault2, @NonNull TextView titleCoinVsHelp) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.buttonAddCoin = buttonAddCoin;
    this.buttonSendUpdateToWatch = buttonSendUpdateToWatch;
    this.recyclerView = recyclerView;
    this.spinnerCoinVsDefault1 = spinnerCoinVsDefault1;
    this.spinnerCoinVsDefault2 = spinnerCoinVsDefault2;
    this.titleCoinVsDefault1 = titleCoinVsDefault1;
    this.titleCoinVsDefault2 = titleCoinVsDefault2;
    this.titleCoinVsHelp = titleCoinVsHelp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching by hand keeps root pointing at the inflated layout itself,
    // because inflating with attach set to true returns the parent instead; a non-null parent
    // still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the id being looked up; for example, if both buttons are found but recyclerView is
    // not, id is R.id.recyclerView when the block is left.
    missingId: {
      id = R.id.ad_container;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.buttonAddCoin;
      Button buttonAddCoin = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddCoin == null) {
        break missingId;
      }

      id = R.id.buttonSendUpdateToWatch;
      Button buttonSendUpdateToWatch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendUpdateToWatch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinnerCoinVsDefault1;
      Spinner spinnerCoinVsDefault1 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCoinVsDefault1 == null) {
        break missingId;
      }

      id = R.id.spinnerCoinVsDefault2;
      Spinner spinnerCoinVsDefault2 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCoinVsDefault2 == null) {
        break missingId;
      }

      id = R.id.titleCoinVsDefault1;
      TextView titleCoinVsDefault1 = ViewBindings.findChildViewById(rootView, id);
      if (titleCoinVsDefault1 == null) {
        break missingId;
      }

      id = R.id.titleCoinVsDefault2;
      TextView titleCoinVsDefault2 = ViewBindings.findChildViewById(rootView, id);
      if (titleCoinVsDefault2 == null) {
        break missingId;
      }

      id = R.id.titleCoinVsHelp;
      TextView titleCoinVsHelp = ViewBindings.findChildViewById(rootView, id);
      if (titleCoinVsHelp == null) {
        break missingId;
      }

      // Reached only when all nine lookups have returned non-null views.
      return new ActivityMainBinding((ConstraintLayout) rootView, adContainer, buttonAddCoin,
          buttonSendUpdateToWatch, recyclerView, spinnerCoinVsDefault1, spinnerCoinVsDefault2,
          titleCoinVsDefault1, titleCoinVsDefault2, titleCoinVsHelp);
    }
    // getResourceName turns the integer id into a readable name of the form package:id/entry, so
    // the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
