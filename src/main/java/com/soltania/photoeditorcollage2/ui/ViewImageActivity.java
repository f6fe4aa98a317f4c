/*
 * Shows one image, given as a path in the linkImageKey extra, in a zoomable PhotoView, with a
 * share action on the header's right button. How the screen is left depends on the fromMyImageKey
 * extra: when true, as MyImageActivity sends it, the screen simply finishes back to its caller;
 * otherwise MainActivity is opened with CLEAR_TOP. The header back button and system back follow
 * the same rule.
 */
package com.soltania.photoeditorcollage2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.soltania.photoeditorcollage2.BaseAdmodActivity;
import com.soltania.photoeditorcollage2.MainActivity;
import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;
import com.soltania.photoeditorcollage2.views.item.Header;

import java.io.File;

public class ViewImageActivity extends BaseAdmodActivity {
    private Header header;
    private LinearLayout adContainer;
    private PhotoView photoView;
    private String imagePath;
    /**
     * Stays false when the extra is absent, so any caller that leaves it out gets the MainActivity
     * route on back.
     */
    private boolean fromMyImage = false;
    private int maxSize = 0;

    private void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(shareIntent);
    }

    private void initViews() {
        header = findViewById(R.id.header);
        header.setListener(new Header.HeaderListenerAdapter() {
            @Override
            public void onBackClick() {
                if (fromMyImage) {
                    ViewImageActivity.this.finish();
                    overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
                } else {
                    Intent homeIntent = new Intent(ViewImageActivity.this, MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it, this screen included, are closed.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    overridePendingTransition(R.anim.translate_left, R.anim.translate_still);

                }
            }

            @Override
            public void onRightClick() {
                // Shares the shown file as a file URI built from imagePath.
                shareImage(Uri.fromFile(new File(imagePath)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the header back button set up in initViews.
        if (fromMyImage) {
            ViewImageActivity.this.finish();
            overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
        } else {
            Intent homeIntent = new Intent(ViewImageActivity.this, MainActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_activity);
        // Read before initViews and setImageURI, since the share action and the image both use
        // imagePath.
        imagePath = getIntent().getStringExtra(Constants.linkImageKey);
        fromMyImage = getIntent().getBooleanExtra(Constants.fromMyImageKey, false);
        photoView = findViewById(R.id.imgImage);
        adContainer = findViewById(R.id.lnAds);
        // The value is capped at 1080: a screenWidth of 1440 gives 1080, while 720 stays 720.
        maxSize = Constants.screenWidth;
        if (maxSize > 1080) {
            maxSize = 1080;
        }
        initAdBanner();
        showAd();
        initViews();
        // The path string is parsed as a URI and handed to PhotoView, which then allows pinch
        // zoom.
        photoView.setImageURI(Uri.parse(imagePath));
        photoView.setZoomable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.initialize(this);
        // Set again on every resume; the ad row is shown when a banner loads and removed from the
        // layout when loading fails.
        getAdBanner().setListener(new AdModBanner.AdModBannerListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                adContainer.setVisibility(View.GONE);
            }
        });
    }

}
