/*
 * Builds a list of startable games off the main thread and shows it in a RecyclerView. loadGames
 * gathers the entries on the IO dispatcher, then back on the main thread it replaces the shared
 * games list, tells the adapter, and toggles the empty message. GameAdapter reads that same list
 * by position, and a tap on a row calls startGame, which chooses a launch intent or a ROM view
 * intent from the entry's fields. The coroutine scope lives until onDestroy.
 */
package common.app.base.ui.game

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.core.db.EmulatorGameStore
import java.io.File

/**
 * The games the user can start: the installed apps that have a launcher (not system apps, not
 * this app) and the emulator games whose ROM is still on the device. A tap on an app opens it; a
 * tap on an emulator game hands its ROM to the emulator app through the FileProvider. The
 * argument "hideTitle" hides the fragment's own title when the host shows one.
 */
class StartGameFragment : Fragment() {

    /**
     * loadGames fills each entry so that exactly one of packageName and romPath is non-null.
     * Installed apps carry a loaded icon, while emulator games carry an iconUrl instead.
     */
    class StartableGame(
        val name: CharSequence,
        val kind: String,
        val icon: Drawable?,
        val iconUrl: String?,
        val packageName: String?,
        val romPath: String?
    )

    /**
     * Changed only on the main thread, after the IO block of loadGames returns, so the adapter
     * never reads it mid-update.
     */
    private val games = mutableListOf<StartableGame>()
    private val adapter = GameAdapter()
    /**
     * The scope runs its coroutines on the main thread and is cancelled in onDestroy, not when the
     * view is destroyed. A load can therefore finish while the view is gone.
     */
    private val scope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_start_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /**
         * Absent arguments or an absent key both compare unequal to true, so the title stays
         * visible by default.
         */
        if (arguments?.getBoolean("hideTitle") == true) {
            view.findViewById<View>(R.id.tv_start_game_title).visibility = View.GONE
        }
        view.findViewById<RecyclerView>(R.id.rv_start_game).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        loadGames()
    }

    /**
     * Each call launches its own load. Overlapping calls each clear and refill the list, so the
     * one that finishes last decides what is shown.
     */
    fun loadGames() {
        // requireContext throws if the fragment is not attached. The IO block captures only the
        // application context, not the fragment's.
        val context = requireContext().applicationContext
        scope.launch {
            val found = withContext(Dispatchers.IO) {
                val pm = context.packageManager
                // Kotlin's infix and binds tighter than ==, so the test is (flags and FLAG_SYSTEM)
                // == 0. For example, a package with the FLAG_SYSTEM bit set gives a nonzero value
                // and is dropped. Packages with no applicationInfo are dropped by mapNotNull, and
                // ones with no launch intent are dropped next.
                val apps = pm.getInstalledPackages(0).mapNotNull { it.applicationInfo }
                    .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
                    .filter { pm.getLaunchIntentForPackage(it.packageName) != null }
                    .map { StartableGame(it.loadLabel(pm), "应用", it.loadIcon(pm), null, it.packageName, null) }
                // A null store instance yields an empty list. Entries with a null filePath fail
                // the == true test and are dropped, as are entries whose file no longer exists. A
                // null type leaves the kind label ending in its trailing space.
                val emulatorGames = EmulatorGameStore.getInstance()?.getAllGames().orEmpty()
                    .filter { it.filePath?.let(::File)?.exists() == true }
                    .map { StartableGame(it.name, "模拟器游戏 " + (it.type ?: ""), null, it.icon, null, it.filePath) }
                // Apps come first in the list, followed by the emulator games.
                apps + emulatorGames
            }
            games.clear()
            games.addAll(found)
            adapter.notifyDataSetChanged()
            // The call is skipped when the view is already gone, since the coroutine can outlive
            // it.
            view?.findViewById<View>(R.id.tv_no_game)?.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Rows call this on tap. When no app can take the intent, the user sees a short message
     * instead of an ActivityNotFoundException.
     */
    fun startGame(game: StartableGame) {
        val context = requireContext()
        val intent = if (game.packageName != null) {
            // This returns null if the app was removed after the list loaded, and the check below
            // turns that null into the message.
            context.packageManager.getLaunchIntentForPackage(game.packageName)
        } else {
            // romPath is non-null here because only emulator entries leave packageName null, and
            // those passed the filePath check. getUriForFile throws if the file lies outside the
            // paths configured for that authority.
            val uri = FileProvider.getUriForFile(context, "com.gardevel.tool.fileProvider", File(game.romPath!!))
            // The read grant lets the receiving app open the content URI without any file
            // permission of its own.
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (intent == null || intent.resolveActivity(context.packageManager) == null) {
            Toast.makeText(context, "无法启动该游戏", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(intent)
    }

    private inner class GameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        /**
         * ViewHolder is abstract, so an empty anonymous subclass wraps the row. Its child views
         * are looked up again on each bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_start_game, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val game = games[position]
            with(holder.itemView) {
                val icon = findViewById<ImageView>(R.id.iv_icon)
                // Rows are recycled, so every bind sets the icon, either the loaded drawable or
                // the URL through Glide.
                if (game.icon != null) icon.setImageDrawable(game.icon) else Glide.with(icon).load(game.iconUrl).into(icon)
                findViewById<TextView>(R.id.tv_title).text = game.name
                findViewById<TextView>(R.id.tv_game_type).text = game.kind
                findViewById<View>(R.id.tv_start_game).setOnClickListener { startGame(game) }
                // Both the start button and the whole row start the game.
                setOnClickListener { startGame(game) }
            }
        }
    }
}
