/*
 * Shows the emulator games saved in the local game store as a vertical list with swipe enabled on
 * each row. onCreate sets the layout, wires the back button and list spacing in initViews, then
 * calls loadData. loadData reads every stored game on the IO dispatcher and keeps only games whose
 * file still exists. It deletes the others from the store and hands the remaining games to a
 * private adapter subclass.
 */
package com.jaldevex.install.ui.user

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.EmulatorGameItemData
import app.base.ScopedActivity
import lib.app.core.adapter.GameListAdapter
import lib.app.core.db.EmulatorGameStore
import app.util.DensityUtil
import common.app.base.widget.SpaceItemDecoration
import lib.view.binding.generated.ActivityMyEmulatorBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MyEmulatorActivity : ScopedActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazy { ActivityMyEmulatorBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        loadData()
    }

    private fun initViews() {
        with(binding) {
            backButton.setOnClickListener {
                finish()
            }
            recyclerView.run {
                layoutManager = LinearLayoutManager(this@MyEmulatorActivity, RecyclerView.VERTICAL, false)
                addItemDecoration(SpaceItemDecoration(DensityUtil.dpToPx(this@MyEmulatorActivity, 16f).toInt()))
            }
        }
    }

    private fun loadData() = launch {
        val gameList = withContext(Dispatchers.IO) { EmulatorGameStore.getInstance().getAllGames() }
        val emulatorList = gameList.mapNotNull {
            // A null filePath counts as missing, so that entry is dropped and deleted in the same
            // way as one whose file is gone.
            val exists = it.filePath?.let(::File)?.exists() == true
            if (exists) {
                it.status = 3
            } else {
                // Each deletion runs in its own child coroutine and is not awaited, so the adapter
                // is set without waiting for the store to change.
                launch(Dispatchers.IO) {
                    EmulatorGameStore.getInstance().deleteGame(it.id)
                }
            }
            it.takeIf { exists }
        }.toMutableList()
        binding.recyclerView.adapter = EmulatorGameAdapter(this@MyEmulatorActivity, emulatorList)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772006)
    }

    private class EmulatorGameAdapter(
        context: Context,
        gameList: MutableList<EmulatorGameItemData>
    ) : GameListAdapter(context, "我的-模拟器游戏", gameList) {

        override fun onBindViewHolder(holder: GameListAdapter.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Applied after the base bind so every row allows swiping.
            holder.binding.root.setSwipeEnabled(true)
        }

    }

}
