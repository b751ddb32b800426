/*
 * Shows a barcode scanner and acts on each decoded result according to the extras it was started
 * with. With action 0 it either returns the text to the caller or, when outlink is true, offers to
 * open the text in a browser; with ACTION_LOGIN it always returns the text. The camera starts in
 * onResume and stops in onPause.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private boolean isOutSideLink;
    /**
     * Set from the action extra. For any value other than 0 and ACTION_LOGIN, handleResult does
     * nothing.
     */
    int action=0;
    private final int ACTION_LOGIN=1;
    View backBtn;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr);
        isOutSideLink = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean defaults to false and getInt to 0 when a key is missing, so a bare start
            // acts as action 0 without the link dialog.
            isOutSideLink = extras.getBoolean("outlink");
            action = extras.getInt("action");
        }

        mScannerView = findViewById(R.id.scanner);
        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(); // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {

        if(action==0) {

            if (isOutSideLink) {
                alertQRLinkDialog(rawResult.getText());
            } else {
                // The text is handed back with RESULT_OK under the result key, and finish ends the
                // scan so the caller receives that result.
                Intent intent = new Intent();
                intent.putExtra("result", rawResult.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if(action==ACTION_LOGIN)
        {
            Intent intent = new Intent();
            intent.putExtra("result", rawResult.getText());
            setResult(RESULT_OK, intent);
            finish();

        }


    }

    /**
     * Open starts the camera again; closing or dismissing the dialog resumes the preview, so
     * scanning goes on.
     */
    void alertQRLinkDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("פתח את הקישור בדפדפן");


        builder.setMessage(str);
        builder.setPositiveButton("פתח", (dialog, which) -> {
            String url = str;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(launchBrowser);
            mScannerView.startCamera();
        });
        builder.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(dialog -> mScannerView.resumeCameraPreview(this));
        builder.show();
    }
}
