package com.selvivex.shigongbao.module.installment.adapter

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A divider line (the theme's list divider) between the rows of a vertical list.
 */
class SimpleDividerItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
