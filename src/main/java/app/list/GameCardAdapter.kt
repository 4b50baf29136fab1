/*
 * Shows a fixed list of games as square cards, each with an icon and a name below it. Card sizes
 * are set once, when each view holder is created. Corner radius and content are applied at every
 * bind. Glide loads each icon into a RecommendImageTarget, which swaps in a placeholder image
 * while loading and when the load fails. The click callback is optional and may be set or cleared
 * at any time.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R
import com.bumptech.glide.Glide

class GameCardAdapter(
    private val data: List<GameItemData>,
    private var corners: Int,
    private val itemSize: Int
) :
    RecyclerView.Adapter<GameCardAdapter.RecommendViewHolder>() {
    private var itemClickListener: ((game: GameItemData, position: Int) -> Unit)? = null

    class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The `!!` makes holder creation throw if the inflated layout lacks this id, so a layout
         * change fails at once rather than at bind.
         */
        val image = itemView.findViewById<CornerImageView>(R.id.iv_recommend_item_image)!!
        val nameView = itemView.findViewById<TextView>(R.id.tv_recommend_item_name)!!
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        return RecommendViewHolder(
            LayoutInflater.from(parent.context).inflate(
                2131427432,
                parent,
                false
            )
        ).apply {
            // Reassigning layoutParams makes the view re-measure; for itemSize 200 the image
            // becomes 200x200 and the name is 200 wide, so the text wraps under the card.
            image.layoutParams = image.layoutParams.apply {
                width = itemSize
                height = itemSize
            }
            nameView.layoutParams = nameView.layoutParams.apply {
                width = itemSize
            }
        }
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        holder.image.setCorners(corners)
        Glide.with(holder.itemView.context).load(data[position].icon)
            .into(RecommendImageTarget(holder, holder.image))
        holder.nameView.text = data[position].name
        holder.itemView.setOnClickListener {
            // The callback receives the game and the position this holder was bound for.
            itemClickListener?.invoke(data[position], position)
        }
    }

    fun setItemClickListener(listener: ((game: GameItemData, position: Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
