/*
 * Shows the newly created group's join code as text and as a QR code, and lets the user share it
 * through several messaging and mail apps. From here the user either continues to the home screen
 * or backs out. The group code, name, id and membership id all come from SessionData, which
 * earlier sign-up steps fill. CreateQRTask builds the QR bitmap off the main thread through
 * TextToImageEncode and shows it when ready, hiding the spinner. Backing out, by button or system
 * back, removes the membership locally and on the server, and deleteExecute then picks the next
 * screen from the login flag.
 */
package com.renrorex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.asynctask.DeleteGroupUserAsytnctask;
import com.renrorex.base.BaseActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for DeleteGroupUserAsytnctask, so the server's reply to a membership
 * removal comes back to deleteExecute.
 */
public class SignUpFour extends BaseActivity implements DeleteGroupUserAsytnctask.GroupUserDeleteCallBack{

	ImageView img_facebook,img_google_plus,img_qr_code,img_mail,img_line,img_wechat,img_whatsapp;
	Button btn_next,btn_back;
	SessionData sessiondata;
	TextView tv_grp_code;
	String qrcode;
	String groupName;
	String groupCode;
	ProgressBar pb_qr;
	/**
	 * Holds the QR bitmap made by CreateQRTask; it is written on the background thread and
	 * returned from there to onPostExecute.
	 */
	Bitmap bitmap;
	/**
	 * Side length in pixels asked of the QR encoder for both width and height.
	 */
	public static final int QRcodeWidth = 500 ;
	GroupDataOperation groupDataOperation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_four);

		sessiondata = new SessionData(this);
		groupDataOperation = new GroupDataOperation();
		sessiondata.setQrCodeScr("true");
		tv_grp_code = (TextView) findViewById(R.id.tv_grp_code);
		img_qr_code = (ImageView) findViewById(R.id.img_qr_code);
		img_facebook = (ImageView) findViewById(R.id.img_fb);
		img_google_plus = (ImageView) findViewById(R.id.img_gplus);
		img_whatsapp 	= (ImageView) findViewById(R.id.img_whatsapp);
		img_wechat 		= (ImageView) findViewById(R.id.img_we_chat);
		img_line 		= (ImageView) findViewById(R.id.img_line);
		img_mail = (ImageView) findViewById(R.id.img_mail);
		btn_back         = (Button) findViewById(R.id.btn_back);
		btn_next         = (Button) findViewById(R.id.btn_next);
		pb_qr  = (ProgressBar) findViewById(R.id.pb_qr);

		String code   = sessiondata.getGrCode();

		tv_grp_code.setText(code);
		// qrcode and groupCode take the same session value, so the share subject and body carry
		// the same code.
		qrcode      = sessiondata.getGrCode();
		// The group name is decoded before use in the share text; SignUpOne stores it in the
		// session as the server sent it.
		groupName 	=	CommonUtils.decodeString(sessiondata.getGroupName());
		groupCode =  sessiondata.getGrCode();
		
		// An AsyncTask instance runs only once, so a new task is made on each onCreate.
		CreateQRTask qr = new CreateQRTask();
		qr.execute();
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String group_id = sessiondata.getGroupId();
				String guId = sessiondata.getGuId();
				// An empty group id means there is no membership to remove, and the button then
				// does nothing. The local row is deleted before the server request is sent,
				// without waiting for its reply.
				if(!group_id.equals("")){
				groupDataOperation.deleteUser(guId,group_id);
				   new DeleteGroupUserAsytnctask(SignUpFour.this, SignUpFour.this).execute(group_id,guId);
				}
			}
		});	
		
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(SignUpFour.this,HomeActivity.class);
				registerIntent.putExtra(AppConstants.IS_FROM_CREATE, true);
				registerIntent.putExtra(AppConstants.CREATED_GROUP_CODE, groupCode);
				// CLEAR_TOP with NEW_TASK drops the activities above an existing home activity in
				// the task. The extras tell HomeActivity that this came from group creation and
				// which code was made.
				registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				// Marks the user as logged in before leaving; deleteExecute reads this same flag
				// to choose between the home screen and the first sign-up screen.
				getApp().getChatPreference().setIsUserLoggedIn(true);
				startActivity(registerIntent);
				finish();
			}
		});
		
		// Each share button sends the same plain-text subject and body to one app package; only
		// the package and the alert text differ. Naming a package skips the chooser, so a missing
		// app raises ActivityNotFoundException, which is shown as an alert instead of crashing.
		img_facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.facebook.katana");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "Facebook have not been installed.");
				 }
			}
		});
		
		img_google_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.google.android.apps.plus");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "Google plus have not been installed.");
				 }
			}
		});
		
		img_whatsapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.whatsapp");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "Whatsapp have not been installed.");
				 }
			}
		});
		
		img_wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.tencent.mm");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "We chat have not been installed.");
				 }
			}
		});
		
		img_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("jp.naver.line.android");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "Line have not been installed.");
				 }
			}
		});
		
		img_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.google.android.gm");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Networking at Nosymonkey. Enter code:"+groupCode);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "You can now networking at "+groupName+" without logging in. Enter code : "+qrcode);
				 try{
						 startActivity(sendIntent);
				 } catch(ActivityNotFoundException e){
					 CommonUtils.showAlert(SignUpFour.this, "Gmail have not been installed.");
				 }
				}
		});
	}
	
	// Renders the given text as a QR code bitmap; returns null if the text cannot be encoded.
	Bitmap TextToImageEncode(String Value) throws WriterException {
		BitMatrix bitMatrix;
		try {
			// The encoder is asked for a 500 by 500 matrix with no hints. Text it cannot encode
			// raises IllegalArgumentException, and the method then returns null, which reaches
			// onPostExecute as the image.
			bitMatrix = new MultiFormatWriter().encode(
					Value,
					BarcodeFormat.QR_CODE,
					QRcodeWidth,QRcodeWidth, null
					);

		} catch (IllegalArgumentException Illegalargumentexception) {

			return null;
		}
		int bitMatrixWidth = bitMatrix.getWidth();

		int bitMatrixHeight = bitMatrix.getHeight();

		// Pixels are laid out row by row, so the pixel at (x, y) sits at y * width + x; with a
		// 500-wide matrix, (3, 2) lands at index 1003.
		int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

		for (int y = 0; y < bitMatrixHeight; y++) {

			int offset = y * bitMatrixWidth;

			for (int x = 0; x < bitMatrixWidth; x++) {

				// Set matrix cells take the QR black color resource and clear cells the white one;
				// both colors are looked up again for every pixel.
				pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.QRCodeBlackColor):getResources().getColor(R.color.QRCodeWhiteColor);
			}
		}
		// ARGB_4444 stores each pixel in 16 bits, half the memory of ARGB_8888, at lower color
		// depth.
		Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

		bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
		return bitmap;
	}
	
	private class CreateQRTask extends AsyncTask<Void, Void, Bitmap>{
		
		@Override
		protected Bitmap doInBackground(Void... params) {
            try {
                // Encoding runs on the worker thread. On WriterException the task returns whatever
                // the bitmap field held before, which is null on a first run.
                bitmap = TextToImageEncode(qrcode);

            } catch (WriterException e) {
                e.printStackTrace();
            }
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so views can be changed here. The spinner is hidden whether
			// or not a bitmap was made.
			img_qr_code.setImageBitmap(result);
		    pb_qr.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Default back handling runs first, then the same membership removal as the back button.
		super.onBackPressed();
		
		String group_id = sessiondata.getGroupId();
		String guId = sessiondata.getGuId();
		if(!group_id.equals("")){
		groupDataOperation.deleteUser(guId,group_id);
		   new DeleteGroupUserAsytnctask(SignUpFour.this, SignUpFour.this).execute(group_id,guId);
		}
	}

	@Override
	public void deleteExecute(JSONObject jsonObject) {
		
		try {
			// Only status 1 leads anywhere. Any other status leaves the user on this screen, and a
			// reply without a status is only logged.
			int status = jsonObject.getInt("status"); 
			if(status==1){
				Log.e("deleteExecute", "deleteExecute");
				
				// The login flag decides the destination: a logged-in user returns to the home
				// screen, and anyone else restarts sign-up from its first screen. Both routes
				// clear the activities above the target.
				if (getApp().getChatPreference().isUserLoggedIn()) {
					Intent intent = new Intent(SignUpFour.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
					}else{
						Intent intent = new Intent(SignUpFour.this, SignUpOne.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
