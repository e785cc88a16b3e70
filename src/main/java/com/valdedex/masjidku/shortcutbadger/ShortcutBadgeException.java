/*
 * Checked exception that carries only a message string.
 */
package com.valdedex.masjidku.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
