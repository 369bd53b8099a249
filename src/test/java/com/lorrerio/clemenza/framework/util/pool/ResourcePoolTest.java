package com.lorrerio.clemenza.framework.util.pool;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;

import org.junit.jupiter.api.Test;

class ResourcePoolTest {

    @Test
    void acquireAtTheMaximumGetsTheResourceReleasedWhileItWaits() throws Exception {
        // the pool logs its messages; no Control Service is asked for their settings
        ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
        ConfigDefaults.isControlServiceAvailable = false;
        ResourcePool<Object> pool = new ResourcePool<Object>(1) {
            protected Object create() {
                return new Object();
            }

            protected boolean validate(Object t) {
                return true;
            }

            protected void destroy(Object t) {
            }
        };
        pool.setRetryAttemptsDelay(200);
        Object held = pool.acquire();
        Thread holder = new Thread(() -> {
            try {
                Thread.sleep(300);
                pool.release(held);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        holder.start();
        try {
            assertSame(held, pool.acquire());
            pool.destroyAllPooledObjects();
        } finally {
            ConfigDefaults.isControlServiceAvailable = true;
        }
    }
}
