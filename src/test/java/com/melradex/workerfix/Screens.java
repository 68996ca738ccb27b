package com.melradex.workerfix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.utils.SharePreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Test helper: starts screens the way the phone does and follows the screens they open. */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity of the manifest, started as the home screen starts it. */
    public static Activity launch() {
        Application app = app();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the backend replacement and points the app at it (a new client for the new server). */
    public static Backend backend() {
        HttpUtil.retrofit = null;
        return Backend.start();
    }

    /**
     * Stops the test's server once the app's calls in flight have come back and its countdown threads
     * (ended early by interrupts) have posted their last ticks, all run on the main looper, so that
     * nothing of this test reaches the next one.
     */
    public static void stop(Backend backend) {
        until(() -> {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey().getName().startsWith("OkHttp http")) {
                    busy = true;
                } else if (thread.getKey() != Thread.currentThread() && runsAppCode(thread.getValue())) {
                    thread.getKey().interrupt();
                    busy = true;
                }
            }
            return !busy;
        });
        backend.stop();
    }

    private static boolean runsAppCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.melradex.workerfix")) {
                return true;
            }
        }
        return false;
    }

    /** Stores the worker as logged in, past the first-launch guide. */
    public static void signIn(int workerId) {
        SharePreUtils.saveBoolean(app(), "isfirst", false);
        SharePreUtils.putValue(app(), "worker_id", workerId);
    }

    /** The code the server texted to the phone, read from its log (the SMS gateway's stand-in). */
    public static String textedCode(Backend backend, String phone) {
        Pattern line = Pattern.compile("sendcode " + phone + " code (\\d+)");
        String code = null;
        for (String entry : backend.log()) {
            Matcher matcher = line.matcher(entry);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    public static Activity start(Class<? extends Activity> type) {
        return start(new Intent(app(), type));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the activity started last, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the given one opened; fails when it opened none. */
    public static Activity next(Activity from) {
        Intent intent = started(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return start(intent);
    }

    /** Runs the main looper's clock forward, as time passing on the phone. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, while replies arrive from the local server; its
     * clock moves a millisecond a round, so that frames waiting for the next one are drawn.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idleFor(1);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the calls in flight come back and run their callbacks. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the action and fails unless it ends the app with System.exit(0). */
    public static void assertExits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            if (!"exit 0".equals(e.getMessage())) {
                throw new AssertionError(e.getMessage());
            }
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The texts the screen shows, in view order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file (needs the native graphics mode). */
    public static void png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
