package cn.ixlenia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the launcher activity with the launcher intent against the
 * backend stand-in, lets Splash hand over, opens the screen it started, prints what it shows and
 * writes target/start.png. A returning user: the prefs hold the stand-in's demo user, guide seen
 * (with -Dfirst.run=true, a first run: the guide shows). Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = Screens.app();
		cn.ixlenia.host.SmsProvider.register(); // stands in for the host's SMS provider
		app.getSharedPreferences(BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString("userName", "demouser")
				.putString("password", "123456")
				.putBoolean("first_flag", Boolean.getBoolean("first.run")).commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Screens.open(launcher);
		Activity screen = Screens.open(Screens.nextStarted(10000));
		long settled = System.currentTimeMillis() + 3000; // the screen's own requests come back
		Screens.waitUntil(() -> System.currentTimeMillis() > settled, 10000);

		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		System.out.print(Screens.texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
