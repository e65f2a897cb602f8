package com.elronix.cryptowatchface.ui.adapters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elronix.cryptowatchface.ui.viewmodel.MainViewModel

/**
 * Lets the rows of a MainItemAdapter be dragged up and down. The new order is only shown while
 * dragging; updateMovedHints saves it.
 */
class MainHolderMover(viewModel: MainViewModel) : ItemTouchHelper(MoveCallback()) {

    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Saves the new position of every row whose place in the list differs from its stored one.
     */
    fun updateMovedHints(viewModel: MainViewModel) {
        val adapter = recyclerView?.adapter as? MainItemAdapter ?: return
        adapter.currentList.forEachIndexed { index, item ->
            if (item.position != index) {
                viewModel.updateItemDragAndDrop(item.copy(position = index))
            }
        }
    }

    private class MoveCallback : SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val adapter = recyclerView.adapter as MainItemAdapter
            val list = adapter.currentList.toMutableList()
            list.add(target.bindingAdapterPosition, list.removeAt(viewHolder.bindingAdapterPosition))
            adapter.submitList(list)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }
}
