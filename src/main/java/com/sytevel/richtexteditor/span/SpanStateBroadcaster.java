/*
 * Works out which text styles apply at a cursor or selection in a Spanned and announces each one
 * as a local broadcast, so receivers such as formatting controls can show the current state.
 * checkSpanStates normalizes the range, sends a clear action first, then walks every span
 * overlapping the range and decides, per span kind and through the private helpers, whether to
 * send an action. Any value travels in one shared extra key. For a selection, font sizes are
 * gathered during the loop and sent once at the end; font color, highlight and alignment are each
 * sent at most once per call.
 */
package com.sytevel.richtexteditor.span;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.backstack.SpanContainer;
import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.sytevel.richtexteditor.span.list.BulletListSpan;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.list.OrderedListSpan;
import com.sytevel.richtexteditor.util.SelectionUtil;
import com.sytevel.richtexteditor.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SpanStateBroadcaster {

    private final static int SPAN_EXCLUSIVE_INCLUSIVE = 16418;

    public static final String ACTION_CLEAR_STATE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_CLEAR_STATE";
    public static final String ACTION_BOLD_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_BOLD_ACTIVE";
    public static final String ACTION_ITALIC_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_ITALIC_ACTIVE";
    public static final String ACTION_UNDERLINED_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_UNDERLINED_ACTIVE";
    public static final String ACTION_FONT_SIZE_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_FONT_SIZE_ACTIVE";
    public static final String ACTION_FONT_FACE_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_FONT_FACE_ACTIVE";
    public static final String ACTION_FONT_COLOR_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_FONT_COLOR_ACTIVE";
    public static final String ACTION_HIGHLIGHT_COLOR_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_HIGHLIGHT_COLOR_ACTIVE";
    public static final String ACTION_ALIGNMENT_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_ALIGNMENT_ACTIVE";
    public static final String ACTION_LIST_CHECKBOXES_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_LIST_CHECKBOXES_ACTIVE";
    public static final String ACTION_LIST_ORDERED_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_LIST_ORDERED_ACTIVE";
    public static final String ACTION_LIST_BULLET_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_LIST_BULLET_ACTIVE";

    /**
     * One extra key serves every action, with a type that depends on the action: String for font
     * face and font size, int for font and highlight color, int[] for alignment, and no extra at
     * all for the on/off actions.
     */
    public static final String EXTRA_SPAN_VALUE = FPReflect.getName(SpanStateBroadcaster.class) + ".EXTRA_SPAN_VALUE";


    /**
     * Entry point: startPoss and endPoss may arrive out of order or out of bounds, and equal
     * values mean a collapsed cursor, which switches several checks below to boundary-flag logic.
     */
    public static void checkSpanStates(Context ctx, Spanned composed, int startPoss, int endPoss) {
        if (composed == null || ctx == null) {
            return;
        }
        // Each bound is clamped on its own, and then the pair is ordered: with length 10, start 12
        // and end 3 become 0 and 3, while start 7 and end 3 are swapped to 3 and 7.
        if(startPoss > composed.length() || startPoss < 0){
            startPoss = 0;
        }
        if(endPoss > composed.length() || endPoss < 0){
            endPoss = composed.length();
        }
        if(endPoss < startPoss){
            int temp = startPoss;
            startPoss = endPoss;
            endPoss = temp;
        }
        // The clear action goes out before any per-style action, so receivers can reset all
        // indicators and then turn on only the ones sent after it.
        sendStyleStateBroadcast(ctx, ACTION_CLEAR_STATE, null);

        // Every overlapping span is returned regardless of type, and the instanceof chain below
        // routes each one; a single span can match several branches.
        Object[] spans = composed.getSpans(startPoss, endPoss, Object.class);
        Map<Class, Object> checkedStyles = new HashMap<>();
        //cache calculation for font size
        int minFontSize = 1000;
       // These act as sentinels: 1000 for the minimum and -1 for the maximum are replaced by the
       // first real size, and they are only used once calculateFontSize is set.
       int maxFontSize = -1;
        //if calculation for font size is needed
        boolean calculateFontSize = false;

        //only the first span of each of these kinds is handled
        boolean fontColorChecked = false;
        boolean highlightChecked = false;
        boolean alignmentChecked = false;

        for (Object span : spans) {

            //check font face
            if (span instanceof TypefaceSpan) {
                // A face is sent for each TypefaceSpan found, with no coverage check, so a
                // selection spanning several faces produces several broadcasts in span order.
                sendStyleStateBroadcast(ctx, ACTION_FONT_FACE_ACTIVE, ((TypefaceSpan) span).getFamily());
            }

            if (span instanceof ItalicSpan) {
                // Bold, italic and underline are reported only when isBUISpanInAction says the
                // span applies at the selection start or at the cursor.
                if(isBUISpanInAction(span,  composed,  startPoss, endPoss)) {
                    sendStyleStateBroadcast(ctx, ACTION_ITALIC_ACTIVE, null);
                    checkedStyles.put(span.getClass(), true);
                }
            }

            //check bold
            if (span instanceof BoldSpan) {
                if(((isBUISpanInAction(span, composed, startPoss, endPoss)))){
                    sendStyleStateBroadcast(ctx, ACTION_BOLD_ACTIVE, null);
                    checkedStyles.put(span.getClass(), true);
                }
            }

            //plain italic/bold style spans
            if (span instanceof StyleSpan){
                StyleSpan styleSpan = (StyleSpan) span;
                // Only pure ITALIC or BOLD styles are recognized here, so a BOLD_ITALIC or NORMAL
                // StyleSpan sends nothing.
                if (styleSpan.getStyle() == Typeface.ITALIC) {
                    // check if span is covered by selection
                    if(isBUISpanInAction(span, composed, startPoss, endPoss))
                    {
                        sendStyleStateBroadcast(ctx, ACTION_ITALIC_ACTIVE, null);
                        checkedStyles.put(span.getClass(), true);
                    }
                } else if ( styleSpan.getStyle() == Typeface.BOLD) {
                    // check if span is covered by selection
                    if(((isBUISpanInAction(span, composed, startPoss, endPoss)))){
                        sendStyleStateBroadcast(ctx, ACTION_BOLD_ACTIVE, null);
                        checkedStyles.put(span.getClass(), true);
                    }
                }
            }

            //check bold
            if (span instanceof BoldSpan) {
                if(((isBUISpanInAction(span, composed, startPoss, endPoss)))){
                    sendStyleStateBroadcast(ctx, ACTION_BOLD_ACTIVE, null);
                    checkedStyles.put(span.getClass(), true);
                }
            }

            //check underlined
            if (span instanceof MyUnderlineSpan) {
                if(isBUISpanInAction(span, composed, startPoss, endPoss)){
                    sendStyleStateBroadcast(ctx, ACTION_UNDERLINED_ACTIVE, null);
                    checkedStyles.put(span.getClass(), true);
                }
            }

            //check font size
            if (span instanceof FontSizeSpan) {
                int size = ((FontSizeSpan) span).getSize();
                    // With a collapsed cursor, each size span sends its own size as text straight
                    // away; with a selection, the sizes are only folded into the min and max.
                    if (startPoss == endPoss) {
                        sendStyleStateBroadcast(ctx, ACTION_FONT_SIZE_ACTIVE, size + "");
                        checkedStyles.put(span.getClass(), size);
                    } else {
                            //collect size range of the selection, sent after the loop
                            minFontSize = Math.min(minFontSize, size);
                           maxFontSize = Math.max(maxFontSize, size);
                            calculateFontSize = true;
                    }
            }

            if(!fontColorChecked && span instanceof FontColorSpan ){
                // For a selection, the reported color comes from the first FontColorSpan covering
                // the first selected character, not necessarily from the span that triggered this
                // branch; if none covers it, nothing is sent.
                if(startPoss!=endPoss) {
                    FontColorSpan colorSpans[] = composed.getSpans(startPoss, startPoss + 1, FontColorSpan.class);
                    if (colorSpans.length != 0) {
                        int color = colorSpans[0].getForegroundColor();
                        sendStyleStateBroadcast(ctx, ACTION_FONT_COLOR_ACTIVE, color);
                        checkedStyles.put(span.getClass(), color);
                    }

                }else {
                    //if we have spaned text from beginning of styled text
                    int color = getActualColor(composed, span, startPoss);
                    sendStyleStateBroadcast(ctx, ACTION_FONT_COLOR_ACTIVE, color);
                    checkedStyles.put(span.getClass(), color);
                }
                // The flag is set even when nothing was sent, so no later color span in this call
                // is looked at.
                fontColorChecked = true;
            }

            if (!highlightChecked && span instanceof FontHighlightSpan) {
                if(startPoss!=endPoss) {
                    // This mirrors the font color logic, but for background highlight; the cursor
                    // case goes through getActualColor, whose getColor handles both span kinds.
                    FontHighlightSpan highlightSpans[] = composed.getSpans(startPoss, startPoss + 1, FontHighlightSpan.class);
                    if (highlightSpans.length != 0) {
                        int color = highlightSpans[0].getBackgroundColor();
                        sendStyleStateBroadcast(ctx, ACTION_HIGHLIGHT_COLOR_ACTIVE, color);
                        checkedStyles.put(span.getClass(), true);
                    }

                }else {
                    //if we have spaned text from beginning of styled text
                    int color = getActualColor(composed, span, startPoss);
                    sendStyleStateBroadcast(ctx, ACTION_HIGHLIGHT_COLOR_ACTIVE, color);
                    checkedStyles.put(span.getClass(), true);
                }
                highlightChecked = true;
            }

            if (!alignmentChecked && span instanceof AlignmentSpan) {
                alignmentChecked = true;
                    // The modes are computed for the whole range by paragraph, independent of
                    // which AlignmentSpan tripped the check, and only the first such span triggers
                    // the broadcast.
                    int[] modes = getAlignInts(composed, startPoss, endPoss);
                    sendStyleStateBroadcast(ctx, ACTION_ALIGNMENT_ACTIVE, modes);
                    checkedStyles.put(span.getClass(), true);
            }

            // List actions are sent for any list span overlapping the range, with no coverage or
            // boundary check.
            if (span instanceof CheckListSpan) {
                sendStyleStateBroadcast(ctx, ACTION_LIST_CHECKBOXES_ACTIVE, null);
                checkedStyles.put(span.getClass(), true);
            }
            if (span instanceof BulletListSpan) {
                sendStyleStateBroadcast(ctx, ACTION_LIST_BULLET_ACTIVE, null);
                checkedStyles.put(span.getClass(), true);
            }
            if (span instanceof OrderedListSpan) {
                sendStyleStateBroadcast(ctx, ACTION_LIST_ORDERED_ACTIVE, null);
                checkedStyles.put(span.getClass(), true);

            }



        }

        //check if we need to calculate and send font size
        if(calculateFontSize){
            // Sizes 14 and 18 give the text "14 - 18"; if every size seen was 14, it gives just
            // "14".
            String text = minFontSize == maxFontSize ? minFontSize + "" : minFontSize + " - " + maxFontSize;
            sendStyleStateBroadcast(ctx, ACTION_FONT_SIZE_ACTIVE, text);
        }
    }

    /**
     * Starts with the color of the given span and lets any same-class span that ends exactly at
     * the cursor, with an exclusive-inclusive flag value, override it, since text typed there
     * would take that span's color; the last such span in the array wins.
     */
    private static int getActualColor(Spanned text, Object span, int startPos) {
        Object[] spanned = text.getSpans(startPos, startPos, span.getClass());
        int color = getColor(span);
        if(spanned.length != 0) {
            for (Object spanItem : spanned) {
                if (text.getSpanEnd(spanItem) == startPos) {
                    // Flags are compared as whole values, so a span whose flags carry extra bits
                    // does not match either constant.
                    if (text.getSpanFlags(spanItem) == Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            || text.getSpanFlags(spanItem) == SPAN_EXCLUSIVE_INCLUSIVE
                    ) {
                        color = getColor(spanItem);
                    }
                }
            }
        }
        return color;
    }

    /**
     * Returns 0 for any object that is neither a highlight span nor a color span.
     */
    private static int getColor(Object span) {
        int color = 0;
        if (span instanceof FontHighlightSpan) {
            color = ((FontHighlightSpan) span).getBackgroundColor();
        } else if (span instanceof FontColorSpan) {
            color = ((FontColorSpan) span).getForegroundColor();
        }
        return color;
    }

    //alignment mode per paragraph: 0 normal, 1 center, 2 opposite
    private static int[] getAlignInts(Spanned composed, int startIndex, int endIndex) {
        // Each entry of paragraphs holds a start and end pair, and each one yields one mode, so
        // three paragraphs that are centered, unaligned and opposite give [1, 0, 2].
        int[][] paragraphs = SelectionUtil.findParagraphsForSpanning(startIndex, endIndex, composed);
        int[] modes = new int[paragraphs.length];
        for (int i = 0; i < paragraphs.length; i++) {
            AlignmentSpan aligns[] = composed.getSpans(paragraphs[i][0], paragraphs[i][1], AlignmentSpan.class);
            // Only the first AlignmentSpan in a paragraph counts; ALIGN_NORMAL and any alignment
            // other than center or opposite both map to 0.
            if (aligns.length == 0) {
                modes[i] = 0;
            } else {
                Layout.Alignment align = aligns[0].getAlignment();
                if (Layout.Alignment.ALIGN_CENTER.equals(align)) {
                    modes[i] = 1;
                } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(align)) {
                    modes[i] = 2;
                } else {
                    modes[i] = 0;
                }
            }
        }
        return modes;
    }


    /**
     * Wraps every AlignmentSpan in the range with its start and end positions into a
     * SpanContainer, then hands the list to TextUtil.sortStyleListForStartIndex before returning
     * it.
     */
    private static List<SpanContainer> getSortAlignSpansConteiner(Spanned composed, int startPoss, int endPos){
        AlignmentSpan[] alignmentSpans = composed.getSpans(startPoss, endPos, AlignmentSpan.class);
        List<SpanContainer> spanContainers=new ArrayList<>();
        for (int i=0; i<alignmentSpans.length; i++){
            spanContainers.add(new SpanContainer(composed.getSpanStart(alignmentSpans[i]), composed.getSpanEnd(alignmentSpans[i]), alignmentSpans[i]));
        }
        TextUtil.sortStyleListForStartIndex(spanContainers);
        return spanContainers;
    }

    /**
     * Decides whether a bold, italic or underline span applies at the given range.
     */
    private static boolean isBUISpanInAction(Object span, Spanned composed, int startPos, int endPos) {
        int flags = composed.getSpanFlags(span);
        int start = composed.getSpanStart(span);
        int end = composed.getSpanEnd(span);
        if(startPos!=endPos) {
            // With a selection, the span must cover the first selected character: a span over 2 to
            // 8 matches a selection from 5 to 10, but a span over 6 to 8 does not.
            return 	start <= startPos && (startPos < end) ;
        }else {
            //cursor at a boundary that does not extend the span
            if(end==startPos && ((flags == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) || (flags ==Spanned.SPAN_INCLUSIVE_EXCLUSIVE) ) )
            {
                // At a collapsed cursor, the span is rejected only at an end that does not grow on
                // insertion; any other cursor position returns true, including a cursor outside
                // the span's range.
                return false;
            }else if(start==startPos && (flags == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
            {
                return false;
            }
        }
        return 	true;
    }


    /**
     * The broadcast is sent through LocalBroadcastManager, so it reaches only receivers registered
     * in this process; a null value, or a value of any type other than int[], Integer or String,
     * sends the intent without the extra.
     */
    public static void sendStyleStateBroadcast(Context ctx, String action, Object extraSpanValue) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ctx);
        Intent intent = new FPIntent(action);
        if (extraSpanValue != null) {
            // An int[] is stored here and then skips the Integer and String checks that follow,
            // since it matches neither type.
            if (extraSpanValue instanceof int[]) {
                intent.putExtra(EXTRA_SPAN_VALUE, (int[]) extraSpanValue);
            }
            if (extraSpanValue instanceof Integer) {
                intent.putExtra(EXTRA_SPAN_VALUE, ((Integer) extraSpanValue).intValue());
            } else if (extraSpanValue instanceof String) {
                intent.putExtra(EXTRA_SPAN_VALUE, (String) extraSpanValue);
            }
        }
        bm.sendBroadcast(intent);
    }

}
