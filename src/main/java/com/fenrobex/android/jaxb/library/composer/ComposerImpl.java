/*
 * compose writes the XML declaration and then only the root's element fields, so the root object
 * itself gets no tag. writeChildren walks the bound fields in Binding order and opens, shares and
 * closes wrapper elements. writeElement writes one element with its attributes, text and nested
 * children, recursing back into writeChildren. A scope map from namespace URI to prefix is copied
 * at each element, so a prefix declared on an element holds for its descendants but not for its
 * siblings.
 */
package com.fenrobex.android.jaxb.library.composer;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.android.jaxb.library.Annotations.XmlValue;
import com.fenrobex.android.jaxb.library.Binding;
import com.fenrobex.android.jaxb.library.composer.providers.ProviderTypes;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes annotated objects as XML. Namespaced elements get a prefix, declared where the namespace
 * is first used; elements without a namespace are written unprefixed. Null fields are skipped.
 * Consecutive fields that share one wrapper are written inside a single wrapper element.
 */
public class ComposerImpl implements Composer {

    private static final Map<String, String> PREFIXES = new HashMap<>();

    static {
        // The SOAP and Exchange namespaces get fixed prefixes; withPrefix gives any other
        // namespace a numbered one.
        PREFIXES.put("http://schemas.xmlsoap.org/soap/envelope/", "soap");
        PREFIXES.put("http://schemas.microsoft.com/exchange/services/2006/messages", "m");
        PREFIXES.put("http://schemas.microsoft.com/exchange/services/2006/types", "t");
    }

    private final ProviderTypes type;

    public ComposerImpl(ProviderTypes type) {
        this.type = type;
    }

    @Override
    public String compose(Object root) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        writeChildren(sb, root, new HashMap<>());
        return sb.toString();
    }

    private void writeChildren(StringBuilder sb, Object obj, Map<String, String> scope) throws Exception {
        XmlElementWrapper open = null;
        Map<String, String> openScope = scope;
        for (Field f : Binding.fields(obj.getClass())) {
            XmlElement el = f.getAnnotation(XmlElement.class);
            Object value = f.get(obj);
            // Only element fields are written here, and null ones are skipped; writeElement
            // handles attributes and text.
            if (el == null || value == null) {
                continue;
            }
            XmlElementWrapper w = f.getAnnotation(XmlElementWrapper.class);
            // Fields a and b wrapped in W, and c with no wrapper, give W around a and b followed
            // by c. If the unwrapped field sorted between a and b, W would be written twice.
            if (open != null && !sameWrapper(open, w)) {
                // Closes with openScope, the scope where the wrapper's prefix was declared, so the
                // end tag matches its start tag.
                sb.append("</").append(qname(open.namespace(), open.name(), openScope)).append('>');
                open = null;
            }
            Map<String, String> inner = scope;
            if (w != null) {
                if (open == null) {
                    inner = new HashMap<>(scope);
                    startTag(sb, w.namespace(), w.name(), inner);
                    sb.append('>');
                    open = w;
                    openScope = inner;
                } else {
                    // A later field in the same wrapper reuses the wrapper's scope, so a prefix
                    // declared on the wrapper is not declared again.
                    inner = openScope;
                }
            }
            // A list gives one element per item, and an empty list gives none.
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    writeElement(sb, el.namespace(), el.name(), item, inner);
                }
            } else {
                writeElement(sb, el.namespace(), el.name(), value, inner);
            }
        }
        if (open != null) {
            sb.append("</").append(qname(open.namespace(), open.name(), openScope)).append('>');
        }
    }

    private void writeElement(StringBuilder sb, String ns, String name, Object value, Map<String, String> scope) throws Exception {
        if (value == null) {
            return;
        }
        // Works on a copy, so a namespace declared on this element is not seen by its siblings.
        Map<String, String> inner = new HashMap<>(scope);
        String qname = startTag(sb, ns, name, inner);
        // Attributes are still being appended to the open start tag, so text and children collect
        // here until that tag can be closed.
        StringBuilder text = new StringBuilder();
        if (Binding.isScalar(value.getClass())) {
            escape(text, Binding.format(value), false);
        } else {
            for (Field f : Binding.fields(value.getClass())) {
                Object v = f.get(value);
                if (v == null) {
                    continue;
                }
                XmlAttribute attr = f.getAnnotation(XmlAttribute.class);
                if (attr != null) {
                    sb.append(' ').append(attr.name()).append("=\"");
                    escape(sb, Binding.format(v), true);
                    sb.append('"');
                } else if (f.isAnnotationPresent(XmlValue.class)) {
                    escape(text, Binding.format(v), false);
                }
            }
            StringBuilder children = new StringBuilder();
            writeChildren(children, value, inner);
            text.append(children);
        }
        // When nothing is inside, the tag is written empty; an object with only attributes comes
        // out as <t:X a="1"/>.
        if (text.length() == 0) {
            sb.append("/>");
        } else {
            sb.append('>').append(text).append("</").append(qname).append('>');
        }
    }

    /**
     * Opens a start tag (without closing '>') and declares the namespace prefix when the scope
     * lacks it; the scope is updated in place.
     */
    private String startTag(StringBuilder sb, String ns, String name, Map<String, String> scope) {
        boolean declare = !ns.isEmpty() && !scope.containsKey(ns);
        if (declare) {
            // Declares into the caller's scope in place, so the element's children see the prefix.
            scope.putAll(withPrefix(scope, ns));
        }
        String qname = qname(ns, name, scope);
        sb.append('<').append(qname);
        if (declare) {
            sb.append(" xmlns:").append(scope.get(ns)).append("=\"").append(ns).append('"');
        }
        return qname;
    }

    private static Map<String, String> withPrefix(Map<String, String> scope, String ns) {
        Map<String, String> result = new HashMap<>(scope);
        if (!ns.isEmpty() && !result.containsKey(ns)) {
            String prefix = PREFIXES.get(ns);
            // Other namespaces are numbered by the scope's size: with two namespaces in scope, a
            // third becomes ns2.
            result.put(ns, prefix != null ? prefix : "ns" + result.size());
        }
        return result;
    }

    private static String qname(String ns, String name, Map<String, String> scope) {
        // A prefix is looked up only for a namespaced element, and startTag has already put it in
        // scope.
        return ns.isEmpty() ? name : scope.get(ns) + ":" + name;
    }

    private static boolean sameWrapper(XmlElementWrapper a, XmlElementWrapper b) {
        // A field without a wrapper never matches, so it closes the open wrapper.
        return b != null && a.name().equals(b.name()) && a.namespace().equals(b.namespace());
    }

    private static void escape(StringBuilder sb, String s, boolean attribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    // Double quotes are escaped only inside attribute values, because those values
                    // are delimited by double quotes; apostrophes are never escaped.
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                default:
                    sb.append(c);
            }
        }
    }
}
