/*
 * Converts between XML and an InitialMGData object graph with JAXB, building a new JAXBContext
 * from the given classes on every call. Reading goes through a StAX reader whose factory has DTD
 * and external entity support turned off; the classes array must cover InitialMGData and the types
 * it references, because the unmarshalled root is cast to InitialMGData.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.spring.upgrade.InitialMGData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.Validate;

public class JAXBUtil {

    // Parser factory without DTD and external entity support
    private static XMLInputFactory createSafeInputFactory() {
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        return xif;
    }

    public static InitialMGData convertXMLToObject(String xmlString, Class[] classes) throws JAXBException {
        Validate.notNull(classes);
        InitialMGData ionReporterDB = null;
        JAXBContext context = JAXBContext.newInstance(classes);
        Unmarshaller um = context.createUnmarshaller();
        try {
            // A root element that does not bind to InitialMGData fails on the cast with a
            // ClassCastException; StAX reader errors are wrapped in JAXBException so callers
            // handle one exception type.
            ionReporterDB = (InitialMGData) um.unmarshal(createSafeInputFactory().createXMLStreamReader(
                    new StringReader(xmlString)));
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
        return ionReporterDB;
    }

    public static InitialMGData convertXMLToObject(File xmlfile, Class[] classes) throws JAXBException {
        Validate.notNull(classes);
        InitialMGData ionReporterDB = null;
        JAXBContext context = JAXBContext.newInstance(classes);
        Unmarshaller um = context.createUnmarshaller();
        // try-with-resources closes the file stream whether unmarshalling succeeds or fails; a
        // missing file surfaces as a JAXBException wrapping the IOException.
        try (InputStream in = new FileInputStream(xmlfile)) {
            ionReporterDB = (InitialMGData) um.unmarshal(createSafeInputFactory().createXMLStreamReader(in));
        } catch (IOException | XMLStreamException e) {
            throw new JAXBException(e);
        }
        return ionReporterDB;
    }
    
    public static String convertObjectToXML(InitialMGData ionReporterDB, Class[] classes) throws JAXBException {
        StringWriter sw = new StringWriter();
        JAXBContext context = JAXBContext.newInstance(classes);
        Marshaller m = context.createMarshaller();
        // JAXB_FRAGMENT false makes the output a full document with its XML declaration, and
        // formatted output adds line breaks and indentation.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.FALSE);
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(ionReporterDB, sw);
        return sw.toString();
    }

}
