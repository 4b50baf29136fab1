package com.jaldevex.install.data

data class DownloadedGame(
    val gameId: String,
    val title: String,
    val icon: String,
    val sources: DownloadData.Sources,
    val type: String? = null,
    val packageName: String? = null,
    val filePath: String? = null
) {
    // A game is identified by its id together with its source only
    override fun equals(other: Any?): Boolean {
        // Title, icon and path are ignored, so one game from one source counts once in sets.
        return other is DownloadedGame && gameId == other.gameId && sources == other.sources
    }

    override fun hashCode(): Int {
        // Kept consistent with equals: built only from gameId and sources.
        return 31 * gameId.hashCode() + sources.hashCode()
    }

}
