package app.common.core.util

import android.app.Activity
import android.widget.Toast
import app.install.ApkInstaller
import app.store.core.data.download.DownloadManager
import com.jaldevex.install.data.EmulatorGameItemData
import lib.app.core.db.EmulatorGameStore
import java.io.File

/**
 * Installs a finished download: an emulator game (type one of EmulatorGameItemData.Type) is kept in
 * EmulatorGameStore (My emulator games); anything else goes to the package installer (ApkInstaller picks by extension).
 */
object InstallHelper {
    @JvmStatic
    fun install(activity: Activity, type: String?, path: String?) {
        if (path.isNullOrEmpty()) return
        // A type not found by forName goes to the package installer.
        if (EmulatorGameItemData.Type.forName(type) != null) {
            // The matching download task fills in the game's id, image, name and URL. Without a
            // task, the path serves as id and the file name as name.
            val task = DownloadManager.getInstance().downloads?.firstOrNull { it.filepath == path }
            val game = EmulatorGameItemData(
                task?.gameid ?: path, task?.img ?: "", task?.name ?: File(path).name, type,
                File(path).length(), task?.downurl, null, path
            )
            EmulatorGameStore.getInstance().saveGame(game)
            Toast.makeText(activity, "已添加到我的模拟器游戏", Toast.LENGTH_SHORT).show()
        } else {
            ApkInstaller.installFile(activity, File(path))
        }
    }
}
