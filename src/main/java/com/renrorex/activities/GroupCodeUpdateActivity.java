/*
 * Lets the user enter a six-character group code, shows its QR image and saves the code to the
 * server and then to the local database. Each time the field reaches six characters, the code is
 * stored in qrcode and CreateQRTask draws the QR bitmap off the main thread. Save sends gr_id and
 * the stored code through UpdateCodeAsyncTask, and doPostExecute writes the result locally and
 * closes the screen.
 */
package com.renrorex.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.asynctask.UpdateCodeAsyncTask;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCodeUpdateActivity extends AppCompatActivity implements UpdateCodeAsyncTask.UpdateGroupCallBack {
    /**
     * qrcode keeps the last value that was six characters long when typed. Edits to other lengths
     * do not change it, and it stays null until the first one.
     */
    String gr_id,qrcode;
    EditText edt_code;
    ImageView img_code;
    ProgressBar progressBar6;
    Button btn_save;
    Bitmap bitmap;

    //-----------    for QR Code -----------
    public static final int QRcodeWidth = 500 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_code_update);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gr_id = bundle.getString("gr_id");
        }
        edt_code = findViewById(R.id.edt_code);
        img_code = findViewById(R.id.img_code);
        btn_save = findViewById(R.id.btn_save);
        progressBar6 = findViewById(R.id.progressBar6);

        edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length includes spaces, but the stored value is trimmed, so "abc12 " stores
                // "abc12".
                if(s.length() == 6){
                    qrcode = edt_code.getText().toString().trim();
                    new CreateQRTask().execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a six-character entry, qrcode is null and only the alert appears.
                if(qrcode != null && !qrcode.equals(""))
                    new UpdateCodeAsyncTask(GroupCodeUpdateActivity.this,GroupCodeUpdateActivity.this).execute(gr_id,qrcode);
                else
                    CommonUtils.showAlert(GroupCodeUpdateActivity.this,"Please add code..");
            }
        });

    }
    /**
     * Renders Value as a square QR_CODE bitmap sized QRcodeWidth, with each module painted in the
     * two color resources. An encoder IllegalArgumentException gives null instead of throwing.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Pixels are stored row by row, so module (x, y) is at index y * width + x; for
                // example (3, 2) in a 500-wide matrix is index 1003.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.QRCodeBlackColor):getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, and is enough for two flat
        // colors.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void doPostExecute(JSONObject jsonObject) {
        try {
            // The reply can arrive after the screen is gone, so a destroyed activity is skipped
            // before any UI or database work.
            if (this == null || isDestroyed()) {
                Log.e("Offline post", "On Destroyed");
                return;
            }
            if (jsonObject.getInt("status") == 1) {
                GroupDataOperation groupDataOperation = new GroupDataOperation();
                // Status 1 marks the code as updated locally with "1". Any other status is ignored
                // without a message.
                groupDataOperation.updateGroupCode(gr_id,qrcode,"1");
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private class CreateQRTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // On WriterException the shared bitmap field keeps its earlier value, so the
                // previous QR image stays on screen.
                bitmap = TextToImageEncode(qrcode);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Guards against showing the bitmap after the activity has been destroyed, because the
            // task outlives the text change that started it.
            if (GroupCodeUpdateActivity.this == null || isDestroyed()) {
                Log.e("Offline post", "On Destroyed");
                return;
            }
            img_code.setImageBitmap(result);
            progressBar6.setVisibility(View.GONE);
        }
    }
}
