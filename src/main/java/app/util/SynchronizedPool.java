package app.util;

import internal.Checks;

public class SynchronizedPool extends Pool {

  private final Object lock = new Object();

  public SynchronizedPool(final int maxPoolSize) {
    super(maxPoolSize);
  }

  @Override
  public boolean offer(Object instance) {
    Checks.checkParameterNotNull(instance, "instance");
    synchronized (lock) {
      return super.offer(instance);
    }
  }

  @Override
  public Object poll() {
    synchronized (lock) {
      return super.poll();
    }
  }

}
