/*
 * Plays full screen, one after another, the video addresses passed in the intent's "path" string
 * array. Every address is parsed into a Uri up front, and the first one starts at once. When a
 * video completes, the next index is loaded and started. When the last one completes, the screen
 * closes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.MediaController;

public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    private MediaController controller;

    private String[] path;
    private Uri[] uris;
    /**
     * Index into uris of the video now playing; only the completion listener moves it forward.
     */
    private int currentIndex = 0;

    private boolean mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_layout);
        path = getIntent().getStringArrayExtra("path");
        mode = getIntent().getBooleanExtra("single", true);


        videoView = (VideoView) findViewById(R.id.videoView);
        controller = new MediaController(this);

        uris = new Uri[path.length];

        for (int i = 0; i < path.length; i++) {
            uris[i] =  Uri.parse(path[i]);
        }
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is switched off so that each video reaches completion and the listener
                // below can move to the next one.
                mediaPlayer.setLooping(false);
            }
        });

        videoView.setVideoURI(uris[currentIndex]);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With three paths, completions at index 0 and at index 1 advance to 1 and 2, and
                // the completion at index 2, which equals length - 1, finishes the activity.
                if (currentIndex < path.length - 1) {
                    currentIndex ++;
                    videoView.setVideoURI(uris[currentIndex]);
                    videoView.start();
                    // Focus is requested again after each new video, as it is for the first one,
                    // so the view keeps input focus while playback continues.
                    videoView.requestFocus();
                } else {
                    finish();
                }

            }
        });


        videoView.start();
        videoView.requestFocus();


    }
}
