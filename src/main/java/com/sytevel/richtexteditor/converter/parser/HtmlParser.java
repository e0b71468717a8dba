/*
 * Converts an HTML note body into a SpannableStringBuilder by letting TagSoup feed SAX events to
 * the inner Converter, which keeps a stack of open Element records. startElement pushes a record,
 * adds paragraph breaks and list marks, and notes where character spans begin; characters appends
 * text with white space collapsed; endElement pops the record and sets its spans over the text
 * added since. Paragraph spans (alignment, lists) are queued in mParagraphSpans and set only after
 * the whole document is read and the last newline trimmed. In plain mode no spans, marks or
 * attachments are made, only text and line breaks. Each call uses a fresh Converter, while the
 * options and the attachment repair are fields shared by all calls.
 */
package com.sytevel.richtexteditor.converter.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.converter.parser.attachment.AudioAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.FileAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.IAttachmentRepair;
import com.sytevel.richtexteditor.converter.parser.attachment.ImageAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.VideoAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.character.LinkParser;
import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.BoldSpan;
import com.sytevel.richtexteditor.span.CustomTypefaceSpan;
import com.sytevel.richtexteditor.span.FontColorSpan;
import com.sytevel.richtexteditor.span.FontHighlightSpan;
import com.sytevel.richtexteditor.span.FontSizeSpan;
import com.sytevel.richtexteditor.span.ItalicSpan;
import com.sytevel.richtexteditor.span.MyUnderlineSpan;
import com.sytevel.richtexteditor.span.list.AbstractListSpan;
import com.sytevel.richtexteditor.span.list.BulletListSpan;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.list.OrderedListSpan;
import com.sytevel.richtexteditor.span.list.marker.BulletMarkSpan;
import com.sytevel.richtexteditor.span.list.marker.CheckMarkSpan;
import com.sytevel.richtexteditor.span.list.marker.OrderedMarkSpan;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns a note body (an HTML document) into the editor's spans. Each paragraph ends with '\n';
 * a list item starts with one U+200B character that its mark span (bullet, number, checkbox)
 * covers. MyCustomEditText.getTextHTML() writes the spans back.
 * The markup is read with TagSoup, the HTML reader that android.text.Html uses too.
 */
public class HtmlParser {
    /**
     * Zero-width space put at the start of each list item so its mark span has one character to
     * cover; white space handling and span starts treat it like a line start.
     */
    private static final char LIST_MARK = '\u200B';
    /**
     * Non-breaking space; it is appended as a plain space, and mHardSpaceEnd then lets a following
     * collapsible space still be added.
     */
    private static final char NBSP = '\u00A0';
    /**
     * Side in pixels of the grey square shown for an image when there is no handler to resolve it.
     */
    private static final int IMAGE_PLACEHOLDER_SIZE = 48;

    /**
     * List kinds kept in Element.listType and itemType; 0 means the element is not a list.
     */
    private static final int LIST_BULLET = 1;
    private static final int LIST_ORDERED = 2;
    private static final int LIST_CHECK = 3;

    /**
     * Opening one of these ensures a line break before it, closing one ensures a line break after
     * it, and only these can carry alignment or list state.
     */
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("div", "p", "li", "ul",
            "ol", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote", "pre", "center", "table", "tr",
            "hr", "address"));
    /**
     * Their whole content, nested elements included, is dropped; mSkip counts how many are open.
     */
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("head", "style",
            "script", "title"));

    /**
     * May be null: then font sizes are not clamped, em and % sizes give no span, and checkbox
     * drawables load from CustomEditText.getStaticContext().
     */
    private ParserOptions mOptions;
    /**
     * Asked only when a handler is present, and before the cid: prefix test, so it can claim any
     * href.
     */
    private IAttachmentRepair mAttachmentRepair;

    public void setExtraOptions(ParserOptions options) {
        mOptions = options;
    }

    /**
     * Decides what the links to "cid:" sources in a body from the server stand for.
     */
    public void setAttachmentRepair(IAttachmentRepair attachmentRepair) {
        mAttachmentRepair = attachmentRepair;
    }

    /**
     * A null handler keeps every link a link and every image a placeholder; a null html reads as
     * an empty document.
     */
    public Spanned parse(String html, AttachmentHandler handler) {
        return new Converter(false, handler).convert(html);
    }

    /**
     * The text of the document without any style, one paragraph a line.
     */
    public String parsePlainText(String html) {
        // Unlike parse, which yields an empty Spanned for null, this returns an empty string.
        if (html == null) {
            return "";
        }
        // No handler is needed, as plain mode adds no attachments; a link's label still comes
        // through as text.
        return new Converter(true, null).convert(html).toString();
    }

    /** An open element and what its closing tag must finish. */
    private static final class Element {
        /**
         * The lowercased local name, matched against BLOCKS and SKIPPED when the element closes.
         */
        final String tag;
        /**
         * Set inside a skipped tag; endElement then only unwinds mSkip.
         */
        boolean ignored;
        /**
         * Where the character spans begin, moved back one over a list mark just before it.
         */
        int start;
        /**
         * Text length after the block's opening line break; for an li it is the position of its
         * list mark.
         */
        int blockStart;
        /**
         * Null in plain mode; otherwise possibly empty.
         */
        List<Object> spans;
        /**
         * Set only for an <a> with an href in styled mode.
         */
        AbstractParser parser;
        /**
         * Null when no known alignment is given.
         */
        Layout.Alignment alignment;
        // <ul>/<ol>: the kind of its items and the next number
        int listType;
        /**
         * Starts at the start attribute or 1 and grows as each item inside takes a number.
         */
        int nextNumber;
        // <li>
        int itemType;
        /**
         * Given by the enclosing ordered list in startItem.
         */
        int number;
        /**
         * Set by a checkbox input inside the item.
         */
        boolean checked;
        /**
         * margin-left in px, or -1 when absent or not in px.
         */
        int margin;

        Element(String tag) {
            this.tag = tag;
        }
    }

    /**
     * State of one parse; TagSoup calls its three SAX methods in document order.
     */
    private final class Converter extends DefaultHandler {
        private final boolean mPlain;
        private final AttachmentHandler mHandler;
        private final SpannableStringBuilder mText = new SpannableStringBuilder();
        /**
         * Iteration runs from the innermost open element outward, which findItem and startItem
         * rely on.
         */
        private final Deque<Element> mStack = new ArrayDeque<>();
        // paragraph spans with their start and end, set once the text is complete
        private final List<Object[]> mParagraphSpans = new ArrayList<>();
        /**
         * Depth of open SKIPPED tags; above zero, tags and text are dropped.
         */
        private int mSkip;
        /**
         * Text length just after the last non-breaking space, so a space ending there is known not
         * to come from collapsed white space; -1 before any.
         */
        private int mHardSpaceEnd = -1;

        Converter(boolean plain, AttachmentHandler handler) {
            mPlain = plain;
            mHandler = handler;
        }

        Spanned convert(String html) {
            Parser parser = new Parser();
            try {
                // The HTML schema lets TagSoup close unclosed and misnested tags, so each start
                // event gets a matching end.
                parser.setProperty(Parser.schemaProperty, new HTMLSchema());
                parser.setContentHandler(this);
                parser.parse(new InputSource(new StringReader(html == null ? "" : html)));
            } catch (IOException | SAXException e) {
                // the reader is a string, and TagSoup takes any markup
                throw new RuntimeException(e);
            }
            // The last block leaves a trailing '\n'; it is removed so the text does not end in an
            // empty line.
            int length = mText.length();
            if (length > 0 && mText.charAt(length - 1) == '\n') {
                mText.delete(length - 1, length);
            }
            // Set only now, with each end clamped to the trimmed length, since SPAN_PARAGRAPH
            // requires its end at a line end or the end of the text.
            for (Object[] paragraph : mParagraphSpans) {
                mText.setSpan(paragraph[0], (Integer) paragraph[1],
                        Math.min((Integer) paragraph[2], mText.length()), Spanned.SPAN_PARAGRAPH);
            }
            return mText;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // Lowercased so matching against the tag sets ignores the input's case.
            String tag = localName.toLowerCase(Locale.ROOT);
            Element element = new Element(tag);
            // Pushed even when ignored, so the pop in endElement always matches this start.
            mStack.push(element);
            if (SKIPPED.contains(tag)) {
                mSkip++;
            }
            if (mSkip > 0) {
                element.ignored = true;
                return;
            }
            // Declarations of the style attribute, keyed by lowercased property name.
            Map<String, String> style = parseStyle(attrs.getValue("style"));

            if (BLOCKS.contains(tag)) {
                startParagraph();
                element.blockStart = mText.length();
                // <center> always centres; otherwise a text-align style wins over the align
                // attribute, e.g. <p align=right style='text-align:left'> gives ALIGN_NORMAL.
                element.alignment = parseAlignment("center".equals(tag) ? "center"
                        : style.containsKey("text-align") ? style.get("text-align") : attrs.getValue("align"));
                if ("ul".equals(tag) || "ol".equals(tag)) {
                    element.listType = "ol".equals(tag) ? LIST_ORDERED : LIST_BULLET;
                    // A missing or non-numeric start attribute numbers from 1.
                    element.nextNumber = parseInt(attrs.getValue("start"), 1);
                } else if ("li".equals(tag)) {
                    startItem(element, style);
                }
            } else if ("br".equals(tag)) {
                // A line break inside a paragraph is never collapsed, so two <br> give an empty
                // line.
                mText.append('\n');
            } else if ("input".equals(tag) && "checkbox".equalsIgnoreCase(attrs.getValue("type"))) {
                // A checkbox makes the nearest enclosing li a check item, whatever list holds it;
                // outside an li it is ignored.
                Element item = findItem();
                if (item != null) {
                    item.itemType = LIST_CHECK;
                    // The checked attribute counts by its presence alone, whatever its value.
                    item.checked = attrs.getIndex("checked") >= 0;
                }
            } else if ("img".equals(tag) && attrs.getValue("src") != null) {
                addImage(attrs.getValue("src"));
            } else if ("a".equals(tag) && attrs.getValue("href") != null && !mPlain) {
                // Started now so it records where the label begins; endElement finishes it.
                element.parser = linkParser(attrs.getValue("href"), attrs.getValue("type"));
                element.parser.start(mText, attrs.getValue("href"), mHandler);
            }

            if (!mPlain) {
                // Built now, but set only in endElement over the text this element added.
                element.spans = characterSpans(tag, attrs, style);
                int start = mText.length();
                // a style that begins with a list item's text takes in its mark too
                element.start = start > 0 && mText.charAt(start - 1) == LIST_MARK ? start - 1 : start;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Element element = mStack.pop();
            // An ignored element recorded nothing, so only the skip depth is restored.
            if (element.ignored) {
                if (SKIPPED.contains(element.tag)) {
                    mSkip--;
                }
                return;
            }
            // The parser replaces the label before character spans are set, so those spans cover
            // the resulting U+FFFC.
            if (element.parser != null) {
                element.parser.end(mText);
            }
            // An element that added no text gets no spans, so no empty spans are made.
            if (element.spans != null && mText.length() > element.start) {
                for (Object span : element.spans) {
                    mText.setSpan(span, element.start, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Inline elements end here; only blocks close a paragraph.
            if (!BLOCKS.contains(element.tag)) {
                return;
            }
            // Ensures the block ends with '\n' before endItem searches for the item's first one.
            endParagraph();
            if ("li".equals(element.tag)) {
                endItem(element);
            }
            if (element.alignment != null && !mPlain && mText.length() > element.blockStart) {
                // a block that opens a list item starts at the item's mark, where its line begins
                int blockStart = element.blockStart;
                while (blockStart > 0 && mText.charAt(blockStart - 1) == LIST_MARK) {
                    blockStart--;
                }
                // Queued rather than set, since the final trim in convert may shorten the text.
                mParagraphSpans.add(new Object[]{new AlignmentSpan.Standard(element.alignment),
                        blockStart, mText.length()});
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (mSkip > 0) {
                return;
            }
            for (int i = start; i < start + length; i++) {
                char c = ch[i];
                // A non-breaking space keeps the space after it, e.g. 'a&nbsp; b' becomes 'a  b'
                // with both spaces.
                if (c == NBSP) {
                    mText.append(' ');
                    mHardSpaceEnd = mText.length();
                } else if (c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == '\f') {
                    // runs of white space are one space, and none starts a paragraph
                    int len = mText.length();
                    // Empty text counts as a line start, so leading white space is dropped.
                    char last = len == 0 ? '\n' : mText.charAt(len - 1);
                    // A space follows only visible text or a non-breaking space; after '\n', a
                    // list mark or a collapsed space it is dropped.
                    if (last != '\n' && last != LIST_MARK && (last != ' ' || len == mHardSpaceEnd)) {
                        mText.append(' ');
                    }
                } else {
                    mText.append(c);
                }
            }
        }

        /**
         * Breaks the line before a block unless the text is empty, already at a line start or just
         * after a list mark, so a <p> opening an <li> stays on the mark's line.
         */
        private void startParagraph() {
            int len = mText.length();
            if (len > 0 && mText.charAt(len - 1) != '\n' && mText.charAt(len - 1) != LIST_MARK) {
                mText.append('\n');
            }
        }

        /**
         * Unlike startParagraph it does not stop at a list mark, so an empty item still gets its
         * own line.
         */
        private void endParagraph() {
            int len = mText.length();
            if (len > 0 && mText.charAt(len - 1) != '\n') {
                mText.append('\n');
            }
        }

        /**
         * Searches from the innermost open element outward and returns the nearest li, or null.
         */
        private Element findItem() {
            for (Element element : mStack) {
                if ("li".equals(element.tag)) {
                    return element;
                }
            }
            return null;
        }

        private void startItem(Element item, Map<String, String> style) {
            // An li outside any list is a bullet item.
            item.itemType = LIST_BULLET;
            // The nearest enclosing ul or ol sets the kind; an ordered list hands out its next
            // number, e.g. <ol start=3> numbers its items 3, 4, 5.
            for (Element element : mStack) {
                if (element.listType != 0) {
                    item.itemType = element.listType;
                    if (element.listType == LIST_ORDERED) {
                        item.number = element.nextNumber++;
                    }
                    break;
                }
            }
            // -1 when margin-left is missing or not in px.
            item.margin = parsePixels(style.get("margin-left"));
            if (!mPlain) {
                // Appended after startParagraph set blockStart, so blockStart points at this mark.
                mText.append(LIST_MARK);
            }
        }

        /**
         * The list span covers the item's first paragraph, the mark span its U+200B.
         */
        private void endItem(Element item) {
            if (mPlain) {
                return;
            }
            int start = item.blockStart;
            // Runs from the mark to just past the first '\n', so the item's later paragraphs stay
            // outside the list span; endParagraph has already added that newline.
            int end = mText.toString().indexOf('\n', start) + 1;
            AbstractListSpan<?> list;
            Object mark;
            if (item.itemType == LIST_CHECK) {
                // The options' context when set, else the editor's static one.
                Context context = mOptions != null ? mOptions.getContext() : CustomEditText.getStaticContext();
                // The list and mark spans are linked both ways and share the item's checked state.
                CheckListSpan checkList = new CheckListSpan(
                        context.getDrawable(android.R.drawable.checkbox_off_background),
                        context.getDrawable(android.R.drawable.checkbox_on_background), item.checked);
                CheckMarkSpan checkMark = new CheckMarkSpan(context, item.checked);
                checkMark.setCheckListSpan(checkList);
                checkList.setMarkSpan(checkMark);
                list = checkList;
                mark = checkMark;
            } else if (item.itemType == LIST_ORDERED) {
                OrderedListSpan ordered = new OrderedListSpan();
                OrderedMarkSpan orderedMark = new OrderedMarkSpan(item.number);
                ordered.setMarkSpan(orderedMark);
                list = ordered;
                mark = orderedMark;
            } else {
                BulletListSpan bullet = new BulletListSpan();
                BulletMarkSpan bulletMark = new BulletMarkSpan();
                bullet.setMarkSpan(bulletMark);
                list = bullet;
                mark = bulletMark;
            }
            // A margin of -1 means none was given in px.
            list.setMargin(item.margin);
            // Queued until convert has trimmed the text.
            mParagraphSpans.add(new Object[]{list, start, end});
            // The mark span covers only the single U+200B at the item's start.
            mText.setSpan(mark, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * An &lt;img&gt; is a picture attachment, found by its src (cid:&lt;id&gt;) through the
         * handler. Without a handler the reference is kept as an ImageSpan over U+FFFC with a grey
         * placeholder, and written back as it came.
         */
        private void addImage(String src) {
            if (mPlain) {
                return;
            }
            // With a handler the picture becomes an attachment at once; an img has no label for a
            // parser to wait for.
            if (mHandler != null) {
                AbstractParser parser = new ImageAttachmentParser();
                parser.start(mText, src, mHandler);
                parser.end(mText);
                return;
            }
            int start = mText.length();
            mText.append('\uFFFC');
            Drawable placeholder = new ColorDrawable(Color.LTGRAY);
            placeholder.setBounds(0, 0, IMAGE_PLACEHOLDER_SIZE, IMAGE_PLACEHOLDER_SIZE);
            // The src is kept on the span so the reference survives unchanged.
            mText.setSpan(new ImageSpan(placeholder, src), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * A link to "cid:&lt;id&gt;" is an attachment other than a picture: what the repair
         * knows of it, else the kind its type attribute names (audio/, video/, any other a file).
         * Other links, and all without a handler, stay links.
         */
        private AbstractParser linkParser(String href, String type) {
            // Without a handler nothing can be resolved, so every href, cid: ones too, stays a
            // link.
            if (mHandler == null) {
                return new LinkParser();
            }
            // Asked first, so the repair can decide even for an href without the cid: prefix.
            if (mAttachmentRepair != null && mAttachmentRepair.haveAttachment(href)) {
                return mAttachmentRepair.getParser(href);
            }
            // The prefix test ignores case, e.g. 'CID:abc' counts.
            if (!href.regionMatches(true, 0, "cid:", 0, 4)) {
                return new LinkParser();
            }
            // A missing type gives a file; e.g. type='Audio/AMR' is lowercased and gives an audio
            // parser.
            String kind = type == null ? "" : type.toLowerCase(Locale.ROOT);
            return kind.startsWith("audio/") ? new AudioAttachmentParser()
                    : kind.startsWith("video/") ? new VideoAttachmentParser()
                    : kind.startsWith("image/") ? new ImageAttachmentParser() : new FileAttachmentParser();
        }

        private List<Object> characterSpans(String tag, Attributes attrs, Map<String, String> style) {
            List<Object> spans = new ArrayList<>();
            // Tag or style both count; e.g. font-weight:600 is not bold, 700 is.
            if ("b".equals(tag) || "strong".equals(tag) || isBold(style.get("font-weight"))) {
                spans.add(new BoldSpan());
            }
            // Only the exact value italic counts; oblique adds nothing.
            if ("i".equals(tag) || "em".equals(tag) || "italic".equals(style.get("font-style"))) {
                spans.add(new ItalicSpan());
            }
            String decoration = style.get("text-decoration");
            // Any decoration that contains underline, e.g. 'underline line-through', adds the
            // underline.
            if ("u".equals(tag) || "ins".equals(tag) || decoration != null && decoration.contains("underline")) {
                spans.add(new MyUnderlineSpan());
            }
            Integer size = parseFontSize(style.get("font-size"));
            if (size != null) {
                spans.add(new FontSizeSpan(size, true));
            }
            // A style font-family wins; a <font face> is used only without one.
            String family = style.containsKey("font-family") ? style.get("font-family")
                    : "font".equals(tag) ? attrs.getValue("face") : null;
            if (family != null) {
                // Keeps the first family of the list, unquoted, e.g. "'My Font', serif" gives My
                // Font.
                family = family.split(",")[0].replace("'", "").replace("\"", "").trim();
                spans.add(new CustomTypefaceSpan(family, Typeface.create(family, Typeface.NORMAL)));
            }
            // Same precedence as the family: the style first, then a <font color>.
            Integer color = parseColor(style.containsKey("color") ? style.get("color")
                    : "font".equals(tag) ? attrs.getValue("color") : null);
            if (color != null) {
                spans.add(new FontColorSpan(color));
            }
            // background-color wins over background; a background value that is not a colour
            // parses to null and adds nothing.
            Integer highlight = parseColor(style.containsKey("background-color")
                    ? style.get("background-color") : style.get("background"));
            if (highlight != null) {
                spans.add(new FontHighlightSpan(highlight));
            }
            return spans;
        }

        /**
         * px as they are, pt as 4/3 px, em and % of the default size; clamped to the font range.
         */
        private Integer parseFontSize(String value) {
            if (value == null) {
                return null;
            }
            // -1 without options, which turns off em and % sizes.
            int defaultSize = mOptions == null ? -1 : mOptions.getDefaultFontSize();
            float size;
            try {
                // E.g. '12pt' gives 16, '1.5em' with default 14 gives 21, '120%' with default 15
                // gives 18.
                if (value.endsWith("px")) {
                    size = Float.parseFloat(value.substring(0, value.length() - 2));
                } else if (value.endsWith("pt")) {
                    size = Float.parseFloat(value.substring(0, value.length() - 2)) * 4 / 3;
                } else if (value.endsWith("em") && defaultSize > 0) {
                    size = Float.parseFloat(value.substring(0, value.length() - 2)) * defaultSize;
                } else if (value.endsWith("%") && defaultSize > 0) {
                    size = Float.parseFloat(value.substring(0, value.length() - 1)) * defaultSize / 100;
                } else {
                    // A bare number is taken as px; an em or % value without a default size also
                    // lands here, fails and returns null.
                    size = Float.parseFloat(value);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            // Rounded, then clamped only by bounds above zero, e.g. 40 with max 32 gives 32.
            int result = Math.round(size);
            if (mOptions != null && mOptions.getMinFontSize() > 0) {
                result = Math.max(result, mOptions.getMinFontSize());
            }
            if (mOptions != null && mOptions.getMaxFontSize() > 0) {
                result = Math.min(result, mOptions.getMaxFontSize());
            }
            return result;
        }
    }

    /**
     * Splits on ';' and then at the first ':', so a value may hold ':'; names are trimmed and
     * lowercased, values only trimmed, and a repeated property keeps its last value.
     */
    private static Map<String, String> parseStyle(String style) {
        Map<String, String> result = new HashMap<>();
        if (style == null) {
            return result;
        }
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            // Skips a declaration with no colon or with an empty name.
            if (colon > 0) {
                result.put(declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        declaration.substring(colon + 1).trim());
            }
        }
        return result;
    }

    private static Layout.Alignment parseAlignment(String value) {
        if (value == null) {
            return null;
        }
        // Other values, such as justify, give null and so no alignment span.
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "left":
            case "start":
                return Layout.Alignment.ALIGN_NORMAL;
            case "center":
                return Layout.Alignment.ALIGN_CENTER;
            case "right":
            case "end":
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return null;
        }
    }

    /**
     * Numeric weights count from 700; a non-numeric one falls back to 400 and is not bold.
     */
    private static boolean isBold(String weight) {
        return weight != null && ("bold".equals(weight) || "bolder".equals(weight)
                || parseInt(weight, 400) >= 700);
    }

    /**
     * #rgb, #rrggbb, rgb(r,g,b), rgba(r,g,b,alpha 0..1) and the colour names Android knows.
     */
    private static Integer parseColor(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        try {
            if (v.startsWith("rgb")) {
                // Reads between the first '(' and the last ')'; e.g. rgba(255,0,0,0.5) gives alpha
                // 128.
                String[] parts = v.substring(v.indexOf('(') + 1, v.lastIndexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            // #rgb is doubled to #rrggbb, e.g. #f80 becomes #ff8800, since Color.parseColor takes
            // only 6 or 8 hex digits or a name.
            if (v.length() == 4 && v.charAt(0) == '#') {
                v = new String(new char[]{'#', v.charAt(1), v.charAt(1), v.charAt(2), v.charAt(2),
                        v.charAt(3), v.charAt(3)});
            }
            return Color.parseColor(v);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // NumberFormatException is an IllegalArgumentException, so bad rgb numbers end here
            // too, as does an rgb value with too few parts.
            return null;
        }
    }

    /**
     * Only px values count, e.g. '20px' gives 20; others give -1, as does a px value that is not a
     * number.
     */
    private static int parsePixels(String value) {
        if (value == null || !value.endsWith("px")) {
            return -1;
        }
        return Math.round(parseFloat(value.substring(0, value.length() - 2)));
    }

    /**
     * -1 on failure, which callers treat as absent.
     */
    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Trims before parsing, so ' 3 ' gives 3; null or a non-number gives the fallback.
     */
    private static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
