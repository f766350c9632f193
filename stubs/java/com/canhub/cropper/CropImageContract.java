// Stand-in for the image cropper's contract (com.canhub.cropper; its AAR needs resources that
// Debian's aapt can't link). It asks the gallery for an image; the picked image is cropped
// (fixAspectRatio: the largest centred square) into a PNG in the cache dir, whose uri is the result.
// A cancelled pick or an unreadable image gives an error and no uri.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageContract.Result> {
    private Context context;
    private CropImageContractOptions options;

    @Override
    public Intent createIntent(Context context, CropImageContractOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    public Result parseResult(int resultCode, Intent intent) {
        Uri picked = intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || picked == null)
            return new Result(null, new Exception("Cropping was cancelled."));
        try (InputStream in = context.getContentResolver().openInputStream(picked)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("Not an image: " + picked);
            if (options.cropImageOptions.fixAspectRatio) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            File file = File.createTempFile("cropped_", ".png", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new Result(Uri.fromFile(file), null);
        } catch (IOException e) {
            return new Result(null, e);
        }
    }

    public static final class Result {
        private final Uri uriContent;
        private final Exception error;

        public Result(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
