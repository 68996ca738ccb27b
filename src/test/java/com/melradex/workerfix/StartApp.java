package com.melradex.workerfix;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app as a phone does (the manifest's application, then its
 * launcher activity), lets the splash delay pass, follows the screens it opens, then prints the screen
 * that stays open and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        Screens.idleFor(2000);
        for (Intent next = Screens.started(screen); next != null; next = Screens.started(screen)) {
            screen = Screens.start(next);
            Screens.settle();
        }
        Screens.idleFor(100);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(Screens.texts(screen));
        File png = new File("target/screen.png");
        Screens.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
