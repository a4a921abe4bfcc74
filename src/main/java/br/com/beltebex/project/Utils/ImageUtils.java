package br.com.beltebex.project.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.ImageView;

import br.com.beltebex.project.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Loads the image at url into the view, with the "no picture" image while loading, on error
     * and when there is no url.
     */
    public static void LoadImageByUrl(Context context, String url, ImageView imageView) {
        Picasso.with(context)
                .load(url == null || url.isEmpty() ? null : url)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(imageView);
    }

    /**
     * Loads the image at url scaled to fit inside the view, keeping its proportions.
     */
    public static void resizeImage(Context context, String url, ImageView imageView) {
        Picasso.with(context)
                .load(url == null || url.isEmpty() ? null : url)
                .fit()
                .centerInside()
                .error(R.drawable.nopicture)
                .into(imageView);
    }

    /**
     * The image file at path as base64 JPEG (no line breaks), or null if it can't be read.
     */
    public static String ConvertBitmapTo64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the bitmap as PNG to images/image.png in the cache folder (shared through the app's
     * FileProvider) and returns that file, or null if it can't be written.
     */
    public static File bitmapToFile(Context context, Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        File file = new File(folder, "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text as a black-on-white QR code of width x height pixels.
     */
    public static Bitmap getQRCode(String text, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
