/*
 * Forwards log calls at every level to a HyreKaasModule as single "[tag] message" strings, through
 * one shared instance obtained with getInstance(). Each method formats the same way and only the
 * arguments differ: a format string, a throwable, or both. The level itself never appears in the
 * output. Nothing is sent until setKaasModule has been called with a module, and calls made before
 * then are dropped rather than kept for later.
 */
package no.obvelor.common.kaas;

import com.solraria.kaas.logging.Logger;

public class HyreLogger implements Logger {

    // Singleton design pattern
    private static final HyreLogger instance = new HyreLogger();
    /**
     * Created when the class loads, so every caller shares the same kaasModule target.
     */
    public static HyreLogger getInstance() { return instance; }

    /**
     * While this is null, every method returns before formatting anything, so no message is built
     * or stored.
     */
    HyreKaasModule kaasModule = null;
    /**
     * Replaces the target for all later calls; passing null switches output off again.
     */
    public void setKaasModule(HyreKaasModule newKaasModule) { kaasModule = newKaasModule; }

    @Override
    public void v(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void v(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void v(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

    @Override
    public void d(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void d(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void d(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

    @Override
    public void i(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void i(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void i(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

    @Override
    public void w(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void w(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void w(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

    @Override
    public void e(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void e(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void e(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

    @Override
    public void wtf(String tag, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg));
    }

    @Override
    public void wtf(String tag, Throwable throwable, String stringFormat, Object... vararg) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + String.format(stringFormat, vararg) + " [Error]: " + throwable.toString());
    }

    @Override
    public void wtf(String tag, Throwable throwable) {
        if (kaasModule == null) return;
        kaasModule.log("[" + tag + "] " + " [Error]: " + throwable.toString());
    }

}
