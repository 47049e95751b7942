/*
 * Shows a full-screen camera scanner and acts on the first code it reads. The scanner view is
 * created in onCreate and set as the content. onResume starts the camera only when the camera
 * permission is held (always on versions before M), and onPause and onDestroy stop it. A URL
 * containing "accept_invitation" opens InvitationInfoActivity with the URL's id and code query
 * parameters. Any other QR code is returned to the caller as the "result" extra, and other barcode
 * formats are ignored. Permission denial shows a toast and, when Android allows a rationale,
 * offers a dialog that asks again.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.invitation.InvitationInfoActivity;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class ScanQRPayFeatureActivity extends RayBaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate; startScanning recreates it if it is null.
     */
    ZXingScannerView mScannerView;


    @Override
    public int getContentView(Bundle savedInstanceState) {
        // No layout resource is used, because onCreate sets the scanner view itself as the
        // content.
        return 0;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);

        // From M onward the camera is a runtime permission. It is requested here if missing, and
        // onResume checks it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

    }

    private void startScanning() {
        if (mScannerView == null) {
            mScannerView = new ZXingScannerView(ScanQRPayFeatureActivity.this);
            setContentView(mScannerView);


        }
        // The handler is registered before the camera starts, so the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(ScanQRPayFeatureActivity.this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start the camera
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on every return to the foreground, so scanning starts as soon as the permission
            // is present.
            if (checkPermission()) {
                startScanning();
            } else {
                requestPermission();
            }
        } else {
            startScanning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not visible; onResume starts it again.
        mScannerView.stopCamera();
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's camera
     * request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 567;

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // An empty grantResults array, as when the request is cancelled, does nothing.
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), R.string.granted_access_to_camera, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.denied_access_to_camera, Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only when Android says a rationale should be shown does a dialog
                            // appear whose OK asks again; otherwise the denial toast is all the
                            // user sees.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel(getString(R.string.allow_access_both),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // requestPermissions on Activity exists only from M,
                                                // hence the inner check.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA_PERMISSION);
                                                }
                                            }
                                        });

                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener, so it just dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String result = rawResult.getText();
        Log.i("QRCodeScanner", rawResult.getText()); // Prints scan results
        Log.i("QRCodeScanner", rawResult.getBarcodeFormat().toString());

        // Both conditions must hold: the text contains "accept_invitation" and the whole text
        // matches the web URL pattern. The id and code query parameters are passed on, or null
        // when absent.
        if (rawResult.getText().contains("accept_invitation") && Patterns.WEB_URL.matcher(rawResult.getText()).matches()) {
            Intent intent = new Intent(ScanQRPayFeatureActivity.this, InvitationInfoActivity.class);
            intent.putExtra("id", Uri.parse(rawResult.getText()).getQueryParameter("id"));
            intent.putExtra("code", Uri.parse(rawResult.getText()).getQueryParameter("code"));
            intent.setData(Uri.parse(rawResult.getText()));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            finish();
        } else if (!rawResult.getBarcodeFormat().toString().equals("QR_CODE")) {

        } else {
            // Any QR text that is not an invitation URL goes back unchanged to the activity that
            // started this one for a result.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", result);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
