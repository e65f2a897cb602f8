/*
 * Binds a popup layout that holds two spinners and a title text view under a FrameLayout root.
 * inflate creates the layout and passes its root to bind, which looks up both spinners and then
 * the title and builds the binding only when all three exist. Otherwise bind throws a
 * NullPointerException whose message carries the resource name of the first view not found.
 */
package com.elronix.cryptowatchface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elronix.cryptowatchface.R;

@SuppressWarnings("ALL")
public final class MainSelectVsCoinsPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Spinner currencyVs1;

  @NonNull
  public final Spinner currencyVs2;

  @NonNull
  public final TextView dialogVsCoinsTitle;

  private MainSelectVsCoinsPopupBinding(@NonNull FrameLayout rootView, @NonNull Spinner currencyVs1,
      @NonNull Spinner currencyVs2, @NonNull TextView dialogVsCoinsTitle) {
    this.rootView = rootView;
    this.currencyVs1 = currencyVs1;
    this.currencyVs2 = currencyVs2;
    this.dialogVsCoinsTitle = dialogVsCoinsTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSelectVsCoinsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSelectVsCoinsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_select_vs_coins_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSelectVsCoinsPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // currencyVs1 is looked up first, so a layout lacking both spinners reports currencyVs1,
      // never currencyVs2.
      id = R.id.currencyVs1;
      Spinner currencyVs1 = ViewBindings.findChildViewById(rootView, id);
      if (currencyVs1 == null) {
        break missingId;
      }

      id = R.id.currencyVs2;
      Spinner currencyVs2 = ViewBindings.findChildViewById(rootView, id);
      if (currencyVs2 == null) {
        break missingId;
      }

      id = R.id.dialog_vs_coins_title;
      TextView dialogVsCoinsTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogVsCoinsTitle == null) {
        break missingId;
      }

      return new MainSelectVsCoinsPopupBinding((FrameLayout) rootView, currencyVs1, currencyVs2,
          dialogVsCoinsTitle);
    }
    // The message uses the last id assigned before the break, for example
    // R.id.dialog_vs_coins_title when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
