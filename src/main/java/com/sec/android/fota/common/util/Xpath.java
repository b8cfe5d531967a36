/*
 * Evaluates an XPath expression against an XML string and returns the result as a string, with a
 * new XPath object for each call.
 */
package com.sec.android.fota.common.util;

import java.io.StringReader;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class Xpath {

    public static String getResult(String data, String expression) throws XPathExpressionException {
        StringReader reader = new StringReader(data);

        try {
            InputSource source = new InputSource(reader);

            return XPathFactory.newInstance().newXPath().evaluate(expression, source);
        } finally {
            // Runs even when evaluation throws.
            reader.close();
        }
    }
}
