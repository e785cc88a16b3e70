/*
 * Shows one image in a TouchImageView, loading it through ImageLoader from the relative path
 * passed in the "gambar" intent extra. ImageLoader reports completion through onFinishLoadImage,
 * which hides the progress bar; the back arrow closes the screen, and the loader cache is cleared
 * on back press and on destroy.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valdedex.masjidku.component.TouchImageView;
import com.valdedex.masjidku.imageloader.ImageLoader;

public class LoadGambarActivity extends Activity implements ImageLoader.OnFinishLoadImage, View.OnClickListener {

    ImageLoader imageLoader;
    String imageUrl;
    TouchImageView imageView;
    ProgressBar progressBar;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_gambar);
        imageUrl = getIntent().getStringExtra("gambar");
        imageLoader = new ImageLoader(this, this, R.drawable.placeholder);
        imageView = findViewById(R.id.gambar);
        progressBar = findViewById(R.id.progressBar);
        back = findViewById(R.id.back_arrow);

        imageLoader.DisplayImage("https://dashboard.app.example/"+imageUrl, imageView);

        back.setOnClickListener(this);
    }

    @Override
    public void onFinishLoadImage() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears here and again in onDestroy, which follows when back closes the activity.
        imageLoader.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.clearCache();
    }
}
