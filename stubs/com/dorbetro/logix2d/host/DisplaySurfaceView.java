/*
 * Stand-in for a device's display, for Robolectric, the host the app runs in. Robolectric gives a
 * SurfaceView no surface (getSurface() and lockCanvas() are null) and never calls its holder's
 * callbacks. A device does both, and so does this shadow: while the view's window is shown, the
 * holder has a valid surface whose canvas draws into a bitmap the size of the view, the callbacks
 * hear of it, and the last frame posted is what the view shows when the window is drawn.
 */
package com.dorbetro.logix2d.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class DisplaySurfaceView extends ShadowSurfaceView {
	@RealObject private SurfaceView view;
	private final Display holder = new Display();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onWindowVisibilityChanged(int visibility) {
		reflector(SurfaceViewReflector.class, view).onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			holder.create();
		} else {
			holder.destroy();
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.destroy();
		reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
	}

	/** The window is drawn with the surface's last frame where the view stands. */
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		holder.lock.lock();
		try {
			if (holder.frame != null) {
				canvas.drawBitmap(holder.frame, 0, 0, null);
			}
		} finally {
			holder.lock.unlock();
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onWindowVisibilityChanged(int visibility);

		@Direct
		void onDetachedFromWindow();
	}

	/** The surface: one bitmap, locked by the thread that draws a frame until it posts it. */
	private class Display extends ShadowSurfaceView.FakeSurfaceHolder {
		final ReentrantLock lock = new ReentrantLock();
		Bitmap frame;
		private final Screen surface = new Screen();

		void create() {
			if (surface.valid) {
				return;
			}
			surface.valid = true;
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
			Rect size = getSurfaceFrame();
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, size.width(), size.height());
			}
		}

		void destroy() {
			if (!surface.valid) {
				return;
			}
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
			surface.valid = false;
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		/** The view's size once it is laid out, the screen's before. */
		@Override
		public Rect getSurfaceFrame() {
			DisplayMetrics screen = view.getResources().getDisplayMetrics();
			return new Rect(0, 0, view.getWidth() > 0 ? view.getWidth() : screen.widthPixels,
					view.getHeight() > 0 ? view.getHeight() : screen.heightPixels);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (!surface.valid) {
				return null;
			}
			lock.lock();
			Rect size = getSurfaceFrame();
			if (frame == null || frame.getWidth() != size.width() || frame.getHeight() != size.height()) {
				frame = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}
	}

	/** Valid while the view is shown, as a device's surface is. */
	private static class Screen extends Surface {
		volatile boolean valid;

		@Override
		public boolean isValid() {
			return valid;
		}
	}
}
