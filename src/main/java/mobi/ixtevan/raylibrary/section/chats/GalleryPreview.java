/*
 * Previews one gallery image or video and hands its path back to the caller. preGUI reads the
 * "TYPE" extra and the URI string in "bitmap_image", GUI binds the views, and postGUI loads the
 * media and wires the buttons. OK returns the launching intent with "PATH" set to the same string
 * under RESULT_OK. Cancel finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package mobi.ixtevan.raylibrary.section.chats;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.ui.FFVideoView;

public class GalleryPreview extends RayBaseActivity {

    private String mediaType;
    private MediaController mediaController;
    private String path;
    private FFImageView mainImage;
    private FFVideoView mainVideo;
    private FFTextView ok, cancel;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        mediaType = getIntent().getStringExtra("TYPE");
        path = getIntent().getStringExtra("bitmap_image");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        ok = (FFTextView) findViewById(R.id.textView_ok);
        cancel = (FFTextView) findViewById(R.id.textView_cancel);
        mainImage = (FFImageView) findViewById(R.id.imageView_main_image);
        mainVideo = (FFVideoView) findViewById(R.id.videoView_main_video);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        Uri uri = Uri.parse(path);
        // Only "GALLERY_IMAGE" and "GALLERY_VIDEO" load anything. Any other type leaves both views
        // visible and empty.
        switch (mediaType) {
            case "GALLERY_IMAGE": {
                mainImage.setImageURI(uri);
                mainVideo.setVisibility(View.GONE);
            }
            break;
            case "GALLERY_VIDEO": {
                // The controller is anchored to the video view so the playback controls appear
                // over it. Playback starts at once and the image view is hidden.
                mediaController = new MediaController(this);
                mainVideo.setVideoURI(uri);
                mediaController.setAnchorView(mainVideo);
                mainVideo.setMediaController(mediaController);
                mainVideo.start();
                mainImage.setVisibility(View.GONE);
            }
            break;
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so the caller gets back its original extras plus
                // PATH.
                Intent intent = getIntent();
                intent.putExtra("PATH", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_image;
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
