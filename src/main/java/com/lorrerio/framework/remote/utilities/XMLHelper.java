package com.lorrerio.framework.remote.utilities;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parsing with XML Schema validation, schema loading and XPath lookups for the UQC action
 * mappings. Documents are parsed namespace aware; a document that is not well formed or does not
 * satisfy its schema is bad input.
 */
public class XMLHelper {

    private XMLHelper() {}

    /**
     * Compiles a W3C XML Schema from the stream; the stream is not closed here.
     */
    public static Schema loadSchema(InputStream stream) throws ResourceNotAvailableException {
        try {
            return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(stream));
        } catch (SAXException ex) {
            throw new ResourceNotAvailableException("Could not load XML schema.", ex, 56000035, new Object[0]);
        }
    }

    public static Document parseXML(InputStream input, Schema schema)
            throws BadInputParamException, ResourceNotAvailableException {
        return parseXML(new InputSource(input), schema);
    }

    public static Document parseXML(String xml, Schema schema)
            throws BadInputParamException, ResourceNotAvailableException {
        return parseXML(new InputSource(new StringReader(xml)), schema);
    }

    /**
     * Validation errors stop the parse like fatal ones; warnings are ignored.
     */
    private static Document parseXML(InputSource source, Schema schema)
            throws BadInputParamException, ResourceNotAvailableException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setSchema(schema);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException ex) {
                }

                public void error(SAXParseException ex) throws SAXException {
                    throw ex;
                }

                public void fatalError(SAXParseException ex) throws SAXException {
                    throw ex;
                }
            });
            return builder.parse(source);
        } catch (SAXException ex) {
            throw new BadInputParamException("XML is not well formed or not valid against its schema.", ex, 56000037, new Object[0]);
        } catch (ParserConfigurationException ex) {
            throw new ResourceNotAvailableException("Could not create XML parser.", ex, 56000036, new Object[0]);
        } catch (IOException ex) {
            throw new ResourceNotAvailableException("Could not read XML.", ex, 56000036, new Object[0]);
        }
    }

    /**
     * Evaluates the expression to a node set. A prefix in the expression resolves to the namespace
     * the document declares for it, or else to the namespace of the document element, so
     * "lorrerio:ActionMappings" finds the root of a document written in its default namespace.
     */
    public static NodeList evaluateXPath(Document document, String expression) throws BadInputParamException {
        final Element root = document.getDocumentElement();
        javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = root.lookupNamespaceURI(prefix);
                if (uri == null) {
                    uri = root.getNamespaceURI();
                }
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String namespaceURI) {
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return Collections.emptyIterator();
            }
        });
        try {
            return (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        } catch (XPathExpressionException ex) {
            throw new BadInputParamException("Could not evaluate XPath expression.", ex, 56000038, new Object[] { expression });
        }
    }
}
