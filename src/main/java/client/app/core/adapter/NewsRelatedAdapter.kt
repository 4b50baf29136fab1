/*
 * Shows a fixed list of related news rows and reports a tapped row's item to the given callback;
 * the list is held as passed, so changes to it need an adapter notify call to appear.
 */
package client.app.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.NewsRelated

/**
 * The related news under an article or a guide (picture, title, time); a tap hands the item to the listener.
 */
class NewsRelatedAdapter(
    private val items: List<NewsRelated>,
    private val listener: (NewsRelated) -> Unit
) : RecyclerView.Adapter<NewsRelatedAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Child views are looked up once per holder and reused on every rebind.
         */
        val pic: ImageView = view.findViewById(R.id.iv_news_pic)
        val title: TextView = view.findViewById(R.id.tv_news_title)
        val time: TextView = view.findViewById(R.id.tv_news_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.time.text = item.time
        // Glide ties the load to the view and replaces any earlier load into a recycled holder's
        // image.
        Glide.with(holder.pic).load(item.pic).into(holder.pic)
        holder.itemView.setOnClickListener { listener(item) }
    }
}
