package io.github.lanrano.geometry;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.github.lanrano.geometry.views.header_view;

public class support_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_layout);
        // Called after setContentView so the window's decor view exists.
        myUI.set_status_bar(support_activity.this);

        header_view header = findViewById(R.id.head_layout);
        header.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void save_image_to_phone(View view) {

        // The bundled image is decoded again on every tap.
        homepage_activity.saveImageToGallery(support_activity.this, BitmapFactory.decodeResource(this.getResources(), R.drawable.support), "geometry_QRCode", "temp", 1);
    }

    public void send_image_to_wechat(View view) {

    }
}
