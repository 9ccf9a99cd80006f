package app.inject;

import dagger.internal.DelegateFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Provider} that caches the result of the first call to {@link Provider#get()} of the
 * wrapped provider and returns that value on later calls.
 */
public final class DoubleCheck<T> implements Provider<T> {
  /**
   * Sentinel distinct from every possible value, including null, so a null result from the factory
   * is still cached and never recomputed.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> factory;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> instance) {
    this.factory = instance;
  }

  public static <P extends Provider<T>, T> Provider<T> provider(P factory) {
    // An existing DoubleCheck or DelegateFactory is returned as is instead of being wrapped again.
    if (factory instanceof DoubleCheck || factory instanceof DelegateFactory) {
      return factory;
    }
    // Null fails both instanceof tests above, so it always reaches this check.
    Preconditions.checkNotNull(factory);
    return new DoubleCheck<T>((Provider<T>) factory);
  }

  /** Returns the lazily created instance, creating if necessary. */
  @SuppressWarnings("unchecked")
  @Override
  public synchronized T get() {
    Object local = instance;
    if (local == UNINITIALIZED) {
      Provider<T> provider = factory;
      if (provider == null) {
        // The factory is only cleared after the value has been stored, so read it again.
        local = instance;
      } else {
        local = provider.get();
        instance = local;

        // Null out the reference to the provider. We are never going to need it again, so we
        // can make it eligible for GC.
        factory = null;
      }
    }
    return (T) local;
  }
}
