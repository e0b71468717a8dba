package com.sytevel.richtexteditor.converter.parser.attachment;

import com.sytevel.richtexteditor.converter.parser.AbstractParser;

/**
 * Tells the parser what a link to "cid:&lt;id&gt;" stands for when the body itself does not say
 * (a body that came back from the server): whether it is one of the note's attachments, and
 * which parser reads it.
 */
public interface IAttachmentRepair {
    boolean haveAttachment(String cid);

    AbstractParser getParser(String cid);
}
