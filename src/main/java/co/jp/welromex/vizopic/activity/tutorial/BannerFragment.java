/*
 * Full-screen banner with a transparent window and an empty title that offers two actions: close
 * finishes it, and show details opens a store listing for a fixed package id and then finishes.
 * Both buttons use this class as their listener, and onClick tells them apart by comparing the
 * clicked view with the stored fields.
 */
package co.jp.welromex.vizopic.activity.tutorial;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.BaseActivity;

public class BannerFragment extends BaseActivity implements View.OnClickListener {

    private TextView btnClose;
    private TextView btnShowDetails;
    private ImageView imgBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_banner);

        // Set transparent background and no title
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setTitle("");

        // Set button click listener
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        btnShowDetails = findViewById(R.id.btn_show_details);
        btnShowDetails.setOnClickListener(this);

        imgBanner = findViewById(R.id.img_banner);
        imgBanner.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            finish();
        } else if (v == btnShowDetails) {
            // Prefer the Play Store app, fall back to the web store
            String url = "market://details?id=";
            try {
                PackageManager pm = getPackageManager();
                // getPackageInfo throws NameNotFoundException when the store app package is not
                // installed, which switches the URL to the web listing; when the package is
                // present the market scheme is kept.
                pm.getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                url = "https://play.google.com/store/apps/details?id=";
            }
            // and open activity
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "com.vizo360.hv")));
            finish();
        }
    }
}
