/*
 * Reads the reply to a folder-items sync request and hands its created, updated and deleted
 * entries on as server items. The private body is filled from the SOAP Body through the annotated
 * fields. Each public getter walks from body to response and falls back to null, or false for the
 * flag, when either is missing. Created and updated entries share the SyncCreate type, which picks
 * one of its item wrappers to supply the id, while deleted entries carry their id directly.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.service.ews.IEwsId;
import com.lormevio.notate.service.sync.i.IServerItem;

import java.util.Date;
import java.util.List;

public class SyncFolderItemsResponse {

    @XmlElement(name = "SyncFolderItemsResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
    @XmlElementWrapper(name = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    private Body body;

    /**
     * Отдает список добавленых с последней синхронизации элементов
     *
     * @return список элементов
     */
    public List<SyncCreate> getCreateList() {
        // Returns null, not an empty list, when the body or message is missing, so callers must
        // check before iterating.
        if (body == null || body.response == null)
            return null;
        return body.response.syncCreateList;
    }

    /**
     * Отдает список удаленых с последней синхронизации элементов
     *
     * @return список элементов
     */
    public List<SyncDelete> getDeleteList() {
        if (body == null || body.response == null)
            return null;
        return body.response.syncDeleteList;
    }

    /**
     * Отдает список измененых с последней синхронизации элементов
     *
     * @return список элементов
     */
    public List<SyncCreate> getUpdateList() {
        // Update elements are parsed into SyncCreate, so changed items expose ids and change keys
        // the same way created ones do.
        if (body == null || body.response == null)
            return null;
        return body.response.syncUpdateList;
    }

    /**
     * Отдает состояние синхронизации
     *
     * @return SyncState
     */
    public String getSyncState() {
        if (body == null || body.response == null)
            return null;
        return body.response.syncState;
    }

    /**
     * Returns false when the reply is missing, the same value an unset primitive flag holds, so
     * the two cases cannot be told apart here.
     */
    public boolean isIncludeLastItemInRange() {
        if (body == null || body.response == null)
            return false;
        return body.response.includeLastItemInRange;
    }

    /**
     * Успешный ли ответ или нет
     */
    public String getResponseClass() {
        if (body == null || body.response == null)
            return null;
        return body.response.responseClass;
    }

    /**
     * Returns the raw ResponseCode text, or null when there is no message; nothing here compares
     * it with responseClass.
     */
    public String getResponseCode() {
        if (body == null || body.response == null)
            return null;
        return body.response.responseCode;
    }

    public static class Body {
        @XmlElement(name = "SyncFolderItemsResponseMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElementWrapper(name = "ResponseMessages", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public SyncFolderItems response;
    }

    public static class SyncFolderItems {
        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String responseCode;

        @XmlElement(name = "SyncState", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String syncState;

        @XmlElement(name = "IncludesLastItemInRange", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public boolean includeLastItemInRange;

        /**
         * The three change lists declare the same Changes wrapper and are told apart only by the
         * child element name: Create, Delete or Update.
         */
        @XmlElement(name = "Create", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElementWrapper(name = "Changes", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public List<SyncCreate> syncCreateList;

        @XmlElement(name = "Delete", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElementWrapper(name = "Changes", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public List<SyncDelete> syncDeleteList;

        @XmlElement(name = "Update", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElementWrapper(name = "Changes", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public List<SyncCreate> syncUpdateList;
    }

    /**
     * Maps only the ItemId of a synced element; no other child of the item is read.
     */
    public static class ItemWrapper {
        @XmlElement(name = "ItemId", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private EWSId itemId;
    }

    /**
     * A created or updated entry whose element may be an Item, a Task or a Message; the wrapper
     * for each element that appeared is set, and the others stay null.
     */
    public static class SyncCreate implements IEwsId, IServerItem<EWSId> {
        @XmlElement(name = "Item", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private ItemWrapper itemWrapper;

        @XmlElement(name = "Task", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private ItemWrapper taskWrapper;

        @XmlElement(name = "Message", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private ItemWrapper messageWrapper;

        /**
         * Picks the wrapper in the order Message, Item, Task and throws IllegalStateException when
         * none is set. As a result getItemId, getId and getChangeKey all fail the same way on an
         * empty entry.
         */
        private ItemWrapper getItem() {
            if (messageWrapper != null)
                return messageWrapper;
            if (itemWrapper != null)
                return itemWrapper;
            if (taskWrapper != null)
                return taskWrapper;
            else throw new IllegalStateException("Item isnt recived from server");
        }

        public EWSId getItemId() {
            return getItem().itemId;
        }

        /**
         * Checks Item before Task and has no branch for Message, so a Message-only entry reports
         * null. This order differs from getItem: an entry with both Message and Item takes its id
         * from the Message yet reports StickyNote.
         */
        @Override
        public FolderClass getFolderClass() {
            if (itemWrapper != null)
                return FolderClass.StickyNote;
            else if (taskWrapper != null)
                return FolderClass.Task;
            else
                return null;
        }

        @Override
        public String getChangeKey() {
            return getItem().itemId.f2_changeKey;
        }

        @Override
        public EWSId getId() {
            return getItem().itemId;
        }

        /**
         * The entry holds only an id, so body, subject, creation date, location and the favourite
         * flag return null, zero or false.
         */
        @Override
        public String getBody() {
            return null;
        }

        @Override
        public String getSubject() {
            return null;
        }

        @Override
        public Date getDataCreate() {
            return null;
        }

        @Override
        public double getLat() {
            return 0;
        }

        @Override
        public double getLon() {
            return 0;
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    }

    /**
     * A deleted entry: its ItemId sits directly under Delete, so no wrapper choice is needed, and
     * it reports no folder class.
     */
    public static class SyncDelete implements IEwsId, IServerItem<EWSId> {
        @XmlElement(name = "ItemId", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private EWSId itemId;

        public EWSId getItemId() {
            return itemId;
        }

        /**
         * Reads the change key from the same id that getId returns; throws NullPointerException if
         * the reply had no ItemId.
         */
        @Override
        public String getChangeKey() {
            return itemId.f2_changeKey;
        }

        @Override
        public EWSId getId() {
            return getItemId();
        }

        @Override
        public String getBody() {
            return null;
        }

        @Override
        public String getSubject() {
            return null;
        }

        @Override
        public Date getDataCreate() {
            return null;
        }

        @Override
        public FolderClass getFolderClass() {
            return null;
        }

        @Override
        public double getLat() {
            return 0;
        }

        @Override
        public double getLon() {
            return 0;
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    }
}
