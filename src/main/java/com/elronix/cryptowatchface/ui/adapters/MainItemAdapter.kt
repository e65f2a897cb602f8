/*
 * Shows the user's saved coins as list rows through a ListAdapter: callers hand it whole lists,
 * and DiffCallback decides which rows move, appear or need rebinding. Each bound row shows the
 * coin name, the upper-cased symbol and both currencies, and loads the coin image with Coil. A
 * row's edit and delete buttons pass that row's entity to the listeners.
 */
package com.elronix.cryptowatchface.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.elronix.cryptowatchface.R
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity
import com.elronix.cryptowatchface.databinding.ItemListBinding
import com.elronix.cryptowatchface.ui.listeners.MainActivityListeners

/**
 * The user's coins, one row each; a row's edit and delete buttons go to the listeners.
 */
class MainItemAdapter(private val listeners: MainActivityListeners) :
    ListAdapter<UserCoinsEntity, MainItemAdapter.ViewHolder>(DiffCallback) {

    class ViewHolder(val binding: ItemListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * getItem reads the most recently submitted list, and the click lambdas below capture this
         * item, so a tap reports the entity the row was bound with until it is bound again.
         */
        val item = getItem(position)
        with(holder.binding) {
            tvName.text = item.coinName
            tvSymbol.text = item.coinSymbol.uppercase()
            tvCoinVs1.text = item.currencyVs1
            tvCoinVs2.text = item.currencyVs2
            // The default logo shows while the image loads and also when the URL fails to load, so
            // a row is never left without an image.
            imageCrypto.load(item.coinImageUrl) {
                placeholder(R.drawable.cryptologodefault)
                error(R.drawable.cryptologodefault)
            }
            btnEditar.setOnClickListener { listeners.onClickUpdate(item) }
            btnEliminar.setOnClickListener { listeners.onClickDelete(item) }
        }
    }

    /** A row is the same coin while its primary key (coin and both currencies) is. */
    private object DiffCallback : DiffUtil.ItemCallback<UserCoinsEntity>() {
        override fun areItemsTheSame(oldItem: UserCoinsEntity, newItem: UserCoinsEntity) =
            oldItem.coinId == newItem.coinId && oldItem.currencyVs1 == newItem.currencyVs1 &&
                oldItem.currencyVs2 == newItem.currencyVs2

        /**
         * Rows with the same key are rebound only when the entities' equals differs.
         */
        override fun areContentsTheSame(oldItem: UserCoinsEntity, newItem: UserCoinsEntity) =
            oldItem == newItem
    }
}
