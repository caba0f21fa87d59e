/*
 * Stand-in for the GPU and GLSurfaceView's render thread, for the tests only: a Robolectric shadow
 * of android.opengl.GLSurfaceView, registered in src/test/resources/robolectric.properties. It
 * keeps the renderer and runs surfaceCreated, surfaceChanged, queued events and each
 * requestRender's frame on a render thread of its own. Before the first onSurfaceCreated it hands
 * libGDX a GL20 that draws nothing: it answers names for glCreate* and glGen*, success for compile
 * and link status, empty info logs and defaults elsewhere.
 */
package gpu;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private static final AtomicInteger names = new AtomicInteger();
	static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
			new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> {
				String name = method.getName();
				Class<?> type = method.getReturnType();
				if (name.startsWith("glCreate") || name.startsWith("glGen")) {
					for (Object arg : args == null ? new Object[0] : args) {
						if (arg instanceof IntBuffer) {
							IntBuffer buffer = (IntBuffer) arg;
							for (int i = buffer.position(); i < buffer.limit(); i++) {
								buffer.put(i, names.incrementAndGet());
							}
						}
					}
					return type == int.class ? names.incrementAndGet() : null;
				}
				if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
						|| (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS)) {
					IntBuffer result = (IntBuffer) args[2];
					result.put(result.position(), GL20.GL_TRUE);
					return null;
				}
				if (name.equals("glGetString")) {
					return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
				}
				if (type == String.class) {
					return "";
				}
				if (type == boolean.class) {
					return false;
				}
				if (type == int.class) {
					return 0;
				}
				return type == float.class ? 0f : null;
			});

	private final ExecutorService renderThread = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "GLThread stand-in");
		thread.setDaemon(true);
		return thread;
	});
	private GLSurfaceView.Renderer renderer;
	private volatile Throwable failure;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		queueEvent(() -> {
			if (Gdx.graphics.getGL20() == null) {
				Gdx.graphics.setGL20(GL);
			}
			renderer.onSurfaceCreated((GL10) GL, null);
		});
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		queueEvent(() -> renderer.onSurfaceChanged((GL10) GL, width, height));
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void requestRender() {
		queueEvent(() -> renderer.onDrawFrame((GL10) GL));
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		renderThread.execute(() -> {
			try {
				event.run();
			} catch (Throwable t) {
				t.printStackTrace();
				if (failure == null) {
					failure = t;
				}
			}
		});
	}

	/** Waits until the render thread has run all that was queued, and fails if any of it threw. */
	public void waitForRenderThread() throws Exception {
		renderThread.submit(() -> {}).get();
		if (failure != null) {
			throw new AssertionError("the render thread failed", failure);
		}
	}
}
