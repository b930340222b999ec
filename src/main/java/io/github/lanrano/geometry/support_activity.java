/*
 * Screen that shows a support image and offers to save it to the gallery or send it through a
 * messaging app; the header's close button finishes the activity. Both actions decode the same
 * drawable resource.
 */
package io.github.lanrano.geometry;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import io.github.lanrano.geometry.views.header_view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class support_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_layout);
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

        // Decodes the bundled image and passes it to homepage_activity.saveImageToGallery, which
        // does the saving.
        homepage_activity.saveImageToGallery(support_activity.this, BitmapFactory.decodeResource(this.getResources(), R.drawable.support), "geometry_QRCode", "temp", 1);
    }

    /**
     * Writes a full-quality PNG and sends it with ACTION_SEND limited to one app package; a failed
     * write, or no installed app to take the intent, ends in a toast.
     */
    public void send_image_to_wechat(View view) {
        // The image is written to cache/temp and shared through the FileProvider, as the data export does.
        File file = new File(getCacheDir(), "temp" + File.separator + "geometry_QRCode.png");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            BitmapFactory.decodeResource(getResources(), R.drawable.support).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.tencent.mm");//微信
            intent.setType("image/png");
            // The authority must match the FileProvider declared for this app, and the flag below
            // lets the receiving app read the content URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (IOException | ActivityNotFoundException e) {
            Toast.makeText(this, "无法分享到微信", Toast.LENGTH_SHORT).show();
        }
    }
}
