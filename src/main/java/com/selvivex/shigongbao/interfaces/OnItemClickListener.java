/*
 * Item click callback that receives the clicked view and its position.
 */
package com.selvivex.shigongbao.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View view,int position);
}
