/*
 * getTextHTML cuts the text at each '\n' into paragraphs. Each paragraph's list and alignment
 * spans decide whether it becomes a div or a li, and when an ul or ol is opened or closed.
 * writeParagraph then walks the paragraph's span transitions and nests the character tags, writing
 * attachments as img or a elements and the plain characters through writeText and escape. The
 * overridden watcher methods keep their own list of text watchers, which disableTextWatcher needs
 * in order to remove them all. insertAttachment puts an attachment character at the cursor.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.FileAttachment;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.attachment.FileSpan;
import com.sytevel.richtexteditor.span.attachment.VideoSpan;
import com.sytevel.richtexteditor.span.list.AbstractListSpan;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.list.OrderedListSpan;
import com.sytevel.richtexteditor.span.list.marker.ListMark;
import com.sytevel.richtexteditor.span.list.marker.OrderedMarkSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The note editor's text field. getTextHTML() writes its text as the note body, the inverse of
 * HtmlParser: a paragraph is a &lt;div&gt;, list items are &lt;li&gt; of &lt;ul&gt;, &lt;ol&gt; or
 * a check list (&lt;ul&gt; with an &lt;input type="checkbox"&gt; in each item); character styles
 * are &lt;b&gt;, &lt;i&gt;, &lt;u&gt;, &lt;a&gt; and &lt;span style&gt;; a picture attachment is an
 * &lt;img src="cid:&lt;id&gt;"&gt;, any other attachment a link to its cid with its name as the label
 * (type="audio/*" or "video/*" for a recording or a video).
 */
public class MyCustomEditText extends CustomEditText {
    /**
     * HEAD declares UTF-8 so that the characters written unescaped keep their meaning, and TAIL
     * closes the same elements.
     */
    private static final String HEAD = "<html><head><meta http-equiv=\"Content-Type\" "
            + "content=\"text/html; charset=utf-8\"></head><body>";
    private static final String TAIL = "</body></html>";

    /**
     * getTextHTML compares these list kinds from one paragraph to the next to decide when a list
     * must be closed.
     */
    private static final int NO_LIST = 0;
    private static final int BULLET_LIST = 1;
    private static final int ORDERED_LIST = 2;
    private static final int CHECK_LIST = 3;

    /**
     * Copies the watchers added through this view so disableTextWatcher can remove them later. It
     * stays null until the first add.
     */
    private List<TextWatcher> mTextWatchers;

    public MyCustomEditText(Context context) {
        super(context);
    }

    public MyCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The list is created lazily, on the first watcher added.
        if (mTextWatchers == null) {
            mTextWatchers = new ArrayList<>();
        }
        mTextWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (mTextWatchers != null) {
            mTextWatchers.remove(watcher);
        }
    }

    /**
     * Takes every text watcher off, so that setting text does not count as an edit.
     */
    public void disableTextWatcher() {
        if (mTextWatchers != null) {
            // The loop goes over a copy because removeTextChangedListener removes from
            // mTextWatchers; looping over the list itself would throw
            // ConcurrentModificationException.
            for (TextWatcher watcher : new ArrayList<>(mTextWatchers)) {
                removeTextChangedListener(watcher);
            }
        }
    }

    public void insertFileAttachment(FileAttachment attachment) {
        insertAttachment(new FileSpan(attachment));
    }

    /**
     * Puts the attachment in place of the selection, at the start of a paragraph of its own, and
     * the cursor after it.
     */
    public void insertAttachment(AttachmentSpan span) {
        Editable text = getText();
        // Taking min and max handles a backward selection, and clamping at 0 handles a missing
        // selection (-1) by inserting at the start.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        String inserted = start > 0 && text.charAt(start - 1) != '\n' ? "\n\uFFFC" : "\uFFFC";
        text.replace(start, end, inserted);
        int position = start + inserted.length();
        // EXCLUSIVE_EXCLUSIVE keeps text typed next to the attachment from joining its span.
        text.setSpan(span, position - 1, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(position);
    }

    /**
     * Ends the keyboard's composing of the word being typed: the spans that it marks the word with
     * (an underline among them) are dropped, so that they are not written as the text's own style.
     */
    public void executeTextFormatting() {
        BaseInputConnection.removeComposingSpans(getText());
    }

    public String getTextHTML() {
        Spanned text = getText();
        StringBuilder out = new StringBuilder(HEAD);
        int openList = NO_LIST;
        int lastNumber = 0;
        int start = 0;
        while (true) {
            // A paragraph ends before its newline, and the last paragraph runs to the end of the
            // text. An empty text is still one empty paragraph and is written as a div holding a
            // br.
            int newline = text.toString().indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;

            AbstractListSpan<?> list = paragraphSpan(text, start, end, AbstractListSpan.class);
            int listType = list == null ? NO_LIST : list instanceof CheckListSpan ? CHECK_LIST
                    : list instanceof OrderedListSpan ? ORDERED_LIST : BULLET_LIST;
            // By default an ordered item counts on from the one before, so an item without a mark
            // continues the list.
            int number = lastNumber + 1;
            if (listType == ORDERED_LIST && list.getMarkSpan() != null) {
                number = ((OrderedMarkSpan) list.getMarkSpan()).getGroupNumber();
            }
            // a list goes on while the kind stays and the numbers count on
            if (openList != NO_LIST && (listType != openList || number != lastNumber + 1)) {
                // With ordered items numbered 1, 2, 5, the list is closed after 2 and an ol with
                // start="5" is opened for the third item.
                out.append(openList == ORDERED_LIST ? "</ol>" : "</ul>");
                openList = NO_LIST;
            }
            if (listType != NO_LIST && openList == NO_LIST) {
                if (listType == ORDERED_LIST) {
                    out.append(number == 1 ? "<ol>" : "<ol start=\"" + number + "\">");
                } else {
                    out.append(listType == CHECK_LIST ? "<ul style=\"list-style-type:none\">" : "<ul>");
                }
                openList = listType;
            }
            // After any paragraph that is not ordered this resets to 0, so the next default number
            // is 1.
            lastNumber = listType == ORDERED_LIST ? number : 0;

            String style = paragraphStyle(text, start, end, list);
            out.append(listType == NO_LIST ? "<div" : "<li").append(style.isEmpty() ? "" : " style=\"" + style + "\"").append('>');
            if (listType == CHECK_LIST) {
                out.append(((CheckListSpan) list).isChecked()
                        ? "<input type=\"checkbox\" checked=\"checked\">" : "<input type=\"checkbox\">");
            }
            // Recording the length shows whether the paragraph wrote anything; an empty div gets a
            // br so that it keeps its line, while an empty li gets none.
            int before = out.length();
            writeParagraph(out, text, start, end);
            if (listType == NO_LIST) {
                out.append(out.length() == before ? "<br>" : "").append("</div>");
            } else {
                out.append("</li>");
            }

            if (newline < 0) {
                break;
            }
            start = newline + 1;
        }
        // A list still open at the end of the text is closed here, since no following paragraph
        // closed it.
        if (openList != NO_LIST) {
            out.append(openList == ORDERED_LIST ? "</ol>" : "</ul>");
        }
        return out.append(TAIL).toString();
    }

    /**
     * The first span of the type that belongs to the paragraph start..end, not one that only ends
     * where it begins.
     */
    private static <T> T paragraphSpan(Spanned text, int start, int end, Class<T> type) {
        for (T span : text.getSpans(start, end, type)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // A span counts when it covers the paragraph's start and goes past it, or, for an
            // empty paragraph, when it starts right there. A span over 0..4 ends at the newline
            // before the paragraph at 4..6, so it belongs to the previous paragraph only.
            if (spanStart <= start && (spanEnd > start || spanStart == start && start == end)) {
                return span;
            }
        }
        return null;
    }

    private static String paragraphStyle(Spanned text, int start, int end, AbstractListSpan<?> list) {
        StringBuilder style = new StringBuilder();
        AlignmentSpan alignment = paragraphSpan(text, start, end, AlignmentSpan.class);
        if (alignment != null) {
            Layout.Alignment value = alignment.getAlignment();
            // Any alignment that is neither center nor opposite is written as left.
            style.append("text-align:").append(value == Layout.Alignment.ALIGN_CENTER ? "center"
                    : value == Layout.Alignment.ALIGN_OPPOSITE ? "right" : "left");
        }
        // A margin of 0 or less is left out, and a semicolon joins it to the alignment when both
        // are present.
        if (list != null && list.getCustomMargin() > 0) {
            style.append(style.length() > 0 ? ";" : "").append("margin-left:")
                    .append(list.getCustomMargin()).append("px");
        }
        return style.toString();
    }

    /**
     * The paragraph's characters with their styles, nested: at each change of styles the tags of
     * the styles that end are closed (and those opened inside them reopened), longest first.
     */
    private static void writeParagraph(StringBuilder out, Spanned text, int start, int end) {
        List<Object> open = new ArrayList<>();
        int textStart = start;
        // A list marker span at the paragraph's start covers characters that are not text;
        // textStart moves past them so they are neither written out nor counted by the space rule.
        for (ListMark mark : text.getSpans(start, start, ListMark.class)) {
            if (text.getSpanStart(mark) == start) {
                textStart = Math.max(textStart, text.getSpanEnd(mark));
            }
        }
        int position = start;
        while (position < end) {
            // Styles can only change at a span transition, so each step writes one stretch that
            // has a single set of styles.
            int next = text.nextSpanTransition(position, end, Object.class);
            final List<Object> active = new ArrayList<>();
            for (Object span : text.getSpans(position, next, Object.class)) {
                // Only spans that have a tag and cover the whole stretch are active; spans that
                // stop inside it cannot, since the stretch ends at the next transition.
                if (openTag(span) != null && text.getSpanStart(span) <= position && text.getSpanEnd(span) >= next) {
                    active.add(span);
                }
            }
            // Only the longest prefix of open tags that are still all active can stay open. With b
            // then u open and only u active, both are closed as </u></b> and u is opened again.
            int keep = 0;
            while (keep < open.size() && active.contains(open.get(keep))) {
                keep++;
            }
            for (int i = open.size() - 1; i >= keep; i--) {
                out.append(closeTag(open.remove(i)));
            }
            // What remains is the set of spans to open, since those still open were removed.
            active.removeAll(open);
            // The span that ends last opens first, so it is the outermost and is closed last; for
            // spans ending together, rank decides the order.
            Collections.sort(active, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    int byEnd = Integer.compare(text.getSpanEnd(b), text.getSpanEnd(a));
                    return byEnd != 0 ? byEnd : Integer.compare(rank(a), rank(b));
                }
            });
            for (Object span : active) {
                out.append(openTag(span));
                open.add(span);
            }
            ImageSpan image = imageAt(text, position);
            // An attachment that is not a picture is written as a link instead of an img.
            if (image instanceof AttachmentSpan
                    && !(((AttachmentSpan) image).getAttachment() instanceof ImageAttachment)) {
                writeAttachmentLink(out, (AttachmentSpan) image);
                // next moves to the end of the attachment's span, capped at the paragraph's end,
                // so its object character is not written again as text.
                next = Math.max(next, Math.min(end, text.getSpanEnd(image)));
            } else if (image != null) {
                out.append("<img src=\"").append(escape(image.getSource(), true)).append("\">");
                next = Math.max(next, Math.min(end, text.getSpanEnd(image)));
            } else {
                // Starting at textStart or later keeps the list marker's characters out of the
                // output.
                writeText(out, text, Math.max(position, textStart), next, textStart, end);
            }
            position = next;
        }
        // Tags still open at the paragraph's end are closed innermost first, so they never cross
        // the div or li.
        for (int i = open.size() - 1; i >= 0; i--) {
            out.append(closeTag(open.get(i)));
        }
    }

    private static void writeAttachmentLink(StringBuilder out, AttachmentSpan span) {
        String name = span.getAttachment().getName();
        AttachmentHandler handler = span.getAttachment().getHandler();
        if ((name == null || name.isEmpty()) && handler != null) {
            // a file put in without its name (AttachFilesToNoteUseCase) is labelled by its stored record
            name = handler.getAttachmentByCid(span.getSource(), FileAttachment.class).getName();
        }
        // Without any name, the cid itself becomes the link's label, so the link is never empty.
        out.append("<a href=\"").append(escape(span.getSource(), true)).append('"')
                .append(span instanceof AudioSpan ? " type=\"audio/*\"" : span instanceof VideoSpan ? " type=\"video/*\"" : "")
                .append('>').append(escape(name == null || name.isEmpty() ? span.getSource() : name, false)).append("</a>");
    }

    private static ImageSpan imageAt(Spanned text, int position) {
        // A span must start exactly at position, so a span already written from an earlier
        // position is not written again. List marks and spans without a source are skipped.
        for (ImageSpan span : text.getSpans(position, position + 1, ImageSpan.class)) {
            if (!(span instanceof ListMark) && span.getSource() != null && text.getSpanStart(span) == position) {
                return span;
            }
        }
        return null;
    }

    /**
     * Spaces that HTML would fold (at the start or end of a paragraph, after another space) are
     * written as &amp;nbsp;.
     */
    private static void writeText(StringBuilder out, Spanned text, int from, int to, int paragraphStart,
                                  int paragraphEnd) {
        for (int i = from; i < to; i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                // In "a  b" the first space follows 'a' and stays a space, while the second
                // follows a space and becomes &nbsp;, giving "a &nbsp;b". The i == paragraphStart
                // test comes first, so text.charAt(i - 1) never reads before the paragraph.
                boolean folded = i == paragraphStart || i == paragraphEnd - 1 || text.charAt(i - 1) == ' ';
                out.append(folded ? "&nbsp;" : " ");
            } else {
                out.append(escape(String.valueOf(c), false));
            }
        }
    }

    /**
     * Quotes are escaped only for attribute values, since every attribute here is written in
     * double quotes.
     */
    private static String escape(String value, boolean attribute) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '"' && attribute) {
                out.append("&quot;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Order of tags around the same range.
     */
    private static int rank(Object span) {
        // For spans that end together, the link is outermost, then size, family, colour,
        // background and style, with anything else, such as underline, innermost.
        return span instanceof URLSpan ? 0 : span instanceof AbsoluteSizeSpan ? 1
                : span instanceof TypefaceSpan ? 2 : span instanceof ForegroundColorSpan ? 3
                : span instanceof BackgroundColorSpan ? 4 : span instanceof StyleSpan ? 5 : 6;
    }

    /**
     * The opening tag of a character style, null for a span that is none.
     */
    private static String openTag(Object span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            // Bold italic opens two tags, and closeTag closes them in the reverse order. Any other
            // style returns null, and writeParagraph ignores such a span.
            return style == Typeface.BOLD ? "<b>" : style == Typeface.ITALIC ? "<i>"
                    : style == Typeface.BOLD_ITALIC ? "<b><i>" : null;
        } else if (span instanceof UnderlineSpan) {
            return "<u>";
        } else if (span instanceof URLSpan) {
            return "<a href=\"" + escape(((URLSpan) span).getURL(), true) + "\">";
        } else if (span instanceof AbsoluteSizeSpan) {
            return "<span style=\"font-size:" + ((AbsoluteSizeSpan) span).getSize() + "px\">";
        } else if (span instanceof TypefaceSpan && ((TypefaceSpan) span).getFamily() != null) {
            return "<span style=\"font-family:" + escape(((TypefaceSpan) span).getFamily(), true) + "\">";
        } else if (span instanceof ForegroundColorSpan) {
            return "<span style=\"color:" + cssColor(((ForegroundColorSpan) span).getForegroundColor()) + "\">";
        } else if (span instanceof BackgroundColorSpan) {
            return "<span style=\"background-color:" + cssColor(((BackgroundColorSpan) span).getBackgroundColor()) + "\">";
        }
        return null;
    }

    private static String closeTag(Object span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            // This is reached only for spans that openTag gave a tag, so the last branch is always
            // bold italic.
            return style == Typeface.BOLD ? "</b>" : style == Typeface.ITALIC ? "</i>" : "</i></b>";
        }
        return span instanceof UnderlineSpan ? "</u>" : span instanceof URLSpan ? "</a>" : "</span>";
    }

    private static String cssColor(int color) {
        if (Color.alpha(color) == 255) {
            // An opaque colour is written as six lowercase hex digits: 0xFFFF8000 gives "#ff8000".
            return String.format(java.util.Locale.ROOT, "#%06x", color & 0xFFFFFF);
        }
        // Otherwise alpha is written as a fraction of 255: the transparent highlight 0x00FFFFFF
        // gives "rgba(255,255,255,0.0)".
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                + Color.alpha(color) / 255f + ")";
    }
}
