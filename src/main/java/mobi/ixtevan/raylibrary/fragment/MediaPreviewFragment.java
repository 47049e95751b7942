/*
 * Previews one image or video and hands the chosen path and type to the hosting activity.
 * newInstance stores a path and a media type in the arguments. onCreate reads them and, when the
 * path is empty, starts a MediaEngine chooser whose result arrives through onActivityResult and
 * then onResult. The send button copies path and type onto a ChatActivity or FormDetailsActivity
 * host before going back, while cancel only goes back.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import mobi.ixtevan.framework.base.BaseFragment;
import mobi.ixtevan.mediaengine.MediaEngine;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.features.forms.FormDetailsActivity;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;

public class MediaPreviewFragment extends DardashaFragment implements View.OnClickListener, MediaEngine.MediaChooseCallback {
    private MediaEngine uploadEngine;
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static String PARAM_PATH = "mediapath";
    private static String PARAM_TYPE = "mediatype";
    private String path;
    private Button cancel, send;
    private ImageView picture;
    private VideoView video;
    private MediaController mediaController;
private String mediatype;
    public MediaPreviewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine reports results to this fragment through onResult and is given
        // savedInstanceState. The loading callbacks do nothing.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).setLoadingListener(new MediaEngine.LoadingListener() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingDone() {
            }
        }).build();
        if (getArguments() != null) {
            path = getArguments().getString(PARAM_PATH);
            mediatype = getArguments().getString(PARAM_TYPE);

        }
        // no media passed in: let the user pick one
        if (path == null || path.length() < 1) {
            Log.d("MediaPreview", "uploadEngine");
            // The type picks the chooser: "GALLERY" opens the image picker and "VIDEO" the video
            // picker. Any other value opens nothing and leaves an empty preview.
            if (mediatype.equals("GALLERY")) {

                uploadEngine.performImageChoose();

            } else if (mediatype.equals("VIDEO")) {
                uploadEngine.performVideoChoose();
            }

        }

    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        cancel = (Button) findViewById(R.id.cancelButton);
        send = (Button) findViewById(R.id.sendButton);
        picture = (ImageView) findViewById(R.id.previewImage);
        video = (VideoView) findViewById(R.id.previewVideo);
        mediaController = new MediaController(mContext);
        // The playback controls are anchored to the VideoView and shared by both preview paths.
        mediaController.setAnchorView(video);
        video.setMediaController(mediaController);
        cancel.setOnClickListener(this);
        send.setOnClickListener(this);
        // A path from the arguments is shown at once. "VIDEO" uses the VideoView and every other
        // type uses the ImageView.
        if (path != null && path.length() > 0) {
            if ("VIDEO".equals(mediatype)) {
                picture.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                video.setVideoURI(Uri.parse(path));
            } else {
                video.setVisibility(View.GONE);
                picture.setVisibility(View.VISIBLE);
                picture.setImageURI(Uri.parse(path));
            }
        }

    }


    @Override
    public int getContentView(Bundle savedInstanceState) {

        return R.layout.fragment_media_preview;
    }

    /**
     * Pass a null or empty path to make onCreate open a chooser for mediaType instead.
     */
    public static BaseFragment newInstance(String imagePath,String mediaType) {
        MediaPreviewFragment mediaPreviewFragment = new MediaPreviewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_PATH, imagePath);
        args.putString(PARAM_TYPE, mediaType);
        mediaPreviewFragment.setArguments(args);
        return mediaPreviewFragment;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sendButton) {

            // The host's type decides the hand-off. A chat host only gets the two fields set, a
            // form host also has onImageSelected called, and any other host receives nothing.
            if (getActivity() instanceof ChatActivity) {
                ((ChatActivity) getActivity()).mediaPath = path;
                ((ChatActivity) getActivity()).mediaType = mediatype;

            } else if (getActivity() instanceof FormDetailsActivity) {
                ((FormDetailsActivity) getActivity()).mediaPath = path;
                ((FormDetailsActivity) getActivity()).mediaType = mediatype;
                ((FormDetailsActivity) getActivity()).onImageSelected();

            }
            Log.d("MediaPreview", "path video" + path);


            // Send and cancel both leave through the activity's back handling.
            getActivity().onBackPressed();

        } else if (id == R.id.cancelButton) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public void onResult(MediaEngine sender, MediaEngine.Result result) {
        // A cancelled pick closes the preview. An error returns with the previous path and views
        // unchanged.
        if (result.isCanceled()) {
            getActivity().onBackPressed();
            return;
        }
        if (result.isError()) {
            return;
        }
        int type = result.getType();
            try {
                // If reading the path throws, path keeps its earlier value.
                path = result.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        Log.v("MediaResult", " path is: " + path + " and type is: " + mediatype);
        // type 1 is an image, anything else is treated as a video
        if (type == 1) {
            video.setVisibility(View.GONE);
            picture.setVisibility(View.VISIBLE);
            picture.setImageURI(Uri.parse(path));
            // mediatype is rewritten from the result, so send reports the kind actually picked
            // rather than the one requested.
            mediatype= "GALLERY";

        } else {
            picture.setVisibility(View.GONE);

            video.setVisibility(View.VISIBLE);
            video.setVideoURI(Uri.parse(path));
            mediatype= "VIDEO";

            // show(0) keeps the controls on screen until they are hidden.
            mediaController.show(0);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MediaEngine gets the first look at every activity result. If it throws or returns false,
        // the result goes on to the superclass.
        boolean handled = false;
        try {
            handled = uploadEngine.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
        if (handled) return;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
