@file:JvmName("RCKt")

package com.selvivex.lib.router

fun String.insertPagePrefix() = "${RC.SCHEME}://${RC.PAGE}$this"

fun String.insertActionPrefix() = "${RC.SCHEME}://${RC.ACTION}$this"
