package com.zalritra.consignee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: starts the stand-in server, launches the app as Android does, follows each activity
 * that it starts, prints the screen reached and its texts, and writes target/start-screen.png.
 * Run alone (README); the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        try {
            Activity screen = AppHost.launch();
            while (true) {
                AppHost.settle(500);
                Intent next = AppHost.startedIntent(screen);
                if (next == null) {
                    break;
                }
                System.out.println("[start] " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
                screen = AppHost.start(next);
            }
            AppHost.settle(2000);
            View root = screen.getWindow().getDecorView();
            System.out.println("[start] screen reached: " + screen.getClass().getSimpleName());
            System.out.println("[start] texts: " + AppHost.texts(root));

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] picture: target/start-screen.png");
        } finally {
            AppHost.stopServer();
        }
    }
}
