/*
 * Tests the XML binding library on EWS SOAP payloads in both directions. parse puts a body
 * fragment inside an envelope that declares the s, m and t prefixes and unmarshals it with the XML
 * adapter parser. The first test reads a FindFolder response. The others compose requests through
 * RequestPreparatory and the XML composer, then check the resulting text or a namespace-aware DOM
 * built from it.
 */
package com.fenrobex.android.jaxb.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrobex.android.jaxb.library.composer.ComposerImpl;
import com.fenrobex.android.jaxb.library.composer.providers.ProviderTypes;
import com.fenrobex.android.jaxb.library.parser.ParserImpl;
import com.fenrobex.android.jaxb.library.parser.UnMarshalerTypes;
import com.fenrobex.ews.requests.RequestPreparatory;
import com.fenrobex.ews.requests.impl.FindFolderResponse;
import com.fenrobex.ews.requests.impl.Requests;
import com.fenrobex.ews.requests.impl.ResolveNames;
import com.lormevio.notate.model.FolderClass;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class XmlBindingTest {

    /**
     * The %s slot takes the body fragment. Declaring m and t here lets test bodies use those
     * prefixes without declaring them again.
     */
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
            + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"><s:Body>%s</s:Body></s:Envelope>";

    private static <T> T parse(String body, Class<T> clazz) throws Exception {
        String xml = String.format(ENVELOPE, body);
        return new ParserImpl(UnMarshalerTypes.XMLAdapter).parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), clazz);
    }

    @Test
    public void sharedWrapperSplitsChildrenByNameAndMatchesNamespaceNotPrefix() throws Exception {
        // The Folders container is written with prefix x, bound to the same types namespace as t.
        // A Folder in the messages namespace is mixed in, so a match must depend on the namespace
        // URI and not on the prefix.
        FindFolderResponse response = parse("<m:FindFolderResponse><m:ResponseMessages>"
                + "<m:FindFolderResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
                + "<m:RootFolder TotalItemsInView=\"3\"><x:Folders xmlns:x=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
                + "<t:Folder><t:FolderId Id=\"A\" ChangeKey=\"1\"/><t:DisplayName>Work</t:DisplayName>"
                + "<t:ExtendedProperty><t:ExtendedFieldURI PropertyName=\"folder:customOrder\"/><t:Value>2</t:Value></t:ExtendedProperty></t:Folder>"
                + "<t:TasksFolder><t:FolderId Id=\"B\" ChangeKey=\"2\"/></t:TasksFolder>"
                + "<m:Folder><m:FolderId Id=\"wrong namespace\"/></m:Folder>"
                + "<t:Folder><t:FolderId Id=\"C\" ChangeKey=\"3\"/><t:TotalCount>7</t:TotalCount></t:Folder>"
                + "</x:Folders></m:RootFolder></m:FindFolderResponseMessage></m:ResponseMessages></m:FindFolderResponse>",
                FindFolderResponse.class);

        assertEquals("Success", response.getResponseClass());
        // StickyNote folders come from the two t:Folder elements, A and C, in document order. The
        // m:Folder and the t:TasksFolder are left out, which gives size 2.
        List<FindFolderResponse.Folder> notes = response.getFolderList(FolderClass.StickyNote);
        assertEquals(2, notes.size());
        assertEquals("A", notes.get(0).getEwsId());
        assertEquals("Work", notes.get(0).getName());
        // The Value 2 inside A's ExtendedProperty for folder:customOrder is read back as the
        // folder's order.
        assertEquals("2", notes.get(0).getOrder());
        assertEquals("C", notes.get(1).getEwsId());
        // C has TotalCount 7 but no DisplayName element, so its display name stays null.
        assertEquals(7, notes.get(1).getTotalCount());
        assertNull(notes.get(1).getDisplayName());
        // The t:TasksFolder child is listed under FolderClass.Task instead.
        assertEquals("B", response.getFolderList(FolderClass.Task).get(0).getEwsId());
    }

    @Test
    public void composerEscapesTextAndGroupsFieldsOfOneWrapper() throws Exception {
        Requests.ItemFields fields = new Requests.ItemFields();
        // The subject contains <, & and double quotes so that escaping in element text can be
        // checked.
        fields.f02_subject = "a < b & \"c\"";
        // Setting Subject to these fields and Body to null should give one SetItemField and one
        // DeleteItemField.
        String xml = new ComposerImpl(ProviderTypes.XMLProvider).compose(new RequestPreparatory().prepare(
                new Requests.UpdateItem(new com.fenrobex.ews.requests.impl.support.EWSId("I", "K"), false)
                        .set("item:Subject", fields).set("item:Body", null)));

        // In text content, < and & must be escaped, while the double quote stays literal, as the
        // expected string shows.
        assertTrue(xml, xml.contains("<t:Subject>a &lt; b &amp; \"c\"</t:Subject>"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // <t:Updates> tags. Exactly 1 means both changes share one wrapper.
        assertEquals(xml, 1, xml.split("<t:Updates>", -1).length - 1);
        // Inside that single Updates element, the set must come before the delete.
        assertTrue(xml, xml.matches(".*<t:Updates><t:SetItemField>.*</t:SetItemField><t:DeleteItemField>"
                + "<t:FieldURI FieldURI=\"item:Body\"/></t:DeleteItemField></t:Updates>.*"));
    }

    @Test
    public void elementWithoutNamespaceTakesTheLiteralDefaultNamespace() throws Exception {
        String xml = new ComposerImpl(ProviderTypes.XMLProvider).compose(new RequestPreparatory().prepare(new ResolveNames("ann")));
        // newDefaultNSInstance gives a namespace-aware builder, so getNamespaceURI below reports
        // the resolved URI and not null.
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The wildcard namespace finds UnresolvedEntry with whatever prefix or default namespace
        // it was written under.
        org.w3c.dom.Element entry = (org.w3c.dom.Element) doc.getElementsByTagNameNS("*", "UnresolvedEntry").item(0);

        // An element with no namespace of its own must end up in the messages namespace, the
        // default the composer declares.
        assertEquals("http://schemas.microsoft.com/exchange/services/2006/messages", entry.getNamespaceURI());
        assertEquals("ann", entry.getTextContent());
    }
}
