/*
 * A size-bounded object pool whose acquire and release both lock one private object, so threads
 * can share it.
 */
package app.util;

import androidx.core.util.Pools;

import kotlin.jvm.internal.Intrinsics;

public class SynchronizedPool extends Pools.SimplePool<Object> {

  private final Object lock = new Object();

  public SynchronizedPool(final int maxPoolSize) {
    super(maxPoolSize);
  }

  @Override
  public boolean release(Object instance) {
    // A null instance throws before the lock is taken.
    Intrinsics.checkNotNullParameter(instance, "instance");
    synchronized (lock) {
      return super.release(instance);
    }
  }

  @Override
  public Object acquire() {
    synchronized (lock) {
      return super.acquire();
    }
  }

}
