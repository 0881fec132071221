/*
 * Drives the native engine from the GL thread. Surface creation, resize and each frame are
 * forwarded to host.engine inside host.lock, and only while host.running is set. Exceptions go to
 * host.reportError instead of escaping the renderer. Frame drawing also paces itself by sleeping,
 * and it requests the next frame itself.
 */
package app.market;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	public GameActivity host = null;
	public int frameCounter = 0;			// number of frames drawn so far
	public long lastFrameTime = 0;			// for trying to keep fixed fps

	public GameRenderer(GameActivity host) {
		super();
		this.host = host;
		this.frameCounter = 0;
		this.lastFrameTime = 0;
	}

	// ----------------------------------------------------------------- //

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (host != null) {
			synchronized (host.lock) {
				if (host.running) {
					try {
						host.engine.JniOnSurfaceCreated();
					} catch (Exception e) {
						host.reportError(e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (host != null) {
			synchronized (host.lock) {
				if (host.running) {
					try {
						host.engine.JniOnSurfaceChanged(width, height);
					} catch (Exception e) {
						host.reportError(e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// 現在時刻を取得
		long currentTime = System.currentTimeMillis();

		// sleep briefly during the first 200 frames
		frameCounter++;
		// frameCounter is incremented first, so frames 1 to 199 each wait an extra 10 ms.
		if (frameCounter < 200) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		// try to keep fixed fps
		if (currentTime - lastFrameTime < host.renderSleepMillis) {
			try {
				// Sleeps for the rest of the interval: with renderSleepMillis 33 and 20 ms since
				// the last frame, it sleeps 13 ms. On the first frame lastFrameTime is 0, so there
				// is no wait.
				Thread.sleep(host.renderSleepMillis - (currentTime - lastFrameTime));
			} catch (InterruptedException e) {
			}
		}

		if (host != null) {
			synchronized (host.lock) {
				if (host.running) {
					try {
						host.engine.JniOnDrawFrame();
					} catch (Exception e) {
						host.reportError(e.toString());
					}
				}
			}
		}

		// 次のフレームの描画を要求
		if (host.running && host.glView != null) {
			host.glView.requestRender();
		}

		// 現在時刻を保存
		lastFrameTime = currentTime;
	}

}
