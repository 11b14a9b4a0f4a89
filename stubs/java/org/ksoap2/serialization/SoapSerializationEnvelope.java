/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): writes the request's envelope and
 * reads the answer's body back into SoapObjects and SoapPrimitives.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the method's properties in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    private SoapObject request;
    private Object response;

    /**
     * The version is ignored and SOAP 1.1 namespaces are always written, whereas ksoap2's envelope
     * picks its namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /**
     * The first child of the method's response element.
     */
    public Object getResponse() {
        return response;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /**
     * Reads the Body of an answer; a Fault becomes an IOException with its fault string.
     */
    public void read(Element envelope) throws IOException {
        Element body = firstChild(envelope);
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextSibling(body);
        }
        Element method = body == null ? null : firstChild(body);
        if (method == null) {
            throw new IOException("No SOAP body in the answer");
        }
        // A fault makes read, and so the transport's call, throw a plain IOException; in ksoap2
        // the fault is kept as the body and getResponse throws it as a SoapFault.
        if ("Fault".equals(method.getLocalName())) {
            throw new IOException("SOAP fault: " + method.getTextContent().trim());
        }
        Element result = firstChild(method);
        response = result == null ? null : toSoap(result);
    }

    private static Object toSoap(Element element) {
        Element child = firstChild(element);
        if (child == null && !element.getTextContent().isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            object.addProperty(child.getLocalName(), toSoap(child));
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextSibling(Node node) {
        Node next = node.getNextSibling();
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
