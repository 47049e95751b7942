/*
 * Shows an option dialog built from its launch intent, lets the user take a photo, pick one from
 * the gallery or ask for deletion, and returns the outcome to its caller. preGUI builds the option
 * list from intent extras, GUI shows the dialog, and the chosen option runs the permission, camera
 * or gallery flow. Each picked image is resized with Helper.resize, re-encoded as a JPEG in the
 * images folder and passed to uploadImage. A successful upload finishes with RESULT_OK and extras
 * for the server path, local path, thumbnail link and profile flag. A delete choice finishes with
 * a "delete" extra instead.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.mediaengine.MediaEngine;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.utils.Helper;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.chat.SingleMediaScanner;

public class RayMediaPickerActivity extends RayBaseActivity implements MediaEngine.MediaChooseCallback {

    /**
     * Built in preGUI. Results carrying data reach it before this class's own handling in
     * onActivityResult.
     */
    protected MediaEngine uploadEngine;
    protected File file;
    protected String thumbPath;
    /**
     * Server path from the "path" field of the upload response, returned to the caller as
     * "pathServer".
     */
    protected String imageServerPath = "";
    /**
     * Path of the re-encoded local file handed to uploadImage, returned as "pathLocal".
     */
    protected String imageLocalPath = "";

    protected static final int CAMERA_REQUEST_ID = 113;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_GALLERY_PERMISSIONS = 88;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS = 91;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS = 96;
    private static final int REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS = 95;
    protected Intent cameraIntent;
    /**
     * Options shown in the dialog, in the order preGUI adds them.
     */
    ArrayList<String> items = new ArrayList<>();
    private static final int RESULT_LOAD_IMG = 790;
    /**
     * Background layout; a tap on it closes the picker the same way Back does.
     */
    private RelativeLayout relativeLayoutOverlay;
    protected Uri outputUri;
    protected File output;


    /**
     * Read from the "profilePic" launch extra and echoed back unchanged as "isProfile".
     */
    private boolean profilePic;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();

        // Defaults to false when the caller leaves the extra out.
        profilePic = getIntent().getBooleanExtra("profilePic", false);

        // The caller enables an option by adding an extra whose key is that option's localized
        // text; only the key's presence counts, not its value. Options are added in the fixed
        // order take, choose, delete, cancel, whatever order the extras were put in.
        if (getIntent().hasExtra(getResources().getString(R.string.take_photo))){
            items.add(getResources().getString(R.string.take_photo));
        }

        if (getIntent().hasExtra(getResources().getString(R.string.choose_photo))){
            items.add(getResources().getString(R.string.choose_photo));
        }

        if (getIntent().hasExtra(getResources().getString(R.string.delete_photo))){
            items.add(getResources().getString(R.string.delete_photo));
        }

        if (getIntent().hasExtra(getResources().getString(R.string.cancel))){
            items.add(getResources().getString(R.string.cancel));
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // The layout from getContentView must contain this id, since a listener is set on the
        // result right away.
        relativeLayoutOverlay = (RelativeLayout) findViewById(R.id.relativeLayout_media_picker);

        relativeLayoutOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RayMediaPickerActivity.this.onBackPressed();
            }
        });

        // The dialog opens as soon as the views exist, so the user sees the choices at once.
        showDialogItems();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Returns null, so this screen has no toolbar.
        return null;
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

    }

    private void showDialogItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The labels are kept in an array so the click handler can map the index back to the same
        // text.
        final CharSequence[] options = items.toArray(new String[items.size()]);

        // Dismissing the dialog by Back or by tapping outside it finishes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Compares against the same string resources preGUI used. The cancel option and
                // any unmatched text fall through to the last branch and close the picker.
                if (options[item].equals(getResources().getString(R.string.take_photo))) {
                    openCamera();
                } else if (options[item].equals(getResources().getString(R.string.choose_photo))) {
                    openGallery();
                } else if (options[item].equals(getResources().getString(R.string.delete_photo))) {
                    // Deletion itself is left to the caller, which gets RESULT_OK with "delete"
                    // set to true.
                    Intent intent = new Intent();
                    intent.putExtra("delete", true);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
        builder.create()
                .show();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_ray_media_picker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the camera or gallery flow for the request code used when asking. On a denial a
        // toast is shown, and the overlay still closes the activity when tapped.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAMERA_GALLERY_PERMISSIONS:
                if (grantResults != null && grantResults.length != 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCameraToTakeAPicture();

                } else {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_storage, App.appName), Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS:
                if (grantResults != null && grantResults.length != 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCameraToTakeAPicture();

                } else {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_image_allow_v1_camera, App.appName), Toast.LENGTH_LONG).show();
                }
                break;
            // Requested as storage then camera, so index 0 is storage and index 1 is camera.
            case REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS:
                if (grantResults != null && grantResults.length != 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    openCameraToTakeAPicture();

                } else {
                    Toast.makeText(mContext, getString(R.string.permission__to_capture_photos_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS:
                if (grantResults != null && grantResults.length != 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openGalleryPreview();

                } else {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_storage, App.appName), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void openGalleryPreview() {
        Intent i = new Intent(
                Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, RESULT_LOAD_IMG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry data go to the engine first. A null data intent throws and is only
        // logged, so the checks below still run.
        try {
            if (data.getData() != null) {
                uploadEngine.onActivityResult(requestCode, resultCode, data);
            }
        } catch (final Exception ignored) {
            ignored.printStackTrace();
        }

        // The capture in output is downscaled. If resizing throws or returns null, the activity
        // stays open and nothing is uploaded.
        if (requestCode == CAMERA_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            Bitmap bmp = null;
            try {
                bmp = Helper.resize(output.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp == null) {
                return;
            }
            OutputStream out = null;

            File outputDir = null;
            String IMAGES_PATH = PathConstants.IMAGES_PATH;
            outputDir = new File(IMAGES_PATH);
            if (!outputDir.exists()) {
                //creates the app directories
                createAppFolder();
                outputDir.mkdirs();
            }

            // The file name is the current millis followed by "upload.jpg", for example
            // 12345upload.jpg when the clock reads 12345 ms.
            File uploadFile = new File(outputDir, System.currentTimeMillis() + "upload" + ".jpg");
            try {
                out = new FileOutputStream(uploadFile);
                // Quality 100 keeps the resized pixels as they are; further compression happens in
                // uploadImage.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Passed with cameraRequest true, so the camera compression routine is used.
                uploadImage(uploadFile.getAbsolutePath(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK) {
            Uri path = data.getData();

            // Resolves the picked URI to a file path through the DATA column. A missing cursor,
            // row or column leaves picturePath null, and that null is still handed to
            // Helper.resize.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(path, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }

            Bitmap bmp = null;
            try {
                bmp = Helper.resize(picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a bitmap the result is dropped and no message is shown.
            if (bmp == null) {
                return;
            }
            OutputStream out = null;

            File outputDir = new File(PathConstants.IMAGES_PATH);
            if (!outputDir.exists()) {
                //creates the app directories
                createAppFolder();
                outputDir.mkdirs();
            }

            File file = new File(outputDir, System.currentTimeMillis() + "upload" + ".jpg");
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Also flagged as a camera image, so gallery picks go through the same compression
                // routine as captures.
                uploadImage(file.getAbsolutePath(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResult(MediaEngine engine, MediaEngine.Result result) {
        // An error shows a toast only when an exception is attached. A cancelled result passes
        // neither check and is ignored.
        if (result.isError()) {
            if (result.getException() != null) {
                Toast.makeText(mContext, getString(R.string.error) + " " + result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!result.isError() && !result.isCanceled()) {
            Bitmap bmp = null;
            try {
                // Uses the path the engine reports, then re-encodes and uploads it the same way as
                // a capture.
                bmp = Helper.resize(result.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp == null) {
                return;
            }
            OutputStream out = null;

            File outputDir = null;
            String IMAGES_PATH = PathConstants.IMAGES_PATH;
            outputDir = new File(IMAGES_PATH);
            if (!outputDir.exists()) {
                //creates the app directories
                createAppFolder();
                outputDir.mkdirs();
            }

            File uploadFile = new File(outputDir, System.currentTimeMillis() + "upload" + ".jpg");
            try {
                out = new FileOutputStream(uploadFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                uploadImage(uploadFile.getAbsolutePath(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates the app and media folders when missing. Each caller still runs mkdirs on the images
     * folder afterward.
     */
    private void createAppFolder() {
        File fileMain = new File(PathConstants.APP_FOLDER_PATH);
        File chatFile = new File(PathConstants.MEDIA_PATH);

        if (!fileMain.exists()) {
            fileMain.mkdir();
        }

        if (!chatFile.exists()) {
            chatFile.mkdir();
        }
    }

    private void openGallery() {
        // Runtime permissions start at API 23. Earlier versions grant them at install, so the
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheckStorage = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS);

            } else {
                openGalleryPreview();
            }
        } else {
            openGalleryPreview();
        }
    }

    private void openCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheckStorage = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckCamera = mContext.checkSelfPermission(Manifest.permission.CAMERA);

            // The request code depends on what is missing: both permissions (96), the camera only
            // (91) or storage only (88). The matching handler opens the camera after a grant.
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED && permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS);

            } else if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{
                                Manifest.permission.CAMERA},
                        REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS);

            } else if(permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_IMAGE_CAMERA_GALLERY_PERMISSIONS);

            }else {
                openCameraToTakeAPicture();
            }
        }else {
            openCameraToTakeAPicture();
        }
    }

    private void openCameraToTakeAPicture() {
        try {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File outputDir = null;
            String IMAGES_PATH = PathConstants.IMAGES_PATH;
            outputDir = new File(IMAGES_PATH);
            if (!outputDir.exists()) {
                //creates the app directories
                createAppFolder();
                outputDir.mkdirs();
            }

            // createTempFile inserts a unique part between the "upload-<millis>" prefix and
            // ".jpg", so captures do not collide.
            output = File.createTempFile("upload-" + System.currentTimeMillis(), ".jpg", outputDir);

            // The authority must match a FileProvider declared for this package with the
            // ".provider" suffix, or getUriForFile throws.
            outputUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", output);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            // Before Lollipop the grant flags apply only through ClipData, so the output URI is
            // also attached as a clip.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ClipData clip =
                        ClipData.newUri(getContentResolver(), "A photo", outputUri);
                cameraIntent.setClipData(clip);
            }

            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grants URI access to every app that can take the capture intent, since the handling
            // camera app is chosen only at launch.
            List<ResolveInfo> resInfoList =
                    getPackageManager()
                            .queryIntentActivities(cameraIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, outputUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }


            startActivityForResult(cameraIntent, CAMERA_REQUEST_ID);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, getString(R.string.no_camera_found), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the local path first, so the result reports the re-encoded file rather than the
     * compressed copy. It then uploads the compressed copy through Petition. Success sets
     * RESULT_OK with the response paths and finishes. Failure shows a connection toast and leaves
     * the picker open.
     */
    void uploadImage(String path, boolean cameraRequest) throws IOException {
        imageLocalPath = path;

        String pathImage = null;
        if (cameraRequest) {

            pathImage = S.ImagesManager.compressImageFromCamera(path, mContext);
            // Camera-flagged images are also handed to SingleMediaScanner together with the
            // compressed file.
            SingleMediaScanner singleMediaScanner = new SingleMediaScanner(mContext, new File(pathImage), null);
        } else {
            pathImage = S.ImagesManager.compressImageFromGallery(path, mContext);
        }

        Petition.mediaImageUpload(mContext, pathImage).setPetitionListener(new PetitionListener(this) {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onSuccessful(Object result, boolean cachedData) {
                BaseHandler baseHandler = (BaseHandler) result;
                imageServerPath = baseHandler.response.optString("path");
                thumbPath = baseHandler.response.optString("thumblink");

                Intent intent = new Intent();
                intent.putExtra("pathServer", imageServerPath);
                intent.putExtra("pathLocal", imageLocalPath);
                intent.putExtra("thumbPath", thumbPath);
                intent.putExtra("isProfile", profilePic);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                Toast.makeText(mContext, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Object error) {
                super.onError(error);
            }
        }).run();
    }
}
