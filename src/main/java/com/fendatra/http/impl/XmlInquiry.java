package com.fendatra.http.impl;

import com.fendatra.http.Inquiry;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlInquiry extends Inquiry<String> {
        
    /**
     * 
     * @param xml The xml to parse
     * @param handler
     * @param encoding The xml's encoding
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static void parse(final String xml, final DefaultHandler handler, final String encoding)
            throws ParserConfigurationException, SAXException, IOException {
        // A new factory, parser and reader are built on every call, so concurrent calls share no
        // parser state.
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        final SAXParser parser = parserFactory.newSAXParser();
        final XMLReader xmlReader = parser.getXMLReader();
        // Do not resolve external entities; readers that lack these features are left as they are
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        }
        xmlReader.setContentHandler(handler);

        final InputSource inputSource = new InputSource();
        inputSource.setEncoding(encoding);
        // The XML is handed over as characters, so no byte decoding takes place when it is read.
        inputSource.setCharacterStream(new StringReader(xml));
        // Parsing is synchronous. Every handler callback runs on the calling thread before this
        // returns, and exceptions thrown by the handler propagate from here.
        xmlReader.parse(inputSource);
    }

}
