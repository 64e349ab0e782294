package com.selvivex.shigongbao

/**
 * A debug-list entry: its label and the action run when it is tapped.
 */
data class Item(val name: String, val action: () -> Unit)
