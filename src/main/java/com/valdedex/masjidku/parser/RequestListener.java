/*
 * Callback HttpRequest calls on the main thread with the parsed reply or null.
 */
package com.valdedex.masjidku.parser;

public interface RequestListener {
    public void onFinish(Object object);
}
