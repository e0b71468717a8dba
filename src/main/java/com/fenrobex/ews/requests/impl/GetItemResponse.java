/*
 * Binds a SOAP GetItem reply and presents the single item it carries as a flagged email and server
 * item for the sync layer. The response message can hold the item under any of eleven element
 * names, such as Item, Message, Task, Contact, the meeting variants, PostItem, CalendarItem and
 * DistributionList. getItem picks one of them, and every accessor reads from it. Most getters
 * return null, false or an empty string when the body, message or item is absent, while the
 * flagged-email dates are parsed from extended properties with the EWS date adapter. A few
 * interface members return fixed values.
 */
package com.fenrobex.ews.requests.impl;

import android.text.TextUtils;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.impl.adapters.EWSDateTimeTypeAdapter;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.fenrobex.ews.requests.impl.support.ExtendedPropertyResp;
import com.fenrobex.ews.requests.impl.support.PropertyId;
import com.fenrobex.ews.requests.impl.types.Attachment;
import com.fenrobex.ews.requests.impl.types.EffectiveRights;
import com.fenrobex.ews.requests.impl.types.Item;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.Importance;
import com.lormevio.notate.model.TaskStatus;
import com.lormevio.notate.model.inline.EwsSpecificId;
import com.lormevio.notate.service.ews.IEwsId;
import com.lormevio.notate.service.ews.IExchangeFlaggedEmail;
import com.lormevio.notate.service.sync.i.IServerItem;

import java.util.Date;
import java.util.List;

public class GetItemResponse implements IExchangeFlaggedEmail, IEwsId, IServerItem<EWSId> {

    /**
     * Never null: a missing item, body or body text all give an empty string, whereas getBodyType
     * gives null in those cases.
     */
    @Override
    public String getBody() {
        Item item = getItem();
        if (item != null && item.body != null && item.body.bodyText != null) {
            return item.body.bodyText;
        }
        return "";
    }

    public String getBodyType() {
        Item item = getItem();
        return item != null && item.body != null ? item.body.bodyType : null;
    }

    public String getStatus() {
        Item item = getItem();
        return item != null ? item.status : null;
    }

    public Recurrence getRecurrency() {
        Item item = getItem();
        return item != null ? item.recurrence : null;
    }

    /**
     * These task dates are bound directly from item elements, separate from the flagged-email
     * dates, which come from extended properties.
     */
    public Date getDueDate() {
        Item item = getItem();
        return item != null ? item.dueDate : null;
    }

    public Date getStartDate() {
        Item item = getItem();
        return item != null ? item.startDate : null;
    }

    /**
     * Looks up the extended property whose id is String.valueOf of PropertyId.TaskStartDate's
     * value and parses it with EWSDateTimeTypeAdapter. An empty or missing property, or any parse
     * exception, gives null. The due date and complete date methods below follow the same steps
     * with their own property ids.
     */
    @Override
    public Date getFlaggedEmailStartDate() {
        Item item = getItem();
        if (item != null) {
            String propertyStr = ExtendedPropertyResp.getPropertyById(item.extPropList, String.valueOf(PropertyId.TaskStartDate.getValue()));
            if (!TextUtils.isEmpty(propertyStr))
                try {
                    // A new adapter is made on each call, and any exception it throws is caught
                    // and turned into null, so a malformed date never escapes this getter.
                    return new EWSDateTimeTypeAdapter().unmarshal(propertyStr);
                } catch (Exception e) {
                    return null;
                }
        }

        return null;
    }

    @Override
    public Date getFlaggedEmailDueDate() {
        Item item = getItem();
        if (item != null) {
            String propertyStr = ExtendedPropertyResp.getPropertyById(item.extPropList, String.valueOf(PropertyId.TaskDueDate.getValue()));
            if (!TextUtils.isEmpty(propertyStr))
                try {
                    return new EWSDateTimeTypeAdapter().unmarshal(propertyStr);
                } catch (Exception e) {
                    return null;
                }
        }
        return null;
    }

    @Override
    public Date getFlaggedEmailCompleteDate() {
        Item item = getItem();
        if (item != null) {
            String propertyStr = ExtendedPropertyResp.getPropertyById(item.extPropList, String.valueOf(PropertyId.TaskCompleteDate.getValue()));
            if (!TextUtils.isEmpty(propertyStr))
                try {
                    return new EWSDateTimeTypeAdapter().unmarshal(propertyStr);
                } catch (Exception e) {
                    return null;
                }
        }
        return null;
    }

    public Date getCompleteDate() {
        Item item = getItem();
        return item != null ? item.completeDate : null;
    }

    /**
     * The null check keeps an absent reminder flag from being unboxed, so a missing ReminderIsSet
     * element reads as false.
     */
    public boolean isReminderSet() {
        Item item = getItem();
        return item != null && item.reminderIsSet != null ? item.reminderIsSet : false;
    }

    @Override
    public Date getReminderDueDate() {
        Item item = getItem();
        return item != null ? item.reminderDueDate : null;
    }

    @Override
    public String getSubject() {
        Item item = getItem();
        return item != null ? item.subject : null;
    }

    /**
     * With no item, the value still goes through Importance.fromString with null, so both cases
     * get the same mapping for a missing value.
     */
    @Override
    public Importance getImportance() {
        Item item = getItem();
        return item != null ? Importance.fromString(item.importance) : Importance.fromString(null);
    }

    /**
     * Completion depends only on the extended property with tag 0x1090 being exactly "1". Any
     * other value, a missing property or a missing item all give NotStarted. The bound status
     * field is not read here.
     */
    @Override
    public TaskStatus getTaskStatus() {
        Item item = getItem();
        if (item != null)
            if ("1".equals(ExtendedPropertyResp.getPropertyByTag(item.extPropList, "0x1090")))
                return TaskStatus.Completed;
            else
                return TaskStatus.NotStarted;
        return TaskStatus.NotStarted;
    }

    public Date getDataSent() {
        Item item = getItem();
        return item != null ? item.dateTimeSent : null;
    }

    @Override
    public Date getDataCreate() {
        Item item = getItem();
        return item != null ? item.dateTimeCreated : null;
    }

    @Override
    public EWSId getId() {
        Item item = getItem();
        return item != null ? item.itemID : null;
    }

    /**
     * Attachments, rights and extended properties are returned as the bound objects, or null when
     * there is no item.
     */
    public List<Attachment> getAttachments() {
        Item item = getItem();
        return item != null ? item.attachments : null;
    }

    public EffectiveRights getRights() {
        Item item = getItem();
        return item != null ? item.effectiveRights : null;
    }

    public List<ExtendedPropertyResp> getExtPropList() {
        Item item = getItem();
        return item != null ? item.extPropList : null;
    }

    public boolean hasAttachments() {
        Item item = getItem();
        return item != null ? item.hasAttachments : false;
    }

    /**
     * Returns the raw ResponseClass attribute, or null when the body or response message is
     * missing. getResponseCode works the same way for the ResponseCode element.
     */
    public String getResponseClass() {
        if (body != null &&
                body.response != null) {
            return body.response.responseClass;
        }
        return null;
    }

    public String getResponseCode() {
        if (body != null &&
                body.response != null) {
            return body.response.responseCode;
        }
        return null;
    }

    /**
     * Checks the typed slots in a fixed order and returns the first one that is non-null. If more
     * than one were bound, Item would win over Message, Message over Task, and so on down to
     * DistributionList. Returns null when the body, the response or every slot is absent, and each
     * null-safe getter relies on that null to fall back to its default.
     */
    private Item getItem() {
        if (body != null &&
                body.response != null) {
            if (body.response.item != null) {
                return body.response.item;
            }
            if (body.response.message != null) {
                return body.response.message;
            }
            if (body.response.task != null) {
                return body.response.task;
            }
            if (body.response.contact != null) {
                return body.response.contact;
            }
            if (body.response.meetingMessage != null) {
                return body.response.meetingMessage;
            }
            if (body.response.meetingRequest != null) {
                return body.response.meetingRequest;
            }
            if (body.response.meetingResponse != null) {
                return body.response.meetingResponse;
            }
            if (body.response.meetingCancellation != null) {
                return body.response.meetingCancellation;
            }
            if (body.response.postItem != null) {
                return body.response.postItem;
            }
            if (body.response.calendarItem != null) {
                return body.response.calendarItem;
            }
            if (body.response.distributionList != null) {
                return body.response.distributionList;
            }
        }
        return null;
    }

    /**
     * Null when the reply had no SOAP Body with a GetItemResponse, and every accessor checks it
     * before going deeper.
     */
    @XmlElementWrapper(name = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    @XmlElement(name = "GetItemResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
    private Body body;

    public static class Body {

        @XmlElementWrapper(name = "ResponseMessages", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "GetItemResponseMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public FolderResponse response;
    }

    public static class FolderResponse {

        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String responseCode;

        /**
         * All eleven fields share the Items wrapper and differ only by child element name. Each
         * holds a single Item, and getItem reads whichever one was filled.
         */
        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "Item", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item item;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "Message", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item message;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "Task", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item task;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "Contact", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item contact;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "MeetingMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item meetingMessage;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "MeetingRequest", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item meetingRequest;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "MeetingResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item meetingResponse;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "MeetingCancellation", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item meetingCancellation;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "PostItem", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item postItem;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "CalendarItem", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item calendarItem;

        @XmlElementWrapper(name = "Items", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "DistributionList", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Item distributionList;
    }

    /**
     * These interface members carry no data from the reply: the folder class is null, the
     * coordinates are 0 and favorite is false.
     */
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

    /**
     * Calls getItem without a null check and reads its itemID directly, so it needs a reply that
     * holds an item with an ItemId. Otherwise it throws NullPointerException.
     */
    @Override
    public String getChangeKey() {
        return getItem().itemID.f2_changeKey;
    }

    /**
     * Gives an empty string instead of null when there is no subject, so the title is never null.
     */
    @Override
    public String getTitle() {
        String str = getSubject();
        return str == null ? "" : str;
    }

    /**
     * Calls getId twice and dereferences the result, so it has the same precondition as
     * getChangeKey. It passes on the id and change key from the f1_id and f2_changeKey fields.
     */
    @Override
    public EwsSpecificId getEwsSpecificId() {
        return EwsSpecificId.Companion.create(getId().f1_id, getId().f2_changeKey);
    }
}
