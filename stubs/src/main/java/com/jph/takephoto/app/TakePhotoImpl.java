package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for TakePhoto: a device picker; the camera or gallery app is started by intent, and its
 * picture is cropped to the CropOptions aspect into outPutUri, then compressed into the cache dir.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_GALLERY = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri),
                REQUEST_CAPTURE, outPutUri, options);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                REQUEST_GALLERY, outPutUri, options);
    }

    private void pick(Intent intent, int requestCode, Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可用的相机或相册");
        }
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    /** Restores a pick whose activity was recreated while the camera or gallery was in front. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("outPutUri");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
        outState.putBoolean("showCompressDialog", showCompressDialog);
    }

    /** Crops and compresses off the main thread; the listener hears back on the main thread. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final Uri source = requestCode == REQUEST_CAPTURE ? outPutUri : data == null ? null : data.getData();
        if (source == null) {
            listener.takeFail(null, "没有选中图片");
            return;
        }
        final ProgressDialog dialog = showCompressDialog ? ProgressDialog.show(activity, null, "正在处理图片…") : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            TImage image = null;
            String error = null;
            try {
                image = process(source);
            } catch (IOException e) {
                error = "图片处理失败：" + e.getMessage();
            }
            final TImage done = image;
            final String msg = error;
            main.post(() -> {
                if (dialog != null) dialog.dismiss();
                if (done != null) listener.takeSuccess(TResult.of(done));
                else listener.takeFail(null, msg);
            });
        }).start();
    }

    private TImage process(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not an image: " + source);
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) bitmap = upright(bitmap, source);
        // The crop is a centred aspect cut done in-process with no crop screen, whereas the
        // library opens a crop activity (its own or the system's) where the user picks the area.
        bitmap = crop(bitmap);
        String originalPath = outPutUri.getPath();
        try (FileOutputStream out = new FileOutputStream(originalPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (compressConfig == null) return new TImage(originalPath, originalPath);

        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int maxPixel = compressConfig.getMaxPixel();
        if (maxPixel > 0 && longest > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxPixel / longest,
                    bitmap.getHeight() * maxPixel / longest, true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (bytes.size() > compressConfig.getMaxSize() * 1024 && quality > 0);
        // A new name each time, so an ImageView given the new file's Uri reloads it.
        File compressed = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bytes.writeTo(out);
        }
        return new TImage(originalPath, compressed.getPath());
    }

    private Bitmap upright(Bitmap bitmap, Uri source) throws IOException {
        int orientation;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        else return bitmap;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred part of the picture with the options' aspect ratio. */
    private Bitmap crop(Bitmap bitmap) {
        if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = Math.min(w, h * cropOptions.getAspectX() / cropOptions.getAspectY());
        int cropH = Math.min(h, cropW * cropOptions.getAspectY() / cropOptions.getAspectX());
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
