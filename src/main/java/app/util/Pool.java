package app.util;

/** A fixed-size pool of reusable objects: offer() puts one back, poll() takes one (null when empty). */
public class Pool {
  private final Object[] pool;
  private int size;

  public Pool(int maxPoolSize) {
    if (maxPoolSize <= 0) {
      throw new IllegalArgumentException("The max pool size must be > 0");
    }
    pool = new Object[maxPoolSize];
  }

  public boolean offer(Object instance) {
    for (int i = 0; i < size; i++) {
      if (pool[i] == instance) {
        throw new IllegalStateException("Already in the pool!");
      }
    }
    if (size < pool.length) {
      pool[size++] = instance;
      return true;
    }
    return false;
  }

  public Object poll() {
    if (size > 0) {
      Object instance = pool[--size];
      pool[size] = null;
      return instance;
    }
    return null;
  }
}
