/*
 * Drives the app under Robolectric as a launcher would, then captures what it shows. launch()
 * registers every res/raw resource with ShadowMediaPlayer, resolves the manifest's launcher
 * activity and builds it with window focus. start() lets the main looper run for three seconds so
 * posted work settles, then draws the decor view into a PNG.
 */
package com.ralrelio.mandalamatchgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The start of the game on this host: does a launcher's part and writes a screenshot to
 * target/screen.png. Run by name: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	/**
	 * Starts the manifest's launcher activity with the given extras, as a launcher would, with the
	 * media of res/raw known to the host.
	 */
	static ActivityController<Activity> launch(Intent extras) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// R.raw fields are static int resource ids, so getInt(null) reads each id without an
		// instance.
		for (Field raw : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + raw.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		// The manifest must declare a MAIN/LAUNCHER activity, or this intent is null.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtras(extras);
		@SuppressWarnings("unchecked")
		Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible before focus is
		// granted.
		return Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch(new Intent()).get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		View window = activity.getWindow().getDecorView();
		// The decor view's laid-out size is used; a zero width or height would make createBitmap
		// throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
