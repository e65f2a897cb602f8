/*
 * Binds one list row: a crypto image, four text views and two buttons, all required children of a
 * RelativeLayout root. Callers use inflate, or bind on a row view they already have, and then read
 * the public fields instead of calling findViewById. bind checks the seven ids in declaration
 * order and throws at the first absent one, so a layout missing several views reports only the
 * earliest.
 */
package com.elronix.cryptowatchface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elronix.cryptowatchface.R;

@SuppressWarnings("ALL")
public final class ItemListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnEditar;

  @NonNull
  public final Button btnEliminar;

  @NonNull
  public final ImageView imageCrypto;

  @NonNull
  public final TextView tvCoinVs1;

  @NonNull
  public final TextView tvCoinVs2;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSymbol;

  /**
   * Private; its only caller is bind, after every lookup has returned non-null.
   */
  private ItemListBinding(@NonNull RelativeLayout rootView, @NonNull Button btnEditar,
      @NonNull Button btnEliminar, @NonNull ImageView imageCrypto, @NonNull TextView tvCoinVs1,
      @NonNull TextView tvCoinVs2, @NonNull TextView tvName, @NonNull TextView tvSymbol) {
    this.rootView = rootView;
    this.btnEditar = btnEditar;
    this.btnEliminar = btnEliminar;
    this.imageCrypto = imageCrypto;
    this.tvCoinVs1 = tvCoinVs1;
    this.tvCoinVs2 = tvCoinVs2;
    this.tvName = tvName;
    this.tvSymbol = tvSymbol;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row itself; parent, when given, only provides
    // layout parameters until addView runs.
    View root = inflater.inflate(R.layout.item_list, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before each lookup is what lets the error path name the right view; for
      // example, if btn_editar and btn_eliminar exist but imageCrypto does not, the block is left
      // with id equal to R.id.imageCrypto.
      id = R.id.btn_editar;
      Button btnEditar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditar == null) {
        break missingId;
      }

      id = R.id.btn_eliminar;
      Button btnEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminar == null) {
        break missingId;
      }

      id = R.id.imageCrypto;
      ImageView imageCrypto = ViewBindings.findChildViewById(rootView, id);
      if (imageCrypto == null) {
        break missingId;
      }

      id = R.id.tvCoinVs1;
      TextView tvCoinVs1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinVs1 == null) {
        break missingId;
      }

      id = R.id.tvCoinVs2;
      TextView tvCoinVs2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinVs2 == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the row's root is not a RelativeLayout.
      return new ItemListBinding((RelativeLayout) rootView, btnEditar, btnEliminar, imageCrypto,
          tvCoinVs1, tvCoinVs2, tvName, tvSymbol);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
