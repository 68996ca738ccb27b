// Stand-in for the AvatarStudio photo picker: show() offers camera or album in an AlertDialog,
// starts the system intent from a headless support Fragment, copies the returned image into the
// app's cache dir and hands that file's path to the CallBack. Cropping is not done (see Builder).
package com.wyp.avatarstudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class AvatarStudio {

    private static final String TAG = "AvatarStudio";

    private AvatarStudio() {
    }

    public interface CallBack {
        /** Receives the absolute path of the picked image's copy in the app's cache dir. */
        void callback(String uri);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private boolean needCrop;
        private Integer textColor;
        private boolean dimEnabled = true;
        private int aspectX = 1, aspectY = 1;
        private int outputX, outputY;
        private String cameraText = "拍照";
        private String albumText = "从相册中选取";
        private String cancelText = "取消";

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** Kept only: this stand-in never crops, so aspect and output size are unused too. */
        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        /** Colour of the dialog's texts. */
        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Whether the dialog dims what is behind it. */
        public Builder dimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setAspect(int x, int y) {
            this.aspectX = x;
            this.aspectY = y;
            return this;
        }

        public Builder setOutput(int x, int y) {
            this.outputX = x;
            this.outputY = y;
            return this;
        }

        /** Texts of the camera item, the album item and the cancel button. */
        public Builder setText(String camera, String album, String cancel) {
            if (camera != null) cameraText = camera;
            if (album != null) albumText = album;
            if (cancel != null) cancelText = cancel;
            return this;
        }

        /** Item 0 starts ACTION_IMAGE_CAPTURE, item 1 ACTION_GET_CONTENT for image/*. */
        public void show(final CallBack callBack) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setItems(new CharSequence[]{colored(cameraText), colored(albumText)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    PickerFragment.start(activity, which == 0, callBack);
                                }
                            })
                    .setNegativeButton(colored(cancelText), null)
                    .create();
            dialog.show();
            if (!dimEnabled && dialog.getWindow() != null) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        private CharSequence colored(String text) {
            if (textColor == null) {
                return text;
            }
            SpannableString s = new SpannableString(text);
            s.setSpan(new ForegroundColorSpan(textColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
    }

    /** Headless fragment that starts the picker intent and receives its result. */
    public static class PickerFragment extends Fragment {
        private static final int REQUEST_CAMERA = 0x4a1;
        private static final int REQUEST_ALBUM = 0x4a2;
        private static final String KEY_CAMERA_FILE = "camera_file";

        private CallBack callBack;
        private File cameraFile;

        static void start(FragmentActivity activity, boolean camera, CallBack callBack) {
            if (activity.isFinishing() || activity.getSupportFragmentManager().isDestroyed()) {
                return;
            }
            PickerFragment f = new PickerFragment();
            f.callBack = callBack;
            activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            if (camera) {
                f.startCamera();
            } else {
                f.startAlbum();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState != null && savedInstanceState.getString(KEY_CAMERA_FILE) != null) {
                cameraFile = new File(savedInstanceState.getString(KEY_CAMERA_FILE));
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (cameraFile != null) {
                outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
            }
        }

        private void startCamera() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < 24) {
                Context ctx = getActivity();
                File dir = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
                cameraFile = new File(dir, "avatar_camera_" + System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            // From API 24 a file:// URI may not leave the app and there is no FileProvider, so the
            // camera returns its picture as the "data" bitmap extra (or a content URI) instead.
            launch(intent, REQUEST_CAMERA);
        }

        private void startAlbum() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launch(intent, REQUEST_ALBUM);
        }

        private void launch(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no app for " + intent.getAction(), e);
                done();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            String path = null;
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                try {
                    path = copyResult(requestCode, data);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "could not copy the picked image", e);
                }
            }
            if (cameraFile != null) {
                cameraFile.delete();
                cameraFile = null;
            }
            CallBack cb = callBack;
            done();
            if (path != null && cb != null) {
                cb.callback(path);
            }
        }

        private String copyResult(int requestCode, Intent data) throws IOException {
            Context ctx = getActivity();
            Uri uri = data == null ? null : data.getData();
            if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
                uri = Uri.fromFile(cameraFile);
            }
            File out;
            if (uri != null) {
                out = newCacheFile(ctx, extension(ctx, uri));
                copy(open(ctx.getContentResolver(), uri), out);
            } else if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                out = newCacheFile(ctx, "jpg");
                OutputStream os = new FileOutputStream(out);
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, os);
                } finally {
                    os.close();
                }
            } else {
                return null;
            }
            if (out.length() == 0) {
                out.delete();
                return null;
            }
            return out.getAbsolutePath();
        }

        private void done() {
            callBack = null;
            if (isAdded() && !getFragmentManager().isDestroyed()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        private static File newCacheFile(Context ctx, String ext) {
            return new File(ctx.getCacheDir(), "avatar_" + System.currentTimeMillis() + "." + ext);
        }

        private static String extension(Context ctx, Uri uri) {
            String type = null;
            try {
                type = ctx.getContentResolver().getType(uri);
            } catch (RuntimeException e) {
                // provider could not tell; fall back to the URI's own extension
            }
            String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (ext == null) {
                ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            }
            return ext == null || !ext.matches("[A-Za-z0-9]{1,5}") ? "jpg" : ext.toLowerCase(Locale.US);
        }

        private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
            InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath()) : resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return in;
        }

        private static void copy(InputStream in, File out) throws IOException {
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
