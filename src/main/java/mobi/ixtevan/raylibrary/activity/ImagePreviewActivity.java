/*
 * Shows a single image full screen and closes when its text button is tapped. The "path" extra is
 * either a local file path, decoded into a bitmap, or a URL loaded by the image view, depending on
 * "is_local".
 */
package mobi.ixtevan.raylibrary.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class ImagePreviewActivity extends RayBaseActivity {


    private FFImageView mainImage;
    private FFTextView exButton;

    private boolean isLocal;
    private String path;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        path = getIntent().getStringExtra("path");
        // Missing "is_local" means the path is treated as a URL.
        isLocal = getIntent().getBooleanExtra("is_local", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        mainImage = (FFImageView) findViewById(R.id.imageView_main_image);
        exButton = (FFTextView) findViewById(R.id.textView_ex);


        exButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isLocal) {
            File filetoU = new File(path);


            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off inScaled keeps the decoded bitmap at the file's pixel size, with no
            // density scaling.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filetoU.getAbsolutePath(), options);

            // The target size equals the source size, so the pixels stay unchanged; a null bitmap
            // from a failed decode would throw here.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            mainImage.setImageBitmap(scaled);


        } else {
            mainImage.setImageUrl(path);
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_image_preview;
    }
}
