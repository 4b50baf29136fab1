/*
 * Holds one H5 game's details; every property is declared non-null and reads the JSON key of its
 * own name.
 */
package com.jaldevex.install.data

data class H5GameDetailData(
    val id: String,
    val cover: String,
    val score: String,
    val hits: String,
    val title: String,
    val clsname: String,
    val url: String,
    val cutpics: List<String>,
    val content: String,
    val tltj: List<H5GameSimpleData>,
    val rmyx: List<H5GameSimpleData>
)
