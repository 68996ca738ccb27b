// Stand-in for the AvatarStudio photo picker: show() offers camera or album in an AlertDialog,
// starts the system intent from a headless support Fragment, copies the returned image into the
// app's cache dir and hands that file's path to the CallBack. Cropping is not done (see Builder).
package com.wyp.avatarstudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

        private CallBack callBack;

        static void start(FragmentActivity activity, boolean camera, CallBack callBack) {
            PickerFragment f = new PickerFragment();
            f.callBack = callBack;
            activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            Intent intent;
            if (camera) {
                // No FileProvider here, so the camera hands its picture back as the "data" bitmap extra.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            }
            try {
                f.startActivityForResult(intent, camera ? REQUEST_CAMERA : REQUEST_ALBUM);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no app for " + intent.getAction(), e);
                f.done();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            String path = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    path = copyResult(data);
                } catch (IOException e) {
                    Log.w(TAG, "could not copy the picked image", e);
                }
            }
            CallBack cb = callBack;
            done();
            if (path != null && cb != null) {
                cb.callback(path);
            }
        }

        /** Copies the picked image (a URI, or the camera's bitmap) to a new file in the cache dir. */
        private String copyResult(Intent data) throws IOException {
            File out = new File(getActivity().getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            Uri uri = data.getData();
            Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
            if (uri != null) {
                InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                        ? new FileInputStream(uri.getPath()) : getActivity().getContentResolver().openInputStream(uri);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            } else if (bitmap instanceof Bitmap) {
                OutputStream os = new FileOutputStream(out);
                try {
                    ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 95, os);
                } finally {
                    os.close();
                }
            } else {
                return null;
            }
            return out.length() > 0 ? out.getAbsolutePath() : null;
        }

        private void done() {
            callBack = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
