/*
 * Has exactly two values, so a when over it needs no else branch.
 */
package com.jaldevex.install.data

/**
 * 搜索结果的来源渠道：普通游戏或模拟器游戏
 */
enum class GameSearchChannel {
    NORMAL, EMULATOR
}
