package com.koushikdutta.async.l0;

import com.koushikdutta.async.DataEmitter;

/**
 * Extends DataEmitter and adds C(), which returns a DataEmitter.
 */
public interface b_2 extends DataEmitter {
    DataEmitter C();
}
