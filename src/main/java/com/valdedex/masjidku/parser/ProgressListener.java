/*
 * Callback that receives a running long count as a transfer advances.
 */
package com.valdedex.masjidku.parser;

public interface ProgressListener {
    public void transferred(long num);
}
