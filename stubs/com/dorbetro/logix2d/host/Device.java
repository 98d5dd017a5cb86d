/*
 * Stand-in for the device, for Robolectric, the host the app runs in: it launches an activity as a
 * device would, with media known to the player so that MediaPlayer.create works, and each
 * SurfaceView given a display by DisplaySurfaceView (robolectric.properties names that shadow); it
 * hides a stopped activity's window, as a device does; and it takes a picture of what the screen
 * shows.
 */
package com.dorbetro.logix2d.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class Device {
	private Device() {
	}

	public static <A extends Activity> ActivityController<A> launch(Class<A> activity, Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/**
	 * The user leaves the activity and comes back to it, as with the home key. While the activity is
	 * stopped its window is hidden, which takes its surfaces away.
	 */
	public static void leaveAndReturn(ActivityController<? extends Activity> activity) {
		activity.pause().stop();
		show(activity.get(), false);
		activity.restart().start().resume();
		show(activity.get(), true);
	}

	private static void show(Activity activity, boolean shown) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(shown);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass: the main looper's clock, and the drawing threads' real time. */
	public static void wait(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Writes what the screen shows, the window over the surfaces' last frames, as a PNG. */
	public static File picture(Activity activity, File file) throws IOException {
		View screen = activity.getWindow().getDecorView();
		// A device draws each frame at the frame's time, which is what animations run on.
		Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}
}
