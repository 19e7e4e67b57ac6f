package com.koushikdutta.async.l0;

import com.koushikdutta.async.n;

/**
 * Extends n and adds C(), which returns an n.
 */
public interface b_2 extends n {
    n C();
}
