/*
 * Runs the first sign-up screen, where the user can start creating a group, type a join code, or
 * scan one as a QR code. A typed or scanned code is saved in SessionData and checked against the
 * local group table. If the group is not already there, JoinGroupAsyncTask sends the code to the
 * server. Its reply comes back to doPostExecute, which copies the group into the session and the
 * local database and opens JoinGroupOne. On creation the screen also asks for camera, storage and
 * audio permissions and records the outcome in CommonUtils.PERMISSION_GRANT.
 */
package com.renrorex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.SessionData;
import com.renrorex.asynctask.JoinGroupAsyncTask;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpOne extends AppCompatActivity implements  JoinGroupAsyncTask.JoinGroupCallBack {

	Button btn_new_grp, btn_ok,btn_qr_code_scan;
	EditText edt_code;
	SessionData sessionData;
	SharedPreferences.Editor editor;
	private IntentIntegrator qrScan;
	/**
	 * Local row id returned by checkGroupCode; a value above zero means the group is already
	 * stored on this device.
	 */
	long grid;
	GroupDataOperation homeDataOperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_one);
		sessionData = new SessionData(this);
		homeDataOperation = new GroupDataOperation();
		// commit writes the preference synchronously before the rest of the setup runs.
		editor  =  getSharedPreferences("group_data", MODE_PRIVATE).edit();
		editor.putString("update_all_data", "done");
		editor.commit();

		// Below API 23 hasPermissions returns true, so the flag is set without a request.
		// Otherwise the answer arrives in onRequestPermissionsResult with request code 0.
		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}else{
			CommonUtils.PERMISSION_GRANT = true;
		}
		btn_new_grp = (Button) findViewById(R.id.btn_new_grp);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		edt_code = (EditText) findViewById(R.id.edt_code);
		
		btn_qr_code_scan = (Button) findViewById(R.id.btn_scan_qr);

		btn_new_grp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CommonUtils.isConnectedToInternet(SignUpOne.this)){
					// Each of the three paths stores "-1" as the FROM value before it continues.
					sessionData.setFROM("-1");
					startActivity(new Intent(SignUpOne.this, SignUpTwo.class));
					
				}else{
					CommonUtils.showAlert(SignUpOne.this, getString(R.string.check_network));
					}
				
			}
		});
		
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final String code = edt_code.getText().toString().trim();
				// The code is saved to the session before any check, so an empty or refused code
				// still replaces the stored one.
				sessionData.setGrCode(code);
				
				// Checks run in this order: network, then empty code, then already-joined code.
				// Only a new, non-empty code reaches the server.
				grid = homeDataOperation.checkGroupCode(code);
				if(CommonUtils.isConnectedToInternet(SignUpOne.this)){
					if (!code.equals("")) {
						sessionData.setFROM("-1");
						if (grid > 0) {
							CommonUtils.showAlert(SignUpOne.this,getString(R.string.join_code_duplicate));
						} else {
							new JoinGroupAsyncTask(SignUpOne.this, SignUpOne.this)
									.execute(code);
						}
					} else {
						CommonUtils.showAlert(SignUpOne.this,
								getString(R.string.join_code_warn));
					}
					
				}else{
					CommonUtils.showAlert(SignUpOne.this, getString(R.string.check_network));
					}

			}
		});
		
		// The integrator is created before the scan button can use it, and its result comes back
		// through onActivityResult.
		qrScan = new IntentIntegrator(this);
		btn_qr_code_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sessionData.setFROM("-1");
				if(CommonUtils.isConnectedToInternet(SignUpOne.this)){
					qrScan.initiateScan();
				}else{
					CommonUtils.showAlert(SignUpOne.this, getString(R.string.check_network));
					}
				
			}
		});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_ALL:{
				// The flag is set only when all four permissions are now held, as in onCreate.
				if (grantResults.length > 0
						&& hasPermissions(this, PERMISSIONS)) {
					CommonUtils.PERMISSION_GRANT = true;
				} else {
					CommonUtils.PERMISSION_GRANT = false;

				}
				break;
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for request codes that are not the scanner's, and those
		// go to the superclass.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, data);
		if (result != null) {
			// Null contents means the scan ended without a code, for example when the user
			// cancelled it.
			if (result.getContents() == null) {
				Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG)
						.show();
			} else {
								
				// A scanned code gets the same duplicate check as a typed one, but the empty check
				// is skipped, and the network was checked before the scan started.
				sessionData.setGrCode(result.getContents());
				grid = homeDataOperation.checkGroupCode(result.getContents());

				if(grid > 0){
					CommonUtils.showAlert(SignUpOne.this,getString(R.string.join_code_duplicate));
				}else{
					new JoinGroupAsyncTask(SignUpOne.this, SignUpOne.this).execute(result.getContents());
				}
				
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}


	private static final int PERMISSION_ALL = 0;
	/**
	 * Field initializers run at construction, so this list is ready before onCreate uses it.
	 */
	String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Returns false at the first permission not granted. A null context or list, or an API level
	 * below 23, counts as all granted. Example: camera granted but audio refused gives false.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void doPostExecute(JSONObject jsonObject) {
		
		JSONObject groupObj=null;
		
		try {
			int status = jsonObject.getInt("status");
			// "users" is read before status is checked. A response without it goes to the catch,
			// which shows the same warning as a refused code, even when status is 1.
			String users = jsonObject.getJSONArray("users").length() + "";
			// Stores the member count as text; a users array of three entries gives "3".
			sessionData.setUsers(users);
			if( status==1){

				 // Session fields are filled one by one from the group object, so a missing key
				 // stops partway and leaves the earlier fields updated.
				 groupObj = jsonObject.getJSONObject("group");
				sessionData.setGroupId(groupObj.getString("gr_id"));
				sessionData.setGroupName(groupObj.getString("gr_name"));
				sessionData.setGrCode(groupObj.getString("gr_code"));
				sessionData.setGrPhoto(groupObj.getString("gr_photo"));
				sessionData.setGrDescription(groupObj.getString("gr_description"));
				// The creation time is converted from UTC to local time, with the same yyyy-MM-dd
				// HH:mm:ss pattern for input and output.
				sessionData.setGrCreatedAt(DateConversion
						.convertUTCToLocalTime(groupObj.getString("gr_created_at"),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
				
				 // gr_code is parsed as a long here, although it is stored as a string above. A
				 // non-numeric code throws after the session was already updated, so no row is
				 // inserted and no navigation follows; the catch shows the warning.
				 homeDataOperation.insertGroup(groupObj.getLong("gr_id"),
							groupObj.getString("gr_name"),groupObj.getString("gr_url"),
							groupObj.getString("gr_description"),groupObj.getLong("gr_code"),
							DateConversion.convertUTCToLocalTime(groupObj.getString("gr_created_at"),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"),
							groupObj.getString("gr_photo"),0,groupObj.getInt("gr_status"),groupObj.getInt("gr_shutdown"),0);

				// Name, url and description are decoded for display before they go to
				// JoinGroupOne, while the session and the database keep them as received. Id and
				// photo pass unchanged.
				startActivity(new Intent(SignUpOne.this, JoinGroupOne.class).putExtra("gr_id",groupObj.getString("gr_id"))
						.putExtra("gr_name",CommonUtils.decodeString(groupObj.getString("gr_name"))).putExtra("gr_url",CommonUtils.decodeString(groupObj.getString("gr_url")))
						.putExtra("gr_description",CommonUtils.decodeString(groupObj.getString("gr_description"))).putExtra("gr_photo",groupObj.getString("gr_photo")));

			}else{
				// Any status other than 1 is treated as a refused code.
				Log.e("doPostExecute=", "else no data");
				CommonUtils.showAlert(SignUpOne.this,getString(R.string.code_ckeck_warn));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("doPostExecute=", "catch");
			CommonUtils.showAlert(SignUpOne.this,getString(R.string.code_ckeck_warn));
		}
	}

}
