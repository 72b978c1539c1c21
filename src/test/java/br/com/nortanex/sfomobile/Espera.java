package br.com.nortanex.sfomobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the app's threads, AsyncTasks and delayed handlers run until a condition holds. */
public final class Espera {

    private Espera() {
    }

    public static void ate(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the condition did not hold in time");
    }
}
