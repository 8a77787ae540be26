/*
 * Shows a group's name, URL, description and photo, taken from the launch extras, as the first
 * join step. Back deletes the locally stored group by gr_id and finishes. Next starts JoinGroupTwo
 * and leaves this screen on the stack beneath it. Tapping the URL opens it in a custom tab that
 * uses the app's primary colours.
 */
package com.renrorex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.database.GroupDataOperation;
import com.squareup.picasso.Picasso;

public class JoinGroupOne extends AppCompatActivity {

    TextView tv_grp_name, tv_url, tv_description;
    ImageView img_photo;
    Button btn_back, btn_next;
    SessionData sessionData;
    String gr_id, grp_code;
    GroupDataOperation homeDataOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_one);

        sessionData = new SessionData(this);
        homeDataOperation = new GroupDataOperation();

        grp_code = sessionData.getGrCode();

        tv_grp_name = findViewById(R.id.tv_grp_name);
        tv_url = findViewById(R.id.tv_url);
        tv_description = findViewById(R.id.tv_description);

        img_photo = findViewById(R.id.img_grp_photo);

        btn_back = findViewById(R.id.btn_back);
        btn_next = findViewById(R.id.btn_next);


        // LinkMovementMethod makes links inside the URL text respond to taps as well as the click
        // listener below.
        tv_url.setMovementMethod(LinkMovementMethod.getInstance());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gr_id = extras.getString("gr_id");
            tv_grp_name.setText(extras.getString("gr_name"));
            tv_url.setText(extras.getString("gr_url"));
            tv_description.setText(extras.getString("gr_description"));
            // The photo is loaded only when the gr_photo extra is not empty. The placeholder shows
            // while Picasso loads, and with an empty value the layout's own image stays.
            if (!extras.getString("gr_photo").equals("")) {
                Picasso.get().load(extras.getString("gr_photo")).placeholder(R.drawable.group_default_image).into(img_photo);
            }
        }


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty gr_id removes the group row through GroupDataOperation before
                // finishing, so backing out does not keep the group stored locally.
                if (!(gr_id.equals(""))) {
                    homeDataOperation.deleteGroup(gr_id);
                }
                finish();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JoinGroupOne.this, JoinGroupTwo.class));

            }
        });

        tv_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from the text on screen, which is whatever the "gr_url" extra set.
                String url = tv_url.getText().toString();
                openCromeTab(url);
            }
        });
    }

    /**
     * Builds a CustomTabsIntent with colorPrimary for the toolbar and colorPrimaryDark for the
     * secondary toolbar, then launches the parsed URI.
     */
    private void openCromeTab(String url) {
        Uri uri = Uri.parse(url);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, uri);

    }




}
