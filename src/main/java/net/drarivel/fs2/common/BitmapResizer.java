package net.drarivel.fs2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an image through the ContentResolver and scales it to a given size.
 */
public class BitmapResizer {

    private Context ctx;

    public BitmapResizer(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Throws when the Uri can't be opened or holds no image it can decode.
     */
    public Bitmap resize(Uri uri, int width, int height) throws IOException {
        Bitmap source;
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("no image: " + uri);
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
