/*
 * Fetches the logged-in user's gift packs from the server and lists them, each with a button that
 * copies its code. startActivity opens the screen and overrides the pending transition. onCreate
 * sets the layout, wires the back button, and launches a coroutine that calls UserApi on the IO
 * dispatcher with the current login token. A failed result shows its message as a toast. A null or
 * empty list shows the empty-state text. Otherwise the notice text appears and the RecyclerView
 * gets a GiftPackAdapter over the returned array.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GiftPackKey
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import lib.app.core.util.ImageTargets
import lib.app.core.data.remote.UserApi
import app.usercenter.LoginManager
import common.app.base.widget.SpaceItemDecoration
import app.util.DensityUtil
import lib.app.core.util.ClipboardUtils
import app.util.AppContextHolder
import app.base.ScopedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyGiftPackActivity : ScopedActivity() {

    companion object {
        /**
         * The transition override is applied only when the context is an Activity; any other
         * context just starts the screen.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MyGiftPackActivity::class.java))
            (context as? Activity)?.overridePendingTransition(2130772005, 2130772002)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427382)
        with(this) {
            findViewById<ImageView>(R.id.iv_back)
                .setOnClickListener {
                    finish()
                }
            launch {
                val result = withContext(Dispatchers.IO) {
                    UserApi.getMyGiftPacks(LoginManager.loginInfo.token)
                }
                if (result.status) {
                    val giftPackArray = result.data
                    if (giftPackArray.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_no_gift_pack)
                            .visibility = View.VISIBLE
                        // Returning here leaves the notice text and the list untouched, so only
                        // the empty-state text is shown.
                        return@launch
                    }
                    findViewById<TextView>(R.id.tv_notice)
                        .visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_gift_pack)
                        .run {
                            adapter = GiftPackAdapter(giftPackArray)
                            layoutManager = LinearLayoutManager(this@with, LinearLayoutManager.VERTICAL, false)
                            addItemDecoration(SpaceItemDecoration(DensityUtil.dpToPx(context, 16f).toInt()))
                        }
                } else {
                    // A failure with a null msg shows nothing at all.
                    result.msg?.let { AppContextHolder.makeToast(it, Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }

    class GiftPackAdapter(
        private val gifts: Array<GiftPackKey>
    ) : RecyclerView.Adapter<GiftPackViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftPackViewHolder {
            return GiftPackViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(2131427472, parent, false)
            )
        }

        /**
         * Binds the item at this position; the copy listener is replaced on every bind, so a
         * recycled holder always copies the code of the item it currently shows.
         */
        override fun onBindViewHolder(holder: GiftPackViewHolder, position: Int) {
            val giftPack = gifts[position]
            with(holder) {
                Glide.with(icon)
                    .load(giftPack.cover)
                    .into(ImageTargets.forView(icon))
                title.text = giftPack.title
                receiveTime.text = giftPack.receiveTime
                // Only isTimeout equal to 1 hides the copy button; any other value, including 0,
                // shows it.
                copy.visibility = if (giftPack.isTimeout == 1) View.GONE else View.VISIBLE
                copy.setOnClickListener {
                    // Copies this item's code through the holder's view context, then confirms
                    // with a short toast.
                    ClipboardUtils.copy(holder.itemView.context, "礼包码", giftPack.code)
                    AppContextHolder.makeToast("已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun getItemCount() = gifts.size
    }

    /**
     * Looks up its four child views once when it is created, so each bind reuses them instead of
     * searching the view tree again.
     */
    class GiftPackViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val receiveTime: TextView = itemView.findViewById(R.id.tv_receive_time)
        val copy: TextView = itemView.findViewById(R.id.tv_copy)
    }

}
