/*
 * Fills a grid with one cell per navigation entry, loading the icon with Glide and setting the
 * title. A tap builds a view intent for the entry's URL and limits it to this app's package, so
 * only the app's own screens can answer. It then starts that intent for a result with request code
 * 11000.
 */
package lib.app.common.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.HomeData

/**
 * The recommend page's navigation grid: icon and title; a tap opens the entry's link in the app.
 */
class NavigationAdapter(private val activity: Activity?, private val items: List<HomeData.NavData>) :
    RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    /**
     * Holds the icon and title views, found once per inflated cell.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_navigation_grid, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        Glide.with(holder.icon).load(item.image).into(holder.icon)
        holder.title.text = item.title
        holder.itemView.setOnClickListener {
            // Taps do nothing for an entry without a URL, or for an adapter built with a null
            // activity.
            val url = item.url ?: return@setOnClickListener
            val host = activity ?: return@setOnClickListener
            host.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(host.packageName), 11000)
        }
    }

    override fun getItemCount(): Int = items.size
}
