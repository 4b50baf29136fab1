/*
 * Binds each emulator game row and handles two actions on it. The download button acts only when
 * the status is 3, starting the game through startGame; every other status just shows its label.
 * The delete button in the swipe menu removes the game from EmulatorGameStore and from gameList,
 * then tells RecyclerView which row went. gameList is the same list object the caller passed in,
 * so the caller sees the removal.
 */
package lib.app.core.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ApiUrls
import app.util.DensityUtil
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.EmulatorGameItemData
import lib.app.core.db.EmulatorGameStore
import lib.view.binding.generated.ItemEmulatorGameBinding
import java.io.File

/**
 * Rows of emulator games (icon, name, type, size) with a button by status: 0 下载, 1 暂停,
 * 2 继续, 3 启动 (the ROM is handed to the emulator app). Swiped, a row offers delete, which
 * drops the game from EmulatorGameStore. channel names the list the rows were shown in.
 */
open class GameListAdapter(
    val context: Context,
    val channel: String,
    private val gameList: MutableList<EmulatorGameItemData>
) : RecyclerView.Adapter<GameListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemEmulatorGameBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = gameList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemEmulatorGameBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = gameList[position]
        with(holder.binding) {
            // Rows are reused, so each bind resets the swipe state: swiping is switched off and
            // any menu left open by the previous game is closed.
            root.setSwipeEnabled(false)
            root.smoothClose()
            Glide.with(context).load(game.icon).placeholder(R.mipmap.ic_app_placeholder).into(ivGameIcon)
            ivGameIcon.setCorners(DensityUtil.dpToPx(context, 10f).toInt())
            tvGameName.text = game.name
            tvGameType.text = game.type ?: ""
            tvGameSize.text = ApiUrls.formatSize(game.size.toFloat())
            tvGameDownload.text = when (game.status) {
                1 -> "暂停"
                2 -> "继续"
                3 -> "启动"
                else -> "下载"
            }
            tvGameDownload.setOnClickListener {
                if (game.status == 3) startGame(game)
            }
            btnCancel.setOnClickListener {
                // The position is read at click time rather than taken from the bind, because
                // earlier deletions shift the rows. NO_POSITION means the row has already left the
                // adapter, so the click is dropped.
                val index = holder.bindingAdapterPosition
                if (index == RecyclerView.NO_POSITION) return@setOnClickListener
                EmulatorGameStore.getInstance().deleteGame(game.id)
                gameList.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    fun startGame(game: EmulatorGameItemData) {
        // A game with status 3 must have filePath set; a null path throws here. The ROM is shared
        // as a content URI from the app's file provider, and the receiving app is granted read
        // permission.
        val uri = FileProvider.getUriForFile(context, "com.gardevel.tool.fileProvider", File(game.filePath!!))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // When no installed app handles the file, a toast tells the user and nothing is started.
        if (intent.resolveActivity(context.packageManager) == null) {
            Toast.makeText(context, "没有可以打开该游戏的模拟器", Toast.LENGTH_SHORT).show()
            return
        }
        context.startActivity(intent)
    }
}
