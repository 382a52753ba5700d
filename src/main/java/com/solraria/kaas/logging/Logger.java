package com.solraria.kaas.logging;

/**
 * Where a planted Plop tree writes its lines: one method per level, each with a format and its
 * arguments, with a throwable and a format, or with a throwable alone.
 */
public interface Logger {
    void v(String tag, String stringFormat, Object... vararg);

    void v(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void v(String tag, Throwable throwable);

    void d(String tag, String stringFormat, Object... vararg);

    void d(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void d(String tag, Throwable throwable);

    void i(String tag, String stringFormat, Object... vararg);

    void i(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void i(String tag, Throwable throwable);

    void w(String tag, String stringFormat, Object... vararg);

    void w(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void w(String tag, Throwable throwable);

    void e(String tag, String stringFormat, Object... vararg);

    void e(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void e(String tag, Throwable throwable);

    void wtf(String tag, String stringFormat, Object... vararg);

    void wtf(String tag, Throwable throwable, String stringFormat, Object... vararg);

    void wtf(String tag, Throwable throwable);
}
