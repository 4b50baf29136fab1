/*
 * Shows one category's games as rows and turns each row's button into a download control. bind
 * fills a row from GameCategoryItemData and picks the button label from the item's downUrl, status
 * and progress, while a tap anywhere else on the row opens DetailPageActivity. A button tap goes
 * through onButtonClick, which looks the URL up in the DownloadManager singleton and then adds,
 * pauses, resumes or installs the task, or opens the URL outside the app.
 */
package app.main.core.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.store.core.data.download.DownloadManager
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.HomeGameCategoryActivity
import com.jaldevex.install.widget.CornerImageView

/**
 * The rows of a category's games (the game row layout): icon, name, type, size and a download
 * button that follows the download (下载 / n% / 继续 / 安装). A tap on a row opens the game's
 * detail; the button starts, pauses, resumes or installs the download.
 */
class GameCategoryAdapter(
    private val activity: Activity,
    private val type: HomeGameCategoryActivity.CategoryType,
    private val data: MutableList<GameCategoryItemData>
) : RecyclerView.Adapter<GameCategoryAdapter.ViewHolder>() {

    /**
     * Looks up its views once per inflated row; bind then only fills them, so recycled rows reuse
     * these references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)
        private val info = itemView.findViewById<LinearLayout>(R.id.ll_game_info)
        private val name = itemView.findViewById<TextView>(R.id.tv_game_name)
        private val typeView = itemView.findViewById<TextView>(R.id.tv_game_type)
        private val size = itemView.findViewById<TextView>(R.id.tv_game_size)
        private val button = itemView.findViewById<TextView>(R.id.tv_game_download)

        init {
            // The row layout carries a rank label that these rows don't use, so it is hidden for
            // every holder.
            itemView.findViewById<View>(R.id.tv_rank).visibility = View.GONE
        }

        fun bind(item: GameCategoryItemData) {
            Glide.with(icon).load(item.cover).into(icon)
            name.text = item.title
            typeView.text = item.type
            size.text = item.size
            // The label comes from the item data, not from DownloadManager, and a missing URL wins
            // over any status. Status 1 shows progress as a truncated percentage, so 0.427 gives
            // "42%". Status 2 gets the resume label and anything from 3 up the install label.
            // Other values, such as 0, show the download label.
            button.text = when {
                TextUtils.isEmpty(item.downUrl) -> "预约"
                item.status == 1 -> "${(item.progress * 100).toInt()}%"
                item.status == 2 -> "继续"
                item.status >= 3 -> "安装"
                else -> "下载"
            }
            // One listener is shared by the icon, the info block and the whole row, so a tap on
            // any of them opens the same detail page with the category's title.
            val open = View.OnClickListener {
                DetailPageActivity.launch(activity, item.toGameItemData(), type.title, 11000)
            }
            icon.setOnClickListener(open)
            info.setOnClickListener(open)
            itemView.setOnClickListener(open)
            button.setOnClickListener { onButtonClick(item) }
        }
    }

    /**
     * Acts on the live download task, not on the label shown: the task is found by URL, and its
     * downtype then decides the step (1 leads to pause, 2 to start, any other value to install).
     */
    private fun onButtonClick(item: GameCategoryItemData) {
        val url = item.downUrl
        // An item without a URL has nothing to download, so the button opens its detail page just
        // as a row tap does.
        if (url.isNullOrEmpty()) {
            DetailPageActivity.launch(activity, item.toGameItemData(), type.title, 11000)
            return
        }
        val manager = DownloadManager.getInstance()
        val task = manager.findTask(url)
        // The install branch casts activity to FragmentActivity, so this adapter must be given a
        // FragmentActivity or that tap throws.
        when {
            task == null -> {
                // With no task yet, isDown decides between queuing the download in the app and
                // handing the URL to another app through ACTION_VIEW.
                if (item.isDown) {
                    // Only a non-empty message from addTask is shown, as a long toast.
                    val msg = manager.addTask(null, item.toDownloadData())
                    if (!TextUtils.isEmpty(msg)) Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                } else {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            task.downtype == 1 -> manager.pause(url)
            task.downtype == 2 -> manager.start(url)
            else -> manager.installApp(activity as FragmentActivity, task)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_game, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position])

    override fun getItemCount(): Int = data.size
}
