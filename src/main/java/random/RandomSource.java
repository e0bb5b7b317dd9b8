package random;

import java.util.Random;

/** Pseudo-random source of integers. */
public abstract class RandomSource extends BaseRandom {

  /**
   * Draws a full 32-bit value, then keeps only the requested bits.
   */
  @Override public int nextMaskedInt(int bits) {
    final int value = getRandom().nextInt();
    return Bits.mask(value, bits);
  }

  /**
   * Returns the {@link Random} instance backing this source.
   */
  public abstract Random getRandom();

  @Override public int nextInt2() {
    return getRandom().nextInt();
  }

  /**
   * bound must be positive, or Random.nextInt throws.
   */
  @Override public int nextBoundedInt(int bound) {
    return getRandom().nextInt(bound);
  }
}
