/*
 * Callback that receives an int status when a request fails.
 */
package com.valdedex.masjidku.parser;

public interface OnFailedListener {
    public void onFailed(int status);
}
