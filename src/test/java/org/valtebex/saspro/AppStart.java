package org.valtebex.saspro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; the test run leaves it out): the stand-in server on 127.0.0.1, the app pointed
 * at it, the manifest's launcher under Robolectric. It prints what each screen shows and saves a PNG
 * of it under target/: the login screen, then, signed in to a new account, the fields list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobSupport {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + server.cropDataUrl() + " and " + server.forecastUrl());
        Activity fields = launch();
        Activity login = next();
        show(login, "start-login");
        String email = account("strawberry");
        ListView list = login.findViewById(R.id.list);
        type(list, 0, email);
        type(list, 1, "strawberry");
        menu(login, R.id.action_sign_in);
        show(fields, "start-fields");
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity) + "\n  saved target/" + name + ".png");
    }
}
