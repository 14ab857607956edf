/*
 * Full-screen player for one video. onCreate reads the "url" string extra, gives the VideoView a
 * MediaController for play, pause and seek, and starts playback at once.
 */
package cca.mychaplain.util.message

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import cca.mychaplain.R

/**
 * Plays the video of a chat message (extra "url").
 */
class MediaPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_player)
        val video = findViewById<VideoView>(R.id.video_view)
        video.setMediaController(MediaController(this))
        video.setVideoURI(Uri.parse(intent.getStringExtra("url")))
        video.start()
    }
}
