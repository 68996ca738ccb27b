/*
 * Runs a full-screen camera screen that photographs a bank card and uploads the shot. A surface
 * callback opens the camera when the preview surface appears and releases it when the surface goes
 * away; camera is null outside that span. The shutter stores the JPEG bytes in tempData and the
 * decoded image in bitmap, which both marks that a shot exists and feeds the rotated preview.
 * Reset returns to the live view, and confirm asks in a dialog before postImageFile sends the
 * bytes; a "200" reply moves on to BankContentActivity.
 */
package com.melradex.workerfix.view.actvity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.my.activity.BankCardActivity;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraActivity extends BaseActivity {


    private static final int CAMERA_RESULT_CODE = 3;
    private ImageView mReturn;
    private ImageView takePic;
    private ImageView reset;
    private ImageView confirm;
    /**
     * The open camera: set in surfaceCreated, then released and set to null in surfaceDestroyed,
     * so the click handlers check it for null first.
     */
    private Camera camera;
    private SurfaceView surfaceView;
    private ImageView preViewPic;
    private Camera.Parameters params;
    /**
     * Decoded, unrotated capture; non-null means a shot is on screen, which confirm requires, and
     * reset clears it.
     */
    private Bitmap bitmap;
    /**
     * Overwritten by each capture and never cleared by reset.
     */
    private byte[] tempData;
    private int return1 = 0;


    @Override
    protected int setLayout() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initView() {
        // Hides the status bar so the camera screen covers the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        surfaceView = (SurfaceView) findViewById(R.id.sv_camera_surface);
        takePic = (ImageView) findViewById(R.id.iv_camera_photo);
        reset = (ImageView) findViewById(R.id.iv_camera_reset);
        confirm = (ImageView) findViewById(R.id.iv_camera_ok);
        preViewPic = (ImageView) findViewById(R.id.iv_camera_img);
        mReturn = (ImageView) findViewById(R.id.iv_camera_return);
    }

    @Override
    protected void initListener() {
        // Return goes explicitly to BankCardActivity and finishes this screen instead of relying
        // on the back stack.
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   Intent intent = new Intent(CameraActivity.this, BankCardActivity.class);
                    startActivity(intent);
                    finish();
            }
        });



        SurfaceHolder holder = surfaceView.getHolder();
        // The surface buffer is fixed at 176 by 155 pixels whatever the view's size on screen; the
        // system scales it to fit.
        holder.setFixedSize(176, 155);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface callback owns the camera's lifetime, so the camera is open only while this
        // surface exists.
        holder.addCallback(new TakePictureSurfaceCallback());
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the surface has opened the camera, or after it was released, do
                // nothing.
                if (camera != null) {
                    // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                    // With this camera API the preview stops after takePicture, which is why reset
                    // restarts it.
                    camera.takePicture(null, null, new TakePictureCallback());
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the live preview. Clearing bitmap makes confirm refuse until a new
                // shot is taken. camera is null while the surface is destroyed; the surface that
                // comes back opens it and starts the preview.
                surfaceView.setVisibility(View.VISIBLE);
                preViewPic.setVisibility(View.GONE);
                if (camera != null) {
                    camera.startPreview();
                }
                bitmap = null;
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    Toast.makeText(CameraActivity.this, "未进行拍照", Toast.LENGTH_SHORT).show();
                } else {
                    final View view = LayoutInflater.from(CameraActivity.this).inflate(R.layout
                            .show_dialog_imagesel, null);
                    TextView mConfirm = (TextView) view.findViewById(R.id.tv_dialog_image_confirm);
                    TextView mCancel = (TextView) view.findViewById(R.id.tv_dialog_image_cencel);
                   final Dialog dialog = new Dialog(CameraActivity.this, R.style.Dialog_FS);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // The dialog width works out to 80 percent of the screen in integer pixels,
                    // e.g. a 1080 px wide display gives 1080 * 8 / 10 = 864.
                    lp.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
                    dialog.show();
                    mConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Toast.makeText(CameraActivity.this, "图片正在上传......",
                                    Toast.LENGTH_SHORT).show();
                            // The upload starts only from the dialog's confirm; cancel just
                            // dismisses it and keeps the shot for another try.
                            postImageFile();
                        }
                    });

                    mCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Uploads the raw JPEG bytes from the last capture, not the rotated preview, so the server
     * gets the sensor orientation. Default Base64 flags insert line breaks. If encoding throws,
     * image stays null.
     */
    private void postImageFile() {
        String image = null;
        InputStream is = null;
        try {
            int length = tempData.length;
            image = Base64.encodeToString(tempData, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        HashMap<String, String> map = new HashMap<>();
        // The request carries worker_id, the stored id as text with 0 passed as fallback, and
        // bank_image, the Base64 text of the capture.
        map.put("worker_id", String.valueOf(SharePreUtils.getValue(this, "worker_id", 0)));
        map.put("bank_image", image);
        HttpUtil.getInterface().addbankimg(map).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                // A failing HTTP status leaves no body.
                if (user == null) {
                    Toast.makeText(CameraActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = user.getCode();
                String message = user.getMessage();
                // On "200" the server's message is shown and the flow moves to BankContentActivity
                // with a slide transition, finishing this screen. Any other code shows the message
                // and stays here so the user can retake or resend.
                if (code.equals("200")) {
                    Toast.makeText(CameraActivity.this, message, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CameraActivity.this, BankContentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    finish();
                } else {
                    Toast.makeText(CameraActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(CameraActivity.this, "服务器异常，请稍后再试！",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }


    private final class TakePictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // toByteArray returns a fresh copy of the callback's buffer, and that copy is what
            // tempData keeps.
            ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
            try {
                os.write(data);
                tempData = os.toByteArray();
                if (tempData != null && tempData.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(tempData, 0, tempData
                            .length);
                    // Rotates 90 degrees about the image centre because setDisplayOrientation
                    // turns only the live preview, not the JPEG data. With this matrix,
                    // createBitmap swaps width and height, so a 1024 by 768 decode becomes 768 by
                    // 1024.
                    Matrix m = new Matrix();
                    m.setRotate(90, (float) bitmap.getWidth() / 2,
                            (float) bitmap.getHeight() / 2);
                    Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, true);
                    // Swaps the live surface for the still image; hiding the SurfaceView destroys
                    // its surface, and surfaceDestroyed then releases the camera.
                    preViewPic.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    preViewPic.setImageBitmap(bm);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private final class TakePictureSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open() returns null when the device has no back-facing camera. The
                // fallback then opens the highest index, e.g. index 0 on a device with a single
                // front camera.
                camera = Camera.open();
                if (camera == null) {
                    int cameraCount = Camera.getNumberOfCameras();
                    camera = Camera.open(cameraCount - 1);
                }
                initCamera();
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                   int width, int height) {
            // Each successful focus re-runs initCamera, which restarts the preview, and then
            // clears the focus state. camera is null when surfaceCreated could not open it.
            if (camera == null) {
                return;
            }
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        try {
                            initCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        camera.cancelAutoFocus();
                    }
                }
            });
        }

        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            // Releasing here frees the camera whenever the surface is gone, and setting the field
            // to null is what the handlers' null checks rely on.
            if (camera != null) {
                camera.release();
                camera = null;
            }

        }
    }


    /**
     * Called right after the camera opens and again from the focus callback, so it must only run
     * while camera is non-null.
     */
    private void initCamera() throws IOException {
        params = camera.getParameters();
        params.setPreviewSize(1024, 768);
        params.setJpegQuality(80);
        params.setPictureSize(1024, 768);
        params.setPreviewFrameRate(5);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // Turns the on-screen preview 90 degrees for the portrait layout; the captured JPEG bytes
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
            }
        });
        camera.startPreview();
        // Clears any focus request still in progress after the preview starts.
        camera.cancelAutoFocus();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.removeCallback((SurfaceHolder.Callback) this);
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void initData() {

    }
}
