package com.calderex.epg;

import retrofit2.Call;
import retrofit2.Callback;

/** Enqueues a call with its callback; failures are ignored. */
public class EpgRun implements Runnable {
    final Call c;
    final Callback cb;
    /**
     * Exceptions from enqueue, such as a Call already executed, are swallowed, and the callback
     * then never runs.
     */
    public EpgRun(Call c, Callback cb) { this.c = c; this.cb = cb; }
    @Override
    public void run() { try { c.enqueue(cb); } catch (Throwable t) {} }
}
