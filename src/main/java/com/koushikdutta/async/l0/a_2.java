package com.koushikdutta.async.l0;

import com.koushikdutta.async.h;

/**
 * Combines h and b_2; c() returns an h, and C() from b_2 returns an n.
 */
public interface a_2 extends h, b_2 {
    h c();
}
