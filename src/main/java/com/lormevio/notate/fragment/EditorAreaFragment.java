/*
 * Loads a note through the ViewModel, parses its HTML body into spans, and then keeps the spans,
 * the undo history and the list structure consistent while the user types. A text watcher saves
 * one undo snapshot per typing run into the ViewModel's stacks, continues a list when a new line
 * is typed, and tidies the list spans after each change. Commands arrive as local broadcasts only
 * between onStart and onStop. They are routed to the style or editor handlers, and most style
 * changes run inside edit(), which makes them one undo step. mInternalEdit marks changes the
 * fragment makes itself, so that the watchers ignore them. openNote must run before attachments
 * are inserted, because it builds the attachment handler those inserts use.
 */
package com.lormevio.notate.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.commonsware.cwac.richedit.CharacterEffect;
import com.cyneren.framework.utils.UIMessage;
import com.commonsware.cwac.richedit.RelativelyChangeTextSizeEffect;
import com.cyneren.parser.NoteSpannableCreator;
import com.lormevio.notate.R;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.receiver.BaseReceiver;
import com.lormevio.notate.receiver.StateChangeReceiver;
import com.lormevio.notate.util.FileUtil;
import com.lormevio.notate.view.MyCustomEditText;
import com.lormevio.notate.viewmodel.NoteEditorViewModel;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.fenrobex.ews.attachments.FileEwsAttachment;
import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.AudioAttachment;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.BoldSpan;
import com.sytevel.richtexteditor.span.CustomTypefaceSpan;
import com.sytevel.richtexteditor.span.FontColorSpan;
import com.sytevel.richtexteditor.span.FontHighlightSpan;
import com.sytevel.richtexteditor.span.FontSizeSpan;
import com.sytevel.richtexteditor.span.ItalicSpan;
import com.sytevel.richtexteditor.span.MyUnderlineSpan;
import com.sytevel.richtexteditor.span.SpanStateBroadcaster;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.list.AbstractListSpan;
import com.sytevel.richtexteditor.span.list.BulletListSpan;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.list.OrderedListSpan;
import com.sytevel.richtexteditor.span.list.marker.BulletMarkSpan;
import com.sytevel.richtexteditor.span.list.marker.CheckMarkSpan;
import com.sytevel.richtexteditor.span.list.marker.OnCheckedStateChangedListener;
import com.sytevel.richtexteditor.span.list.marker.OrderedMarkSpan;
import com.sytevel.richtexteditor.util.DeviceDataUtil;
import com.sytevel.richtexteditor.util.SelectionUtil;
import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

/**
 * The note editor: the title and the rich-text body. It carries out the style commands that the
 * toolbar, pickers and popups broadcast, tells the toolbar the styles at the selection, keeps the
 * undo history and finds text in the note.
 */
public class EditorAreaFragment extends EditorAreaFragmentKt {

    /** The editor's own commands, sent as local broadcasts. */
    public enum ActionEditor {
        /**
         * ACTION_STORE_SELECTION keeps the selection for the next alignment command. The two
         * search commands carry their word in an extra keyed by the command's own name.
         */
        ACTION_STORE_SELECTION, ACTION_SEARCH_UP, ACTION_SEARCH_DOWN, ACTION_SEARCH_APPLY;

        /**
         * FPReflect.getName of this class, a dot, then the constant's name, so each command has
         * its own action string.
         */
        public static String getActionString(ActionEditor action) {
            return FPReflect.getName(EditorAreaFragment.class) + "." + action.name();
        }
    }

    /** A list item starts with this character; its mark span (bullet, number, box) covers it. */
    private static final char LIST_MARK = '\u200B';
    /**
     * Undo snapshots past 50 are dropped from the oldest end.
     */
    private static final int HISTORY_LIMIT = 50;
    /**
     * One indent step, and the cap on a list item's margin, both in dp. indent() converts them to
     * pixels for the device.
     */
    private static final int INDENT_DP = 24;
    private static final int MAX_INDENT_DP = 240;

    private EditText mTitle;
    private MyCustomEditText mEditor;
    private LocalBroadcastManager mBroadcastManager;
    private final BaseReceiver mCommandReceiver = new CommandReceiver();
    private RelativelyChangeTextSizeEffect mSizeEffect;
    private AttachmentHandler mAttachmentHandler;

    /** Edited since the last save. */
    private boolean mChanged;
    /** The text is being changed by the editor itself: no undo state, no list continuation. */
    private boolean mInternalEdit;
    /** Within a run of typing, which has one undo state; a space or new line ends it. */
    private boolean mTyping;
    /** A new line typed at this position, handled once the change is complete. */
    private int mNewLineAt = -1;
    /**
     * The selection stored by ACTION_STORE_SELECTION, or -1 when none. setAlignment uses it once
     * and then resets it.
     */
    private int mStoredStart = -1;
    private int mStoredEnd = -1;
    /**
     * Set for trashed notes. It blocks edits, undo and redo, and font size steps.
     */
    private boolean mReadOnly;
    /** Where the camera puts the picture being taken. */
    private FileRef mCameraPicture;

    /**
     * Given to each check box mark. Its saveState is the hook for saving an undo snapshot, and
     * onChecked marks the note changed.
     */
    private final OnCheckedStateChangedListener mCheckListener = new OnCheckedStateChangedListener() {
        @Override
        public void saveState(CheckMarkSpan span) {
            saveUndoState();
        }

        @Override
        public void onChecked(CheckMarkSpan span) {
            mChanged = true;
            Editable text = mEditor.getText();
            // setting the span again lays its paragraph out with the new box
            text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        // The relative size step starts from the editor's default font size. Every time it applies
        // a span it saves an undo snapshot through the listener below.
        mSizeEffect = new RelativelyChangeTextSizeEffect(FontSizeSpan.class, Integer.class,
                (int) getResources().getDimension(R.dimen.editor_default_font_size));
        mSizeEffect.setOnApplySpanListener(new CharacterEffect.OnApplySpanListener() {
            @Override
            public void onApplySpan(int start, int end) {
                saveUndoState();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_editor, container, false);
        mTitle = view.findViewById(R.id.et_title);
        mEditor = view.findViewById(R.id.rich_edit_text);
        mEditor.setOnSelectionChangedListener(new CustomEditText.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int start, int end) {
                // Tells the toolbar the styles at the new selection, but not during the fragment's
                // own edits, when the spans may still be half changed.
                if (!mInternalEdit && mEditor.getText() != null) {
                    SpanStateBroadcaster.checkSpanStates(getContext(), mEditor.getText(), start, end);
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the first change of a typing run saves a snapshot, and mTyping then stays
                // true until a space or new line is typed. Typing "ab cd" key by key gives two
                // undo steps: one before "a", and one before "c" after the space ended the run.
                if (!mInternalEdit && !mTyping) {
                    saveUndoState();
                    mTyping = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mInternalEdit) {
                    return;
                }
                mChanged = true;
                // These are the characters just inserted. Only a lone '\n' is queued for list
                // continuation; a pasted block that contains new lines is not.
                CharSequence typed = s.subSequence(start, start + count);
                if (count == 1 && typed.charAt(0) == '\n') {
                    mNewLineAt = start;
                }
                if (typed.toString().contains(" ") || typed.toString().contains("\n")) {
                    mTyping = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInternalEdit) {
                    return;
                }
                // List handling edits the same Editable, which fires these callbacks again. The
                // flag makes those nested calls return at once, and the finally block clears it
                // even if the handling throws.
                mInternalEdit = true;
                try {
                    if (mNewLineAt >= 0) {
                        continueList(s, mNewLineAt);
                        // Reset so each typed new line is handled only once.
                        mNewLineAt = -1;
                    }
                    normalizeLists(s);
                } finally {
                    mInternalEdit = false;
                }
            }
        });
        TextWatcher titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mInternalEdit) {
                    // A title change marks the note changed but saves no undo snapshot, though
                    // snapshots do include the title.
                    mChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mTitle.addTextChangedListener(titleWatcher);
        // While the title is edited the style toolbar has nothing to work on.
        mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StateChangeReceiver.setStateEditingTitle(v.getContext(), false);
                }
            }
        });
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StateChangeReceiver.setStateEditingTitle(v.getContext(), true);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so commands broadcast while the fragment is stopped are
        // never carried out.
        mCommandReceiver.register(mBroadcastManager);
    }

    @Override
    public void onStop() {
        mCommandReceiver.unregister(mBroadcastManager);
        super.onStop();
    }

    public MyCustomEditText getEditor() {
        return mEditor;
    }

    /**
     * Shows the note of this id; false when there is no such note. A note in the trash is shown
     * read-only.
     */
    public boolean openNote(long noteId) {
        NoteEditorViewModel viewModel = getViewModel();
        NBNote note = viewModel.loadNote(noteId);
        // When no note is found, the editor keeps whatever it showed before.
        if (note == null) {
            return false;
        }
        // Built per note. Parsing here, parsing on undo and redo, and inserting new attachments
        // all look attachments up through this handler.
        mAttachmentHandler = NoteSpannableCreator.attachmentHandler(requireContext(),
                getFileSystemRepository(), getAttachmentsRepository(), note);
        // Loading under the flag keeps the watcher from saving an undo snapshot or marking the
        // loaded text as a change.
        mInternalEdit = true;
        try {
            mTitle.setText(note.getName());
            mEditor.setText(NoteSpannableCreator.parse(requireContext(), note.getBody().getData(), mAttachmentHandler));
            normalizeLists(mEditor.getText());
        } finally {
            mInternalEdit = false;
        }
        // Runs after the text is set, because it switches the check marks of the loaded text to
        // read-only as well.
        setReadOnly(note.inTrash());
        // The freshly loaded note counts as unchanged. The undo and redo buttons follow the stacks
        // the ViewModel already holds.
        mChanged = false;
        updateUndoRedo();
        return true;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    private void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        mTitle.setEnabled(!readOnly);
        // Without focus the keyboard cannot reach the body. Check boxes are made read-only too, so
        // they cannot be ticked.
        mEditor.setFocusable(!readOnly);
        mEditor.setFocusableInTouchMode(!readOnly);
        mEditor.setCursorVisible(!readOnly);
        for (CheckMarkSpan mark : spans(mEditor.getText(), CheckMarkSpan.class)) {
            mark.setReadOnlyMode(readOnly);
        }
    }

    public boolean isChanged() {
        // A read-only note never counts as changed, whatever mChanged says.
        return mChanged && !mReadOnly;
    }

    /**
     * The saving of the note as it is now, to be run in the background: the title and body are
     * written into the note and, with changes, it goes to the server too.
     */
    public Runnable saving() {
        // Title, HTML and the changed flag are read now, on the calling thread, and only the
        // captured values go to the background. mChanged is cleared at once, so edits made after
        // this call count toward the next save.
        final String title = mTitle.getText().toString();
        final String html = mEditor.getTextHTML();
        final boolean changed = isChanged();
        final NoteEditorViewModel viewModel = getViewModel();
        mChanged = false;
        return new Runnable() {
            @Override
            public void run() {
                viewModel.save(title, html, changed);
            }
        };
    }

    // ---- attachments

    /** A new file of the note's for the camera's picture, as the uri that the camera app writes to. */
    public Uri newCameraPicture() {
        // The file is kept in mCameraPicture until insertCameraPicture takes it. The returned uri
        // comes from the file system repository.
        mCameraPicture = newPictureFile();
        return getFileSystemRepository().getFileUri(mCameraPicture);
    }

    /** Puts the camera's picture into the note at the cursor. */
    public void insertCameraPicture() {
        // Null when no picture is pending, so a second call does nothing.
        if (mCameraPicture != null) {
            insertPicture(mCameraPicture);
            mCameraPicture = null;
        }
    }

    /** Puts the picture that the uri (a picked one) holds into the note at the cursor. */
    public void insertPicture(Uri picked) {
        FileRef file = newPictureFile();
        // A failed read is only logged. The picture file is then handed on as it stands, and if
        // copying it yields nothing the user gets the "can't attach" message.
        try (InputStream in = AppStorage.openInputStream(requireContext().getContentResolver(), picked)) {
            FileUtil.saveFile(getFileSystemRepository(), in, file);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Can't read the picked picture");
        }
        insertPicture(file);
    }

    private FileRef newPictureFile() {
        return AttachmentFileProvider.getFileForImage(requireContext(), getViewModel().getNote().getId(), FileUtil.getImageName());
    }

    /**
     * Puts the picture of the file into the note at the cursor, as a new attachment (scaled down to
     * a JPEG); the file itself goes.
     */
    private void insertPicture(FileRef picture) {
        long noteId = getViewModel().getNote().getId();
        // The upper-case UUID is the attachment's content id. The handler finds it again as "cid:"
        // plus this id.
        String id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        FileRef copy = AttachmentFileProvider.copyImageAttachment(requireContext(), getFileSystemRepository(), noteId, id, picture.getPath());
        // The source file is deleted whether or not the copy worked.
        picture.delete();
        // When the copy failed, no attachment record is made and nothing is inserted.
        if (copy == null) {
            UIMessage.showFromBG(requireContext(), R.string.msg_cant_attach_image);
            return;
        }
        getAttachmentsRepository().createAttachment("", FileUtil.getImageName(), id, noteId, "", "",
                FileEwsAttachment.Type.IMAGE_TYPE.getType() + "jpeg");
        insertAttachment(new AttachmentSpan(mAttachmentHandler.getAttachmentByCid("cid:" + id, ImageAttachment.class)));
    }

    /** Puts a new, empty recording into the note at the cursor; its file is for the recorder to write. */
    public AudioSpan insertRecording() {
        String id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        // The name is "AUD_" plus the current time in yyyyMMdd_HHmmss form, plus ".m4a".
        String name = "AUD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".m4a";
        getAttachmentsRepository().createAttachment("", name, id, getViewModel().getNote().getId(), "", "",
                FileEwsAttachment.Type.AUDIO_TYPE.getType() + "mp4");
        AudioSpan span = new AudioSpan(mAttachmentHandler.getAttachmentByCid("cid:" + id, AudioAttachment.class));
        insertAttachment(span);
        // The span is returned so the caller can hand its attachment to whatever records into it.
        // In a read-only note it is returned without having been inserted, because edit() skips
        // the insert.
        return span;
    }

    private void insertAttachment(final AttachmentSpan span) {
        // Inserting through edit() makes it one undo step.
        edit(new Runnable() {
            @Override
            public void run() {
                mEditor.insertAttachment(span);
            }
        });
    }

    // ---- undo and redo

    private NoteEditorViewModel.Snapshot snapshot() {
        // A snapshot holds the body's HTML, the title and the selection, so undo restores the
        // caret as well as the text.
        return new NoteEditorViewModel.Snapshot(mEditor.getTextHTML(), mTitle.getText().toString(),
                mEditor.getSelectionStart(), mEditor.getSelectionEnd());
    }

    /** Keeps the present state for undo; a new change forgets what could be redone. */
    private void saveUndoState() {
        NoteEditorViewModel viewModel = getViewModel();
        // push adds at the head and removeLast drops from the tail. The 51st snapshot therefore
        // pushes out the oldest one.
        viewModel.getUndoStack().push(snapshot());
        while (viewModel.getUndoStack().size() > HISTORY_LIMIT) {
            viewModel.getUndoStack().removeLast();
        }
        // Any new change makes the redo history invalid.
        viewModel.getRedoStack().clear();
        updateUndoRedo();
    }

    public void undo() {
        step(getViewModel().getUndoStack(), getViewModel().getRedoStack());
    }

    public void redo() {
        step(getViewModel().getRedoStack(), getViewModel().getUndoStack());
    }

    private void step(java.util.ArrayDeque<NoteEditorViewModel.Snapshot> from,
                      java.util.ArrayDeque<NoteEditorViewModel.Snapshot> to) {
        // Undo and redo share this method and differ only in stack order. The current state goes
        // onto the other stack before the popped one is restored, so undo followed by redo returns
        // to the starting state.
        if (from.isEmpty() || mReadOnly) {
            return;
        }
        to.push(snapshot());
        NoteEditorViewModel.Snapshot state = from.pop();
        mInternalEdit = true;
        try {
            mTitle.setText(state.getTitle());
            // The stored HTML is parsed with the same attachment handler, so attachments in it
            // resolve as they did when the note was loaded.
            mEditor.setText(NoteSpannableCreator.parse(requireContext(), state.getHtml(), mAttachmentHandler));
            normalizeLists(mEditor.getText());
            int length = mEditor.length();
            // The selection is clamped to the restored text. A stored selection of 40..45 in a
            // 30-character text becomes 30..30.
            mEditor.setSelection(Math.min(state.getSelectionStart(), length), Math.min(state.getSelectionEnd(), length));
        } finally {
            mInternalEdit = false;
        }
        // The next keystroke starts a new undo step instead of joining the run that was cut off.
        mTyping = false;
        mChanged = true;
        updateUndoRedo();
        reportStyles();
    }

    private void updateUndoRedo() {
        StateChangeReceiver.changeEnableUndoRedo(requireContext(),
                !getViewModel().getUndoStack().isEmpty(), !getViewModel().getRedoStack().isEmpty());
    }

    private void reportStyles() {
        SpanStateBroadcaster.checkSpanStates(getContext(), mEditor.getText(),
                mEditor.getSelectionStart(), mEditor.getSelectionEnd());
    }

    // ---- style commands

    /** Runs a change of styles as one undo step, then tells the toolbar the new styles. */
    private void edit(Runnable change) {
        // A read-only note returns before any snapshot is taken.
        if (mReadOnly) {
            return;
        }
        saveUndoState();
        mTyping = false;
        // The change runs under the flag, so the span and text edits inside it add no snapshots
        // and trigger no list continuation.
        mInternalEdit = true;
        try {
            change.run();
        } finally {
            mInternalEdit = false;
        }
        mChanged = true;
        reportStyles();
    }

    private int selectionStart() {
        // Start can lie after end when the selection was made backwards, and the selection is -1
        // when there is none. Both ends are normalised into 0..length order.
        return Math.max(0, Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd()));
    }

    private int selectionEnd() {
        return Math.max(0, Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd()));
    }

    private interface SpanFactory {
        Object create();
    }

    /**
     * Bold, italic or underline on the selection: off where the whole selection has it, else on.
     * At the caret it applies to what is typed next.
     */
    private void toggle(Class<?> type, SpanFactory factory) {
        Editable text = mEditor.getText();
        int start = selectionStart();
        int end = selectionEnd();
        // At the caret, a zero-length INCLUSIVE_INCLUSIVE span grows over whatever is typed there
        // next.
        if (start == end) {
            boolean active = activeAt(text, type, start);
            cutAt(text, type, start);
            if (!active) {
                text.setSpan(factory.create(), start, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            // If only the "b" of a selected "abc" is bold, the selection is not covered: b's span
            // is removed and the whole of "abc" is made bold. If all of "abc" is bold, the style
            // is only removed.
            boolean covered = covered(text, type, start, end);
            removeRange(text, type, start, end);
            if (!covered) {
                // EXCLUSIVE_INCLUSIVE lets text typed right after the selection take the style,
                // but not text typed before it.
                text.setSpan(factory.create(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** A colour, face or size on the selection, or for what is typed next at the caret. */
    private void setValue(Class<?> type, Object span) {
        Editable text = mEditor.getText();
        int start = selectionStart();
        int end = selectionEnd();
        if (start == end) {
            cutAt(text, type, start);
            // A null span only clears the style, for example "no highlight".
            if (span != null) {
                text.setSpan(span, start, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            removeRange(text, type, start, end);
            if (span != null) {
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** Whether text typed at the caret takes this style. */
    private static boolean activeAt(Spanned text, Class<?> type, int position) {
        // The caret takes the style in four cases: it lies inside the span; the span is empty,
        // meaning a pending style; it sits at a span's end that grows there; or it sits at a
        // growing start other than 0. With bold on 2..5 as EXCLUSIVE_INCLUSIVE, caret 5 is bold
        // and caret 2 is not.
        for (Object span : text.getSpans(position, position, type)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK;
            if (start < position && position < end || start == end
                    || end == position && (flags == Spanned.SPAN_EXCLUSIVE_INCLUSIVE || flags == Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    || start == position && position > 0 && (flags == Spanned.SPAN_INCLUSIVE_INCLUSIVE || flags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE)) {
                return true;
            }
        }
        return false;
    }

    /** Whether every character of start..end has the style. */
    private static boolean covered(Spanned text, Class<?> type, int start, int end) {
        // Each character is checked on its own, so two adjacent spans together also cover the
        // range.
        for (int i = start; i < end; i++) {
            boolean found = false;
            for (Object span : text.getSpans(i, i + 1, type)) {
                if (text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Takes the style off start..end, keeping it on the parts of its spans outside. */
    private static void removeRange(Spannable text, Class<?> type, int start, int end) {
        for (Object span : text.getSpans(start, end, type)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // Spans that only touch the range from outside are left alone. For the range 3..6, a
            // span on 0..3 is skipped, and a span on 1..8 is replaced by spans on 1..3 and 6..8.
            if (spanEnd <= start && spanStart < start || spanStart >= end && spanEnd > end) {
                continue;
            }
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            if (spanStart < start) {
                // The left part is EXCLUSIVE_EXCLUSIVE, so text typed at the start of the range
                // does not take the style. The right part keeps the original flags.
                text.setSpan(copyOf(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(copyOf(span), end, spanEnd, flags);
            }
        }
    }

    /** Splits the style's spans at the caret so that none of them takes what is typed there. */
    private static void cutAt(Spannable text, Class<?> type, int position) {
        // Both parts are EXCLUSIVE_EXCLUSIVE, so nothing typed at the caret joins either one. A
        // zero-length span sitting at the caret is removed with no replacement.
        for (Object span : text.getSpans(position, position, type)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < position) {
                text.setSpan(copyOf(span), spanStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > position) {
                text.setSpan(copyOf(span), position, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** A span of the same style and value, for the part of a split span. */
    private static Object copyOf(Object span) {
        // Setting a span object that is already attached only moves it, so each part of a split
        // needs a fresh span with the same value. Types not listed come back as the same object.
        if (span instanceof BoldSpan) {
            return new BoldSpan();
        } else if (span instanceof ItalicSpan) {
            return new ItalicSpan();
        } else if (span instanceof MyUnderlineSpan) {
            return new MyUnderlineSpan();
        } else if (span instanceof FontColorSpan) {
            return new FontColorSpan(((FontColorSpan) span).getForegroundColor());
        } else if (span instanceof FontHighlightSpan) {
            return new FontHighlightSpan(((FontHighlightSpan) span).getBackgroundColor());
        } else if (span instanceof CustomTypefaceSpan) {
            CustomTypefaceSpan face = (CustomTypefaceSpan) span;
            return new CustomTypefaceSpan(face.getFamily(), face.getTypeface());
        } else if (span instanceof FontSizeSpan) {
            return new FontSizeSpan(((FontSizeSpan) span).getSize(), true);
        }
        return span;
    }

    private void setAlignment(int alignment) {
        Editable text = mEditor.getText();
        // An alignment uses the stored selection when there is one, clamped to the current length.
        // Then the stored selection is forgotten.
        int start = mStoredStart >= 0 ? Math.min(mStoredStart, text.length()) : selectionStart();
        int end = mStoredEnd >= 0 ? Math.min(mStoredEnd, text.length()) : selectionEnd();
        mStoredStart = -1;
        mStoredEnd = -1;
        // Layout has no justified alignment: justify is kept as left
        Layout.Alignment value = alignment == 1 ? Layout.Alignment.ALIGN_CENTER
                : alignment == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        // Each paragraph touched by the range gets exactly one alignment span. Any older span over
        // it is cut back to the paragraphs outside.
        for (int[] paragraph : SelectionUtil.findParagraphsForSpanning(start, end, text)) {
            for (AlignmentSpan span : text.getSpans(paragraph[0], paragraph[1], AlignmentSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                // This is the same skip rule as removeRange: spans that only touch the paragraph's
                // edges from outside are kept.
                if (spanEnd <= paragraph[0] && spanStart < paragraph[0] || spanStart >= paragraph[1] && spanEnd > paragraph[1]) {
                    continue;
                }
                text.removeSpan(span);
                // the other paragraphs of a span keep their alignment
                if (spanStart < paragraph[0]) {
                    text.setSpan(new AlignmentSpan.Standard(span.getAlignment()), spanStart, paragraph[0], Spanned.SPAN_PARAGRAPH);
                }
                if (spanEnd > paragraph[1]) {
                    text.setSpan(new AlignmentSpan.Standard(span.getAlignment()), paragraph[1], spanEnd, Spanned.SPAN_PARAGRAPH);
                }
            }
            text.setSpan(new AlignmentSpan.Standard(value), paragraph[0], paragraph[1], Spanned.SPAN_PARAGRAPH);
        }
    }

    // ---- lists

    private static final int BULLET = 1;
    /**
     * Codes for the list kinds. listType gives 0 for any other list span.
     */
    private static final int ORDERED = 2;
    private static final int CHECK = 3;

    private static int listType(AbstractListSpan<?> list) {
        return list instanceof CheckListSpan ? CHECK : list instanceof OrderedListSpan ? ORDERED
                : list instanceof BulletListSpan ? BULLET : 0;
    }

    /** The list item that starts at this paragraph start, or null. */
    private static AbstractListSpan<?> listAt(Spanned text, int paragraphStart) {
        // Only a list span that starts exactly at this position counts, not one that runs past it
        // from an earlier paragraph.
        for (AbstractListSpan<?> list : text.getSpans(paragraphStart, paragraphStart, AbstractListSpan.class)) {
            if (text.getSpanStart(list) == paragraphStart) {
                return list;
            }
        }
        return null;
    }

    private static int paragraphEnd(CharSequence text, int paragraphStart) {
        int newline = text.toString().indexOf('\n', paragraphStart);
        // The end includes the paragraph's '\n'. In "ab\ncd", start 0 gives 3, and start 3 gives
        // 5, the length, because the last paragraph has no '\n'.
        return newline < 0 ? text.length() : newline + 1;
    }

    /** Makes the selected paragraphs items of this kind of list, or plain text when all are. */
    private void toggleList(int type) {
        Editable text = mEditor.getText();
        int[][] paragraphs = SelectionUtil.findParagraphsForSpanning(selectionStart(), selectionEnd(), text);
        // Selecting two bullet items and one plain line and pressing "bullet" makes all three
        // bullets. Pressing it again, when all three are bullets, makes them plain text.
        boolean all = true;
        for (int[] paragraph : paragraphs) {
            AbstractListSpan<?> list = listAt(text, paragraph[0]);
            all &= list != null && listType(list) == type;
        }
        // from the last paragraph back, so that the positions of the others stay
        for (int i = paragraphs.length - 1; i >= 0; i--) {
            int start = paragraphs[i][0];
            removeItem(text, start);
            if (!all) {
                addItem(text, start, type, -1);
            }
        }
        renumber(text);
    }

    private static void removeItem(Editable text, int paragraphStart) {
        AbstractListSpan<?> list = listAt(text, paragraphStart);
        if (list == null) {
            return;
        }
        text.removeSpan(list);
        if (list.getMarkSpan() != null) {
            text.removeSpan(list.getMarkSpan());
        }
        // The zero-width mark character is deleted only if it is actually there, so the
        // paragraph's own text is never cut.
        if (paragraphStart < text.length() && text.charAt(paragraphStart) == LIST_MARK) {
            text.delete(paragraphStart, paragraphStart + 1);
        }
    }

    private void addItem(Editable text, int paragraphStart, int type, int margin) {
        // The mark character goes in first. The mark span covers that one character, and the list
        // span covers the whole paragraph through its '\n'.
        text.insert(paragraphStart, String.valueOf(LIST_MARK));
        AbstractListSpan list;
        Object mark;
        if (type == CHECK) {
            Context context = requireContext();
            CheckListSpan checkList = new CheckListSpan(context.getDrawable(android.R.drawable.checkbox_off_background),
                    context.getDrawable(android.R.drawable.checkbox_on_background), false);
            CheckMarkSpan checkMark = new CheckMarkSpan(context, false);
            checkMark.setCheckListSpan(checkList);
            // Ticking a new check box then saves an undo snapshot and marks the note changed, like
            // the boxes of a loaded note.
            checkMark.setOnCheckedStateChangedListener(mCheckListener);
            checkList.setMarkSpan(checkMark);
            list = checkList;
            mark = checkMark;
        } else if (type == ORDERED) {
            OrderedListSpan ordered = new OrderedListSpan();
            OrderedMarkSpan orderedMark = new OrderedMarkSpan(1);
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
        list.setMargin(margin);
        text.setSpan(mark, paragraphStart, paragraphStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(list, paragraphStart, paragraphEnd(text, paragraphStart), Spanned.SPAN_PARAGRAPH);
    }

    /**
     * A new line typed in a list item starts the next item of the list; in an empty item it ends
     * the list there instead.
     */
    private void continueList(Editable text, int newLine) {
        int paragraphStart = text.toString().lastIndexOf('\n', newLine - 1) + 1;
        AbstractListSpan<?> list = listAt(text, paragraphStart);
        if (list == null) {
            return;
        }
        // The new line came right after the mark, so the item was empty. The new line is dropped
        // and the item becomes a plain line, which ends the list.
        if (newLine == paragraphStart + 1 && text.charAt(paragraphStart) == LIST_MARK) {
            text.delete(newLine, newLine + 1);
            removeItem(text, paragraphStart);
        } else {
            int type = listType(list);
            int margin = list.getCustomMargin();
            // The item is cut back to end at its new line. The next paragraph becomes an item of
            // the same kind and margin, and the caret lands after the new mark character (newLine
            // + 2).
            text.setSpan(list, paragraphStart, newLine + 1, Spanned.SPAN_PARAGRAPH);
            addItem(text, newLine + 1, type, margin);
            mEditor.setSelection(newLine + 2);
        }
        renumber(text);
    }

    /**
     * Drops the list spans whose mark was deleted, lets each list item cover one paragraph, and
     * numbers each run of ordered items from 1.
     */
    private void normalizeLists(Editable text) {
        for (AbstractListSpan<?> list : spans(text, AbstractListSpan.class)) {
            Object mark = list.getMarkSpan();
            int start = text.getSpanStart(list);
            // A list span is dropped when its mark is gone, sits somewhere other than the item's
            // start, or the first character is no longer the mark, for example after a backspace
            // deleted it. Its mark is removed too if it is still attached elsewhere.
            if (mark == null || text.getSpanStart(mark) != start || text.charAt(start) != LIST_MARK) {
                text.removeSpan(list);
                if (mark != null && text.getSpanStart(mark) >= 0 && text.getSpanStart(mark) != start) {
                    text.removeSpan(mark);
                }
                continue;
            }
            int end = paragraphEnd(text, start);
            // Stretches or trims the span to exactly one paragraph, for example after lines were
            // joined or split.
            if (text.getSpanEnd(list) != end) {
                text.setSpan(list, start, end, Spanned.SPAN_PARAGRAPH);
            }
            if (mark instanceof CheckMarkSpan) {
                ((CheckMarkSpan) mark).setOnCheckedStateChangedListener(mCheckListener);
            }
        }
        renumber(text);
    }

    private static void renumber(Editable text) {
        // Counts consecutive ordered items, and any other paragraph resets the count. The
        // paragraphs ordered, ordered, plain, ordered are numbered 1, 2, 1.
        int number = 0;
        int start = 0;
        // The loop uses <= so that an empty last paragraph after a trailing '\n' is visited too.
        while (start <= text.length()) {
            AbstractListSpan<?> list = listAt(text, start);
            if (list instanceof OrderedListSpan && list.getMarkSpan() != null) {
                number++;
                OrderedMarkSpan mark = (OrderedMarkSpan) list.getMarkSpan();
                if (mark.getGroupNumber() != number) {
                    mark.setGroupNumber(number);
                    // The mark is set again so that its paragraph is laid out with the new number.
                    text.setSpan(mark, text.getSpanStart(mark), text.getSpanEnd(mark), text.getSpanFlags(mark));
                }
            } else {
                number = 0;
            }
            int newline = text.toString().indexOf('\n', start);
            if (newline < 0) {
                break;
            }
            start = newline + 1;
        }
    }

    private void indent(int direction) {
        Editable text = mEditor.getText();
        // Only list items indent. Each margin moves by one step in the given direction, capped by
        // the maximum, and the span is set again so the new margin is laid out.
        int step = (int) DeviceDataUtil.calculateDpiToPx(requireContext(), INDENT_DP);
        int max = (int) DeviceDataUtil.calculateDpiToPx(requireContext(), MAX_INDENT_DP);
        for (int[] paragraph : SelectionUtil.findParagraphsForSpanning(selectionStart(), selectionEnd(), text)) {
            AbstractListSpan<?> list = listAt(text, paragraph[0]);
            if (list != null) {
                list.changeMargin(direction * step, max);
                text.setSpan(list, text.getSpanStart(list), text.getSpanEnd(list), text.getSpanFlags(list));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] spans(Spanned text, Class<T> type) {
        // Every span of the type over the whole text.
        return text.getSpans(0, text.length(), type);
    }

    // ---- find in note

    /**
     * Selects the next (or previous) place of the word after (before) the selection, going round
     * the note; nothing changes when the note does not hold it.
     */
    private void search(String word, boolean down) {
        if (word == null || word.isEmpty()) {
            return;
        }
        // Both strings are lower-cased with the default locale, so the search ignores case.
        String text = mEditor.getText().toString().toLowerCase(Locale.getDefault());
        String target = word.toLowerCase(Locale.getDefault());
        int found;
        if (down) {
            // Searching down starts at the selection end, so the current match is skipped. In "ab
            // ab" with 0..2 selected, it finds 3, and from 3..5 it wraps back to 0.
            found = text.indexOf(target, selectionEnd());
            if (found < 0) {
                found = text.indexOf(target);
            }
        } else {
            // Searching up starts one before the selection start, so a match that begins there is
            // skipped. At position 0 it wraps straight to the last match.
            found = selectionStart() > 0 ? text.lastIndexOf(target, selectionStart() - 1) : -1;
            if (found < 0) {
                found = text.lastIndexOf(target);
            }
        }
        if (found >= 0) {
            mEditor.setSelection(found, found + target.length());
        }
    }

    /** Carries out the style commands and the editor's own commands. */
    private class CommandReceiver extends BaseReceiver {
        @Override
        protected IntentFilter onCreateIntentFilter() {
            // The filter takes every style action and every editor action.
            FPIntentFilter filter = new FPIntentFilter();
            for (ActionStyle action : ActionStyle.values()) {
                FPIntentFilter.addAction(filter, ActionStyle.getActionString(action));
            }
            for (ActionEditor action : ActionEditor.values()) {
                FPIntentFilter.addAction(filter, ActionEditor.getActionString(action));
            }
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Commands are ignored unless LockSmithWrapper.hasValidKey() holds and the view has
            // been created.
            if (!LockSmithWrapper.hasValidKey() || mEditor == null) {
                return;
            }
            LockSmithWrapper.invokeApplicationOnCreate();
            String action = FPIntent.getAction(intent);
            // Editor commands are matched first and style commands second. Each matched command
            // stops the search.
            for (ActionEditor command : ActionEditor.values()) {
                if (ActionEditor.getActionString(command).equals(action)) {
                    onEditorCommand(command, intent);
                    return;
                }
            }
            for (ActionStyle style : ActionStyle.values()) {
                if (ActionStyle.getActionString(style).equals(action)) {
                    onStyleCommand(style, intent);
                    return;
                }
            }
        }
    }

    private void onEditorCommand(ActionEditor command, Intent intent) {
        switch (command) {
            case ACTION_STORE_SELECTION:
                mStoredStart = selectionStart();
                mStoredEnd = selectionEnd();
                break;
            case ACTION_SEARCH_UP:
            case ACTION_SEARCH_DOWN:
                // The word is read from the extra named after the command itself, for example
                // "ACTION_SEARCH_DOWN".
                search(intent.getStringExtra(String.valueOf(command)), command == ActionEditor.ACTION_SEARCH_DOWN);
                break;
            case ACTION_SEARCH_APPLY:
                // Switches the app into the searching state and puts the focus in the body.
                StateChangeReceiver.setStateSearching(requireContext(), true);
                mEditor.requestFocus();
                break;
        }
    }

    private void onStyleCommand(final ActionStyle style, final Intent intent) {
        // Each style's value travels under its own ExtraStyle key.
        final String key = ExtraStyle.getExtraKey(style);
        // Font size steps bypass edit(), because the size effect saves its own undo snapshot
        // through the listener set in onCreate.
        if (style == ActionStyle.ACTION_INCREASE_FONT_SIZE || style == ActionStyle.ACTION_DECREASE_FONT_SIZE) {
            if (mReadOnly) {
                return;
            }
            // a long press repeats the step: only its first one is kept for undo
            mSizeEffect.setIsNeedSaveState(!intent.getBooleanExtra(key, false));
            mTyping = false;
            mInternalEdit = true;
            try {
                mSizeEffect.applyToSelection(mEditor, style == ActionStyle.ACTION_INCREASE_FONT_SIZE ? 1 : -1);
            } finally {
                mInternalEdit = false;
            }
            mChanged = true;
            reportStyles();
            return;
        }
        edit(new Runnable() {
            @Override
            public void run() {
                switch (style) {
                    case ACTION_TOGGLE_BOLD:
                        toggle(BoldSpan.class, new SpanFactory() {
                            @Override
                            public Object create() {
                                return new BoldSpan();
                            }
                        });
                        break;
                    case ACTION_TOGGLE_ITALIC:
                        toggle(ItalicSpan.class, new SpanFactory() {
                            @Override
                            public Object create() {
                                return new ItalicSpan();
                            }
                        });
                        break;
                    case ACTION_TOGGLE_UNDERLINED:
                        toggle(MyUnderlineSpan.class, new SpanFactory() {
                            @Override
                            public Object create() {
                                return new MyUnderlineSpan();
                            }
                        });
                        break;
                    case ACTION_SET_FONT_COLOR:
                        // Black when the broadcast carries no colour.
                        setValue(FontColorSpan.class, new FontColorSpan(intent.getIntExtra(key, Color.BLACK)));
                        break;
                    case ACTION_SET_HIGHLIGHT_COLOR:
                        int highlight = intent.getIntExtra(key, Color.TRANSPARENT);
                        // a transparent highlight is none
                        setValue(FontHighlightSpan.class, Color.alpha(highlight) == 0 ? null : new FontHighlightSpan(highlight));
                        break;
                    case ACTION_SET_FONT_FACE:
                        String family = intent.getStringExtra(key);
                        // A missing family clears the face.
                        setValue(CustomTypefaceSpan.class, family == null ? null
                                : new CustomTypefaceSpan(family, Typeface.create(family, Typeface.NORMAL)));
                        break;
                    case ACTION_SET_FONT_SIZE:
                        // Without a value, the size falls back to the editor's default font size.
                        setValue(FontSizeSpan.class, new FontSizeSpan(intent.getIntExtra(key,
                                (int) getResources().getDimension(R.dimen.editor_default_font_size)), true));
                        break;
                    case ACTION_SET_ALIGNMENT:
                        // Without a value, the alignment is 0, which is normal alignment.
                        setAlignment(intent.getIntExtra(key, 0));
                        break;
                    case ACTION_LIST_BULLET:
                        toggleList(BULLET);
                        break;
                    case ACTION_LIST_ORDERED:
                        toggleList(ORDERED);
                        break;
                    case ACTION_LIST_CHECKBOXES:
                        toggleList(CHECK);
                        break;
                    case ACTION_INDENT_INCREASE:
                        // Plus one step of margin for each list item in the selection; indent(-1)
                        // removes one.
                        indent(1);
                        break;
                    case ACTION_INDENT_DECREASE:
                        indent(-1);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
