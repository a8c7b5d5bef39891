/*
 * Holds the application context weakly, so a queued task skips execute once that context has been
 * collected.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextTask implements Runnable {
  final WeakReference<Context> contextRef;

  public ContextTask(Context ctx) {
    contextRef = new WeakReference<>(ctx.getApplicationContext());
  }

  public abstract void execute(Context ctx);

  @Override
  public void run() {
    Context ctx = contextRef.get();
    if (ctx != null) {
      execute(ctx);
    }
  }
}
