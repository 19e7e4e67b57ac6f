package com.koushikdutta.async.l0;

import com.koushikdutta.async.AsyncSocket;

/**
 * Combines AsyncSocket and b_2; c() returns an AsyncSocket, and C() from b_2 returns a DataEmitter.
 */
public interface a_2 extends AsyncSocket, b_2 {
    AsyncSocket c();
}
