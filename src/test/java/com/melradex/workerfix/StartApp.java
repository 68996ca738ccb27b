package com.melradex.workerfix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melradex.workerfix.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

/**
 * The README's start command: starts the backend replacement, then the app as a phone does (the
 * manifest's application, then its launcher activity), lets the splash delay pass, follows the screens
 * it opens, prints the screen that stays open and writes target/screen.png. With -Dlaunches=2 it
 * launches a second time (login), logs in as -Dphone (13800000001) with the texted code and shows main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Screens.backend();
        try {
            Activity screen = Screens.launch();
            Screens.idleFor(2000);
            show(follow(screen), "screen.png");
            if (Integer.getInteger("launches", 1) > 1) {
                screen = Screens.launch();
                Screens.idleFor(2000);
                screen = show(follow(screen), "screen-2.png");
                if (screen instanceof LoginActivity) {
                    String phone = System.getProperty("phone", "13800000001");
                    ((EditText) screen.findViewById(R.id.et_login_phone)).setText(phone);
                    screen.findViewById(R.id.bt_login_verification).performClick();
                    Screens.until(() -> Screens.textedCode(backend, phone) != null);
                    ((EditText) screen.findViewById(R.id.et_login_validate)).setText(Screens.textedCode(backend, phone));
                    screen.findViewById(R.id.bt_login_login).performClick();
                    Screens.settle();
                    show(follow(screen), "screen-3.png");
                }
            }
        } finally {
            Screens.stop(backend);
        }
    }

    private static Activity follow(Activity screen) {
        for (Intent next = Screens.started(screen); next != null; next = Screens.started(screen)) {
            screen = Screens.start(next);
            Screens.settle();
        }
        return screen;
    }

    private static Activity show(Activity screen, String name) throws Exception {
        Screens.idleFor(100);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(Screens.texts(screen));
        File png = new File("target", name);
        Screens.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
        return screen;
    }
}
