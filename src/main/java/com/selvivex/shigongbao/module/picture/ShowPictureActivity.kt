package com.selvivex.shigongbao.module.picture

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.selvivex.shigongbao.R

/**
 * Full-screen view of one picture (extra "uri"); its ImageView shares the caller's transition name, and a tap
 * closes it with the reverse transition.
 */
class ShowPictureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_picture)
        val picture = findViewById<ImageView>(R.id.ivPicture)
        ViewCompat.setTransitionName(picture, getString(R.string.transition_show_picture))
        Glide.with(this).load(intent.getStringExtra("uri")).into(picture)
        picture.setOnClickListener { supportFinishAfterTransition() }
    }
}
