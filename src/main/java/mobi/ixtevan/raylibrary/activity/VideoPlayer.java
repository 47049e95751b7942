/*
 * Plays one video full screen with standard media controls. preGUI reads the "VIDEO_PATH" extra,
 * GUI binds the video view and creates the controller, and postGUI builds the URI, attaches the
 * controller and starts playback. The activity finishes when playback completes, and playback is
 * paused and stopped both on Back and before destruction.
 */
package mobi.ixtevan.raylibrary.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFVideoView;

public class VideoPlayer extends RayBaseActivity
{

    private FFVideoView videoView;
    private MediaController mediaController;
    private String path;
    private RelativeLayout videoToolbar;


    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);

        path = getIntent().getStringExtra("VIDEO_PATH");
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);

        videoView = (FFVideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        videoToolbar = (RelativeLayout) findViewById(R.id.video_toolbar);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);

        // Only the last path segment is kept; for example, "videos/clip.mp4" becomes "clip.mp4",
        // and a plain name skips this step. The extra must be present, because contains is called
        // on it.
        if(path.contains("/")) {
            String[] parts = path.split("/");
            path = parts[parts.length - 1];
        }

        // The file name is always resolved against PathConstants.VIDEO_PATH, whatever directory
        // the extra named.
        path = PathConstants.VIDEO_PATH + path;

        Log.v("videoPath", path);
        Uri uri = Uri.parse(path);
        videoView.setVideoURI(uri);

        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.video_layout;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        videoView.pause();
        videoView.stopPlayback();

        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Playback is paused and stopped before super.onDestroy, so it ends while the activity
        // still exists.
        videoView.pause();
        videoView.stopPlayback();

        super.onDestroy();
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return null;
    }
}
