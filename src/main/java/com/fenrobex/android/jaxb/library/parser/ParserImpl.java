/*
 * parse builds a namespace-aware DOM and reads its document element into the given class. read
 * makes a scalar from an element's text. Otherwise it creates the object through its no-argument
 * constructor and fills each bound field from an attribute, the element's text or its child
 * elements. readElementField finds the children through children and calls read for each match, so
 * nested classes are read depth-first.
 */
package com.fenrobex.android.jaxb.library.parser;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.android.jaxb.library.Annotations.XmlValue;
import com.fenrobex.android.jaxb.library.Binding;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XML into annotated classes by namespace URI and local name, never by prefix. The root
 * class maps the document element, whatever its name; unknown elements are skipped. A List field
 * collects every match in document order, any other field takes the first; the name "*" matches
 * any element of the namespace. Absent elements leave the field untouched.
 */
public class ParserImpl implements Parser {

    private final UnMarshalerTypes type;

    public ParserImpl(UnMarshalerTypes type) {
        this.type = type;
    }

    @Override
    public <T> T parse(InputStream in, Class<T> clazz) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the DOM gives no local names or namespace URIs, and no child
        // would match.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        return clazz.cast(read(root, clazz));
    }

    private Object read(Element element, Class<?> clazz) throws Exception {
        if (Binding.isScalar(clazz)) {
            // A scalar class, whether the root or a nested item, is converted from the element's
            // whole text.
            return Binding.convert(element.getTextContent(), clazz);
        }
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        // Lets a private no-argument constructor be used; a class without one fails here.
        constructor.setAccessible(true);
        Object obj = constructor.newInstance();
        for (Field f : Binding.fields(clazz)) {
            XmlAttribute attr = f.getAnnotation(XmlAttribute.class);
            XmlElement el = f.getAnnotation(XmlElement.class);
            if (attr != null) {
                // The attribute is looked up by its name as written; a missing attribute leaves
                // the field as constructed.
                Attr node = element.getAttributeNode(attr.name());
                if (node != null) {
                    f.set(obj, Binding.convert(node.getValue(), f.getType()));
                }
            } else if (f.isAnnotationPresent(XmlValue.class)) {
                // getTextContent joins the text of all descendants, not only the element's own
                // text nodes.
                f.set(obj, Binding.convert(element.getTextContent(), f.getType()));
            } else if (el != null) {
                readElementField(element, obj, f, el);
            }
        }
        return obj;
    }

    private void readElementField(Element element, Object obj, Field f, XmlElement el) throws Exception {
        XmlElementWrapper w = f.getAnnotation(XmlElementWrapper.class);
        List<Element> scopes = w == null ? Collections.singletonList(element)
                : children(element, w.namespace(), w.name());
        List<Element> matches = new ArrayList<>();
        for (Element scope : scopes) {
            matches.addAll(children(scope, el.namespace(), el.name()));
        }
        if (List.class.isAssignableFrom(f.getType())) {
            // Without a wrapper, the scope list holds the element itself, so the list field is
            // always set, and is empty if nothing matched. With a wrapper, a missing wrapper
            // leaves the field untouched, while an empty wrapper element gives an empty list.
            if (matches.isEmpty() && scopes.isEmpty()) {
                return;
            }
            // The field must be declared with a class argument, such as List<Item>, so that the
            // item type can be read.
            Class<?> itemType = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Element m : matches) {
                list.add(read(m, itemType));
            }
            f.set(obj, list);
        } else if (!matches.isEmpty()) {
            f.set(obj, read(matches.get(0), f.getType()));
        }
    }

    private static List<Element> children(Element parent, String ns, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children are tested, and an empty namespace accepts an element from any
            // namespace or none.
            if (n.getNodeType() == Node.ELEMENT_NODE && ("*".equals(name) || name.equals(n.getLocalName()))
                    && (ns.isEmpty() || ns.equals(n.getNamespaceURI()))) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
