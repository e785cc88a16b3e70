/*
 * Walks the change log XML with a pull parser and builds plain text. Each release tag becomes a
 * version line and each change tag becomes a bullet. show puts that text in a dialog with a single
 * close button. The text is built again on every call to show.
 */
package com.valdedex.masjidku.inscription;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.valdedex.masjidku.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The change log of the app, read from res/xml/changelog.xml: each release's version followed by
 * its changes, shown in a dialog.
 */
public class ChangeLogDialog {

    private final Context context;

    public ChangeLogDialog(Context context) {
        this.context = context;
    }

    /** The change log as text: "Versi x" lines, each followed by its changes as bullets. */
    String getChangeLog() {
        StringBuilder text = new StringBuilder();
        XmlResourceParser parser = context.getResources().getXml(R.xml.changelog);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("release")) {
                    // A blank line goes between releases but not before the first one.
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    // A release with no version attribute prints as "Versi null".
                    text.append("Versi ").append(parser.getAttributeValue(null, "version")).append('\n');
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("change")) {
                    // nextText moves the parser to the change's end tag, so the next call
                    // continues after it. A change that contains child elements makes nextText
                    // throw.
                    text.append("\u2022 ").append(parser.nextText().trim()).append('\n');
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse failures become an unchecked exception, which show lets through to its caller.
            throw new IllegalStateException("Unreadable change log", e);
        } finally {
            parser.close();
        }
        // trim removes the final newline after the last bullet.
        return text.toString().trim();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Catatan Perubahan")
                .setMessage(getChangeLog())
                .setPositiveButton("Tutup", null)
                .show();
    }
}
