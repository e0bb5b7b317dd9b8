/*
 * Builds object pools that wrap an inner B.d_2 in PoolImpl. When the inner pool yields null,
 * PoolImpl makes a new object through a Factory, and on release it runs a Resetter before handing
 * the object back. createPool pairs a caller's factory with a shared do-nothing resetter. The list
 * pools create ArrayLists and clear them on release, and createListPool passes 20 as the size of
 * the inner B.f_2. Objects that implement Poolable have b(false) called on their pool state when
 * acquired and b(true) when released.
 */
package app.pool;

import C2.c_2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {
    /**
     * One shared instance that withDefaultResetter uses for every createPool result, so items go
     * back to the pool unchanged.
     */
    private static final Resetter noopResetter = new Resetter() {
        public void reset(Object obj) {
        }
    };

    public static B.d_2 createPool(int size, Factory factory) {
        return withDefaultResetter(new B.f_2(size), factory);
    }

    public static B.d_2 createSizedListPool(int size) {
        B.f_2 pool = new B.f_2(size);
        Factory listFactory = new Factory() {
            public List create() {
                return new ArrayList();
            }
        };

        Resetter resetter = new Resetter<List>() {
            public void reset(List list) {
                list.clear();
            }
        };
        return newPool(pool, listFactory, resetter);
    }

    private static B.d_2 withDefaultResetter(B.d_2 pool, Factory factory) {
        return newPool(pool, factory, getNoopResetter());
    }

    private static Resetter getNoopResetter() {
        return noopResetter;
    }

    public static B.d_2 createListPool() {
        return createSizedListPool(20);
    }

    private static B.d_2 newPool(B.d_2 pool, Factory factory, Resetter resetter) {
        return new PoolImpl(pool, factory, resetter);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {

        c_2 getPoolState();
    }

    public interface Resetter<T> {
        void reset(T item);
    }

    private static final class PoolImpl implements B.d_2 {
        private final Factory factory;
        private final B.d_2 pool;
        private final Resetter resetter;

        PoolImpl(B.d_2 pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Takes an item from the inner pool and falls back to factory.create() when it returns
         * null. Such a creation is logged only when verbose logging (level 2) is enabled for the
         * "FactoryPools" tag.
         */
        @Override
        public Object b() {
            Object result;
            Object acquire = pool.b();
            if (acquire == null) {
                acquire = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Created new ");
                    sb.append(acquire.getClass());
                    Log.v("FactoryPools", sb.toString());
                }
            }
            if (acquire instanceof Poolable) {
                Poolable poolable = (Poolable) acquire;
                result = acquire;
                poolable.getPoolState().b(false);
            } else {
                result = acquire;
            }
            return result;
        }

        @Override
        public boolean a(Object item) {
            if (item instanceof Poolable) {
                ((Poolable) item).getPoolState().b(true);
            }
            this.resetter.reset(item);
            return this.pool.a(item);
        }
    }
}
