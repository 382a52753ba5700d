package com.solraria.kaas.library;

/** The result of an SDK call: reactivex() gives it as the RxJava 2 type it comes in. */
public final class Reactive<R> {
    private final R source;

    Reactive(R source) {
        this.source = source;
    }

    public R reactivex() {
        return source;
    }
}
