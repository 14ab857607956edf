/*
 * A one-screen image viewer. onCreate sets the layout, then hands the "url" extra to Picasso,
 * which loads the image in the background and puts it in the photo view.
 */
package cca.mychaplain.util.message

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import cca.mychaplain.R
import com.squareup.picasso.Picasso

/**
 * Shows the image of a chat message (extra "url").
 */
class PhotoViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        Picasso.with(this).load(intent.getStringExtra("url")).into(findViewById<ImageView>(R.id.photo_view))
    }
}
