/*
 * Checks the round trip of note bodies: HTML is parsed with the editor's font range into spans,
 * set into a MyCustomEditText, and written back with getTextHTML. Each test loads a body through
 * load and then inspects the plain text, the spans produced, or the HTML written out. One test
 * also lays the view out and taps checkbox marks, and another applies a relative size change to a
 * selection. setUp makes a new editor before each test, so no text carries over from one test to
 * the next.
 */
package com.lormevio.notate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import com.commonsware.cwac.richedit.RelativelyChangeTextSizeEffect;
import com.lormevio.notate.R;
import com.sytevel.richtexteditor.converter.parser.HtmlParser;
import com.sytevel.richtexteditor.converter.parser.ParserOptions;
import com.sytevel.richtexteditor.span.FontSizeSpan;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.list.marker.CheckMarkSpan;
import com.sytevel.richtexteditor.span.list.marker.OrderedMarkSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteBodyHtmlTest {
    /**
     * Every body the editor writes starts with HEAD and ends with TAIL, so the expected HTML is
     * built from them.
     */
    private static final String HEAD = "<html><head><meta http-equiv=\"Content-Type\" "
            + "content=\"text/html; charset=utf-8\"></head><body>";
    private static final String TAIL = "</body></html>";

    private Context context;
    private MyCustomEditText editText;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        editText = new MyCustomEditText(context);
    }

    /** The note is parsed as the editor does it, with the editor's font range. */
    private Spanned load(String html) {
        Resources res = context.getResources();
        HtmlParser parser = new HtmlParser();
        // The range comes from the app's dimension resources, read in pixels and cut to int. Sizes
        // outside it are clamped, as the 400px case in foreignMarkupIsReadAsParagraphsAndStyles
        // shows.
        parser.setExtraOptions(new ParserOptions(context).setFontRange(
                (int) res.getDimension(R.dimen.editor_min_font_size),
                (int) res.getDimension(R.dimen.editor_max_font_size),
                (int) res.getDimension(R.dimen.editor_default_font_size)));
        Spanned text = parser.parse(html, null);
        // The text is read back from the editor, so the tests see what the editor holds, and
        // getTextHTML writes that same text.
        editText.setText(text);
        return editText.getText();
    }

    @Test
    public void bodyWithEveryStyleComesBackAsItWasWritten() {
        String body = HEAD
                + "<div style=\"text-align:center\"><b>Bold</b> <i>italic</i> <u>under</u></div>"
                + "<div><span style=\"font-size:24px\">big <span style=\"color:#ff0000\">red</span></span> "
                + "<span style=\"background-color:rgba(255,255,0,0.5019608)\">marked</span> "
                + "<span style=\"font-family:serif\">serif</span> &nbsp;&lt;tag&gt; &amp;</div>"
                + "<div><br></div>"
                + "<div style=\"text-align:right\"><a href=\"https://example.com/a?b=1&amp;c=2\">link</a> "
                + "<img src=\"cid:6F1A-22\"></div>"
                + "<ul><li><span style=\"color:#0000ff\">bullet</span></li></ul>"
                + "<ol><li>one</li><li style=\"margin-left:40px\">two</li></ol>"
                + "<ul style=\"list-style-type:none\"><li><input type=\"checkbox\" checked=\"checked\">done</li>"
                + "<li><input type=\"checkbox\">todo</li></ul>"
                + "<div>end</div>" + TAIL;

        Spanned text = load(body);

        // Each list item starts with a zero-width space that carries its mark. The image becomes
        // the object replacement character, &nbsp; a plain space, and the empty div an empty line.
        assertEquals("Bold italic under\nbig red marked serif  <tag> &\n\nlink \uFFFC\n"
                + "\u200Bbullet\n\u200Bone\n\u200Btwo\n\u200Bdone\n\u200Btodo\nend", text.toString());
        // Writing back gives exactly the input, so every style in it survives a load and a save.
        assertEquals(body, editText.getTextHTML());
    }

    @Test
    public void foreignMarkupIsReadAsParagraphsAndStyles() {
        Spanned text = load("<html><head><title>t</title><style>p {}</style></head><body>\n"
                + "  <p>first   line<br>second</p>\n<p><strong>x</strong></p><div></div>"
                + "<p style=\"font-size:400px;color:#abc\">huge</p></body></html>");

        // Runs of whitespace collapse, <br> and paragraphs become line breaks, and the head, style
        // and empty div leave no text.
        assertEquals("first line\nsecond\nx\nhuge", text.toString());
        FontSizeSpan[] sizes = text.getSpans(0, text.length(), FontSizeSpan.class);
        // Only "huge" has a size, and its 400px is clamped to 128, the top of the font range.
        assertEquals(128, sizes[0].getSize());
        // parsePlainText gives the same text without any editor.
        assertEquals("first line\nsecond\nx\nhuge", new HtmlParser().parsePlainText(
                "<p>first line<br>second</p><p><b>x</b></p><p>huge</p>"));
    }

    @Test
    public void orderedItemsAreNumberedPerListAndListsSplitWhereNumbersRestart() {
        Spanned text = load(HEAD + "<ol><li>a</li><li>b</li></ol><ol start=\"7\"><li>c</li></ol>"
                + "<ol><li>d</li></ol><ol start=\"2\"><li>e</li></ol>" + TAIL);

        OrderedMarkSpan[] marks = text.getSpans(0, text.length(), OrderedMarkSpan.class);
        int[] numbers = new int[marks.length];
        for (int i = 0; i < marks.length; i++) {
            numbers[i] = marks[i].getGroupNumber();
        }
        // Numbers restart at 1 in each new list and follow a start attribute: a and b are 1 and 2,
        // c is 7, d restarts at 1, and e's start of 2 makes it 2.
        assertEquals("[1, 2, 7, 1, 2]", java.util.Arrays.toString(numbers));
        // On writing, d and e merge into one list because e's 2 follows d's 1, while c's list
        // keeps start="7".
        assertEquals(HEAD + "<ol><li>a</li><li>b</li></ol><ol start=\"7\"><li>c</li></ol>"
                + "<ol><li>d</li><li>e</li></ol>" + TAIL, editText.getTextHTML());
    }

    @Test
    public void alignedParagraphInAListItemIsAlignedFromTheItemsMark() {
        Spanned text = load(HEAD + "<ul><li><p style=\"text-align:center\">centred</p></li></ul>" + TAIL);

        // The zero-width space that carries the list mark comes first.
        assertEquals("\u200Bcentred", text.toString());
        AlignmentSpan[] alignments = text.getSpans(0, text.length(), AlignmentSpan.class);
        assertEquals(1, alignments.length);
        // The alignment starts at 0, where the mark sits, not at 1, where the paragraph's text
        // begins.
        assertEquals(0, text.getSpanStart(alignments[0]));
    }

    @Test
    public void tapOnCheckboxTogglesItUnlessReadOnly() {
        Spanned text = load(HEAD + "<ul style=\"list-style-type:none\">"
                + "<li><input type=\"checkbox\">first</li><li><input type=\"checkbox\">second</li></ul>" + TAIL);
        CheckMarkSpan[] marks = text.getSpans(0, text.length(), CheckMarkSpan.class);
        // Only the second mark is read-only, so one tap should toggle its item and the other
        // should not.
        marks[1].setReadOnlyMode(true);
        // Each mark's draw area is read only after this measure, layout and draw at 480 px, which
        // place the marks in the view.
        editText.setLayoutParams(new ViewGroup.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        editText.layout(0, 0, 480, editText.getMeasuredHeight());
        editText.draw(new Canvas(Bitmap.createBitmap(480, editText.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        tap(marks[0].getDrawArea());
        tap(marks[1].getDrawArea());

        CheckListSpan[] items = text.getSpans(0, text.length(), CheckListSpan.class);
        assertTrue(items[0].isChecked());
        assertFalse(items[1].isChecked());
        // Only "first" gains checked="checked" in the written HTML.
        assertEquals(HEAD + "<ul style=\"list-style-type:none\"><li><input type=\"checkbox\" checked=\"checked\">first</li>"
                + "<li><input type=\"checkbox\">second</li></ul>" + TAIL, editText.getTextHTML());
    }

    private void tap(Rect area) {
        // The view's total padding is added to the area's centre to give the coordinates of the
        // touch.
        float x = area.exactCenterX() + editText.getTotalPaddingLeft();
        float y = area.exactCenterY() + editText.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make one tap.
        editText.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editText.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void relativeSizeChangeMovesEachSizeAndStaysInTheFontRange() {
        Spanned text = load(HEAD + "<div><span style=\"font-size:10px\">small</span>"
                + "<span style=\"font-size:126px\">large</span></div>" + TAIL);
        RelativelyChangeTextSizeEffect effect = new RelativelyChangeTextSizeEffect(FontSizeSpan.class, Integer.class, 16);

        editText.setSelection(0, text.length());
        // Each size in the selection moves by +4: 10 becomes 14, and 126 would become 130 but
        // stops at 128, the top of the range.
        effect.applyToSelection(editText, 4);
        assertEquals(HEAD + "<div><span style=\"font-size:14px\">small</span>"
                + "<span style=\"font-size:128px\">large</span></div>" + TAIL, editText.getTextHTML());

        // Only "small" (characters 0 to 5) is selected. Adding -20 to 14 would give -6, but the
        // written size is 6, so the low end is bounded too, while "large" keeps 128.
        editText.setSelection(0, 5);
        effect.applyToSelection(editText, -20);
        assertEquals(HEAD + "<div><span style=\"font-size:6px\">small</span>"
                + "<span style=\"font-size:128px\">large</span></div>" + TAIL, editText.getTextHTML());
    }
}
