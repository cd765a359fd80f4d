package sk.a2k.mcpebaresy

import androidx.recyclerview.widget.DiffUtil

/**
 * A world keeps its folder name, so that identifies it; any other change redraws its row.
 */
class DiffCallback : DiffUtil.ItemCallback<Svet>() {
    override fun areItemsTheSame(oldItem: Svet, newItem: Svet): Boolean = oldItem.adresar == newItem.adresar

    override fun areContentsTheSame(oldItem: Svet, newItem: Svet): Boolean = oldItem == newItem
}
