/*
 * Callback that receives the object parsed from an asset file.
 */
package com.valdedex.masjidku.readtxt;

public interface FinishReadFile {
    void onFinishReadFile(Object result);
}
