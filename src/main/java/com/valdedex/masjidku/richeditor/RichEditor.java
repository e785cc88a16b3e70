/*
 * Keeps all formatting as spans in the EditText's Editable and converts to and from HTML with
 * android.text.Html, using the API 24 flags where available. Character commands go through
 * toggleStyle, which cuts existing spans around the selection. Paragraph commands first widen the
 * selection with paragraphRange, and the list commands then split it with paragraphs. Each text
 * change, including the prefixes setOrderedList inserts or deletes, makes the watcher send the
 * whole document as HTML to the listener.
 */
package com.valdedex.masjidku.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rich-text editor producing HTML. Character styles apply to the selection, or with no selection
 * to the text typed next, and a second call on styled text removes them. Paragraph commands act
 * on every paragraph the selection touches: alignment, indent (a blockquote level), bulleted
 * list, and numbered list (a "1. " prefix per paragraph, as HTML text has no numbered list span).
 */
public class RichEditor extends EditText {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /** Justified paragraphs; Html writes them as start-aligned. */
    private static class JustifySpan extends AlignmentSpan.Standard {
        /**
         * Layout.Alignment has no justify value, so this renders as start alignment.
         */
        JustifySpan() {
            super(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    /**
     * Digits, a dot and a space at the very start of the text it is matched on: "12. tea" matches
     * "12. ", ending at 4. Without MULTILINE, find() looks only at the start of the subsequence.
     */
    private static final Pattern NUMBER_PREFIX = Pattern.compile("^\\d+\\. ");

    private OnTextChangeListener onTextChangeListener;

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multi-line text starts at the top-left instead of being centred vertically.
        setGravity(Gravity.TOP | Gravity.START);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    // Converts the full text on every change, not just the edited part.
                    onTextChangeListener.onTextChange(getHtml());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    public void setHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Compact mode separates block elements by one line break, where the older call uses
            // two.
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            setText(Html.fromHtml(html));
        }
    }

    public String getHtml() {
        if (Build.VERSION.SDK_INT >= 24) {
            // Writes each line as its own paragraph, so alignment set per paragraph survives the
            // round trip.
            return Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        }
        return Html.toHtml(getText());
    }

    public void setPlaceholder(String placeholder) {
        setHint(placeholder);
    }

    /** Minimum height of the editor, in dp. */
    public void setEditorHeight(int height) {
        // Truncated to whole pixels: 200 dp at density 2 is 400 px.
        setMinHeight((int) (height * getResources().getDisplayMetrics().density));
    }

    public void setBold() {
        // Bold and italic share StyleSpan, so textStyle tells toggleStyle which of the two to
        // match.
        toggleStyle(StyleSpan.class, Typeface.BOLD);
    }

    public void setItalic() {
        toggleStyle(StyleSpan.class, Typeface.ITALIC);
    }

    public void setUnderline() {
        toggleStyle(UnderlineSpan.class, 0);
    }

    public void setStrikeThrough() {
        toggleStyle(StrikethroughSpan.class, 0);
    }

    public void setSubscript() {
        toggleStyle(SubscriptSpan.class, 0);
    }

    public void setSuperscript() {
        toggleStyle(SuperscriptSpan.class, 0);
    }

    public void setIndent() {
        int[] range = paragraphRange();
        // Each call stacks one more QuoteSpan over the whole range, adding a nesting level.
        // SPAN_PARAGRAPH needs the boundaries paragraphRange gives: a start at 0 or after a line
        // break, and an end after one or at the text's end.
        getText().setSpan(new QuoteSpan(), range[0], range[1], Spanned.SPAN_PARAGRAPH);
    }

    public void setOutdent() {
        int[] range = paragraphRange();
        QuoteSpan[] quotes = getText().getSpans(range[0], range[1], QuoteSpan.class);
        // Removes one level per call; with no QuoteSpan in the range, nothing changes.
        if (quotes.length > 0) {
            getText().removeSpan(quotes[quotes.length - 1]);
        }
    }

    public void setAlignLeft() {
        // ALIGN_NORMAL is the text's start side and ALIGN_OPPOSITE its end side, so left and right
        // only for left-to-right text.
        setAlignment(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL));
    }

    public void setAlignCenter() {
        setAlignment(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
    }

    public void setAlignRight() {
        setAlignment(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE));
    }

    public void setAlignJustify() {
        setAlignment(new JustifySpan());
    }

    public void setUnorderedList() {
        int[] range = paragraphRange();
        BulletSpan[] bullets = getText().getSpans(range[0], range[1], BulletSpan.class);
        // If any bullet overlaps the range, all of them go; otherwise each paragraph gets its own
        // BulletSpan.
        if (bullets.length > 0) {
            for (BulletSpan bullet : bullets) {
                getText().removeSpan(bullet);
            }
        } else {
            for (int[] paragraph : paragraphs(range)) {
                getText().setSpan(new BulletSpan(), paragraph[0], paragraph[1], Spanned.SPAN_PARAGRAPH);
            }
        }
    }

    /** Numbers the touched paragraphs from 1, or removes the numbers when the first has one. */
    public void setOrderedList() {
        Editable text = getText();
        int[] range = paragraphRange();
        // Only the first paragraph decides whether the command numbers or un-numbers.
        boolean numbered = NUMBER_PREFIX.matcher(text.subSequence(range[0], range[1])).find();
        int[][] paragraphs = paragraphs(range);
        // From the last paragraph back, so earlier offsets stay valid.
        for (int i = paragraphs.length - 1; i >= 0; i--) {
            int start = paragraphs[i][0];
            Matcher prefix = NUMBER_PREFIX.matcher(text.subSequence(start, paragraphs[i][1]));
            if (numbered && prefix.find()) {
                // When removing, paragraphs without a prefix are left as they are.
                text.delete(start, start + prefix.end());
            } else if (!numbered) {
                // For "a\nb\nc" this inserts "3. " before c, then "2. " and "1. ", giving "1.
                // a\n2. b\n3. c".
                text.insert(start, (i + 1) + ". ");
            }
        }
    }

    /**
     * Removes the style from the selection where any of it has it, else adds it. With no
     * selection the style is switched for the text typed at the cursor.
     */
    private void toggleStyle(Class<?> type, int textStyle) {
        Editable text = getText();
        int start = getSelectionStart();
        // With no selection, start and end are both the cursor.
        int end = getSelectionEnd();
        boolean removed = false;
        for (Object span : text.getSpans(start, end, type)) {
            // && binds before ||, so a span is skipped when it is a StyleSpan of the other style,
            // or any class other than exactly type, which includes subclasses that getSpans also
            // returns.
            if (type == StyleSpan.class && ((StyleSpan) span).getStyle() != textStyle
                    || span.getClass() != type) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // With a selection, spans that only touch its edges stay. With a bare cursor, any span
            // around or at it counts.
            if (start != end && (spanEnd <= start || spanStart >= end)) {
                continue;
            }
            text.removeSpan(span);
            removed = true;
            // The uncovered ends are put back as separate spans: bold 0..10 with selection 3..6
            // becomes bold 0..3 and 6..10. These pieces are exclusive, so text typed at the cut
            // takes neither, and a cursor at 4 inside bold 0..10 leaves the next letters plain.
            if (spanStart < start) {
                text.setSpan(newSpan(type, textStyle), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(newSpan(type, textStyle), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!removed) {
            // An empty inclusive span at the cursor grows as the user types, so the new text gets
            // the style. On a selection, text typed right after its end extends the span, but text
            // typed before its start does not.
            text.setSpan(newSpan(type, textStyle), start, end,
                    start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Only called with the five classes used above; any other falls through to SuperscriptSpan.
     */
    private static Object newSpan(Class<?> type, int textStyle) {
        if (type == StyleSpan.class) {
            return new StyleSpan(textStyle);
        } else if (type == UnderlineSpan.class) {
            return new UnderlineSpan();
        } else if (type == StrikethroughSpan.class) {
            return new StrikethroughSpan();
        } else if (type == SubscriptSpan.class) {
            return new SubscriptSpan();
        }
        return new SuperscriptSpan();
    }

    private void setAlignment(AlignmentSpan alignment) {
        int[] range = paragraphRange();
        // Any alignment span overlapping the range is dropped whole, even one that reaches into
        // paragraphs outside it, so only the new one applies here.
        for (AlignmentSpan old : getText().getSpans(range[0], range[1], AlignmentSpan.class)) {
            getText().removeSpan(old);
        }
        getText().setSpan(alignment, range[0], range[1], Spanned.SPAN_PARAGRAPH);
    }

    /** Start and end of the paragraphs the selection touches; the end includes the line break. */
    private int[] paragraphRange() {
        // For "ab\ncd\nef" with the cursor at 4, start walks back to 3 and end forward to the
        // break at 5, then past it, giving [3, 6].
        Editable text = getText();
        // The selection can be -1 when there is no cursor, so both ends are raised to at least 0
        // and the end to at least the start.
        int start = Math.max(0, getSelectionStart());
        int end = Math.max(start, getSelectionEnd());
        while (start > 0 && text.charAt(start - 1) != '\n') {
            start--;
        }
        while (end < text.length() && text.charAt(end) != '\n') {
            end++;
        }
        // The last paragraph has no break, so its end stays at the text's length.
        if (end < text.length()) {
            end++;
        }
        return new int[]{start, end};
    }

    /** Each paragraph within a paragraph range. */
    private int[][] paragraphs(int[] range) {
        String text = getText().subSequence(range[0], range[1]).toString();
        // The -1 limit keeps a trailing empty string; a range ending in a line break yields one
        // extra empty element, which count drops.
        String[] lines = text.split("\n", -1);
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        int[][] result = new int[Math.max(1, count)][];
        int start = range[0];
        for (int i = 0; i < result.length; i++) {
            // "cd\nef" over [3, 8] gives [3, 6] and [6, 8], the last end capped at the range end.
            int end = Math.min(range[1], start + lines[i].length() + 1);
            result[i] = new int[]{start, end};
            start = end;
        }
        return result;
    }
}
