/*
 * Lets a user take a photo, pick one from the gallery or delete the current one, and uploads the
 * chosen image to the server. setDialogItem fills the option list,
 * checkPermissionsAndShowDialogItems shows it, and onSelectedItem maps the tapped text to the
 * camera, gallery or delete flow. Camera and gallery first ask for runtime permissions, and
 * onRequestPermissionsResult resumes the flow by request code. They then start another activity,
 * whose result arrives in onActivityResult. The upload paths end in uploadImage, which compresses
 * the file, posts it through Petition and passes the returned server and thumbnail paths to the
 * subclass's setImage and setThumb.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.dialogs.FragmentListDialog;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.mediaengine.MediaEngine;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.SingleMediaScanner;

/**
 * Subclasses supply setImage, setThumb and deleteImage, and must call setDialogItem before the
 * option dialog is shown, since both the dialog and onSelectedItem read the items list.
 */
public abstract class RayMediaActivity extends RayBaseActivity implements MediaEngine.MediaChooseCallback, FragmentListDialog.Callback {

    /**
     * Created in preGUI from the saved state and written back in onSaveInstanceState, so its state
     * carries across recreation of the activity.
     */
    protected MediaEngine uploadEngine;
    /**
     * Source of the path that onResult uploads when the media engine reports success.
     */
    protected File file;
    /**
     * Server path of the last uploaded image, taken from the "path" field of the upload response;
     * starts empty.
     */
    protected String imagePath = "";
    /**
     * Thumbnail link taken from the "thumblink" field of the same response.
     */
    protected String thumbPath;

    /**
     * CAMERA_REQUEST_ID and RESULT_LOAD_IMG tell camera and gallery results apart in
     * onActivityResult. The permission codes select the branch of onRequestPermissionsResult that
     * resumes the interrupted action.
     */
    protected static final int CAMERA_REQUEST_ID = 113;
    protected static final int REQUEST_CODE_ASK_PERMISSIONS = 99;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_GALLERY_PERMISSIONS = 88;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS = 91;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS = 96;
    private static final int REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS = 95;
    protected Intent cameraIntent;
    ArrayList<String> items;
    /**
     * Content URI handed to the camera app for writing. output is the file behind it, read back
     * when the camera result arrives.
     */
    protected Uri outputUri;
    protected File output;
    private static final int RESULT_LOAD_IMG = 790;

    /**
     * Copies the list, so later changes to the caller's list do not alter the dialog options or
     * the lookups in onSelectedItem.
     */
    public void setDialogItem(ArrayList<String> list){
        items = new ArrayList<>();
        items.addAll(list);
    }

    /**
     * Shows the dialog straight away; permission checks happen only once a camera or gallery
     * option is picked.
     */
    public void checkPermissionsAndShowDialogItems() {
        showDialogItems();
    }

    private void showDialogItems() {
        // The dialog reports the tapped index to onSelectedItem, which looks it up in this same
        // items list.
        FragmentListDialog.BuilderString builder = new FragmentListDialog.BuilderString(true, 1);
        builder.setItems(items);
        builder
                .buildAndShow(getSupportFragmentManager());
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Built here so it exists before onActivityResult or onSaveInstanceState can use it.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();
    }

    @Override
    public void onCancel(int requestCode) {

    }

    public abstract void setImage(String imagePath);

    public abstract void setThumb(String thumbPath);

    public abstract void deleteImage();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case matches a request made in openCamera or openGallery. A grant resumes that
        // action; a denial shows a toast naming the app and the permission it needs.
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
            // Requested as storage then camera, so index 0 is storage and index 1 is camera, and
            // both must be granted.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uploadEngine.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry a data URI go to the media engine first. A null data intent throws
        // here and is only logged, so the checks below still run.
        try {
            if (data.getData() != null) {
                uploadEngine.onActivityResult(requestCode, resultCode, data);
            }
        } catch (final Exception ignored) {
            ignored.printStackTrace();
        }

        // The camera wrote into output through outputUri, so that file is uploaded and flagged as
        // a camera image.
        if (requestCode == CAMERA_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            try {
                uploadImage(output.getPath(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();

                // The decoded bitmap is not kept. Opening the stream raises FileNotFoundException
                // when the URI cannot be read, and that shows the toast below.
                BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));

                // Asks the media store for the DATA column to turn the content URI into a file
                // path. With no cursor or no row, nothing is uploaded.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) cursor.close();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                uploadImage(picturePath, false);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.something_went_wrong_loading_media, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResult(MediaEngine engine, MediaEngine.Result result) {
        // An error shows a toast only when an exception is attached. A cancelled result fails both
        // checks and does nothing.
        if (result.isError()) {
            if (result.getException() != null) {
                Toast.makeText(mContext, getString(R.string.error)+" " + result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!result.isError() && !result.isCanceled()) {

            try {
                // Uploads the file held in the file field, treated as a gallery image.
                uploadImage(file.getAbsolutePath(), false);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSelectedItem(int position, int requestCode) {
        // Matches by displayed text against the string resources, so list entries must use those
        // exact strings. Any other text, such as a cancel entry, does nothing.
        String item = items.get(position);

        if (getResources().getString(R.string.take_photo).equals(item)) {
            openCamera();

        } else if (getResources().getString(R.string.choose_photo).equals(item)) {
            openGallery();

        }else if (getResources().getString(R.string.delete_photo).equals(item)){
            deleteImage();
        }
    }


    private void openGallery() {
        // Runtime permissions start at API 23. Below that they are granted at install, and the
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
            // (91) or storage only (88). Each code's handler opens the camera once the grant
            // succeeds.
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

            // createTempFile puts a unique part between the "upload-<millis>" prefix and ".jpg",
            // so repeated captures do not overwrite one another.
            output = File.createTempFile("upload-" + System.currentTimeMillis(), ".jpg", outputDir);

            // The authority must match a FileProvider declared for this package with the
            // ".provider" suffix, or getUriForFile throws.
            outputUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", output);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            // Before Lollipop the grant flags take effect only through ClipData, so the output URI
            // is also attached as a clip.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ClipData clip =
                        ClipData.newUri(getContentResolver(), "A photo", outputUri);
                cameraIntent.setClipData(clip);
            }

            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grants read and write access to every app that can handle the capture intent,
            // because the camera app that writes the file is chosen only at launch.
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


            // The result returns to onActivityResult under CAMERA_REQUEST_ID.
            startActivityForResult(cameraIntent, CAMERA_REQUEST_ID);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, getString(R.string.no_camera_found), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Compresses the image with the camera or gallery routine, chosen by cameraRequest, and
     * uploads the compressed copy. On success the response fields are stored and passed to
     * setImage, then setThumb. On failure a connection toast is shown and the stored paths stay as
     * they were.
     */
    void uploadImage(String path, boolean cameraRequest) throws IOException {
        String pathImage = null;
        if (cameraRequest) {
            pathImage = S.ImagesManager.compressImageFromCamera(path, mContext);
            // Camera images are also handed to SingleMediaScanner together with the compressed
            // file.
            SingleMediaScanner singleMediaScanner = new SingleMediaScanner(mContext, new File(pathImage), null);
        } else {
            pathImage = S.ImagesManager.compressImageFromGallery(path, mContext);
        }

        Petition.mediaImageUpload(mContext, pathImage).setPetitionListener(new PetitionListener(this) {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onSuccessful(Object result, boolean cachedData) {
                BaseHandler baseHandler = (BaseHandler) result;
                imagePath = baseHandler.response.optString("path");
                thumbPath = baseHandler.response.optString("thumblink");

                setImage(imagePath);

                setThumb(thumbPath);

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

    /**
     * Creates the app and media folders when absent. The caller still runs mkdirs on the images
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
}
