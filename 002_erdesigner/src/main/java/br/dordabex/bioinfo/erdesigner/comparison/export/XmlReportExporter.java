/*
 * Turns a ComparisonReport into an indented XML string with the StAX writer held in memory. toXml
 * writes the root element "comparacao", which carries the labels, the timestamp and the overall
 * score, and then calls writeCategory once per category in the report's order. Each category
 * becomes one "categoria" element that holds one "metricas" line and one "verificacao" element per
 * finding. Scores pass through format, so decimals are always written the same way. A StAX failure
 * is rethrown unchecked, so callers never handle XMLStreamException.
 */
package br.dordabex.bioinfo.erdesigner.comparison.export;

import br.dordabex.bioinfo.erdesigner.comparison.CategoryReport;
import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;
import br.dordabex.bioinfo.erdesigner.comparison.Finding;
import br.dordabex.bioinfo.erdesigner.comparison.MetricCounter;

import java.io.StringWriter;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Serializa o {@link ComparisonReport} em XML usando StAX (escrita
 * streaming, sem dependencias adicionais).
 */
public final class XmlReportExporter {

    private XmlReportExporter() {
    }

    public static String toXml(ComparisonReport report) {
        try {
            StringWriter out = new StringWriter();
            // XMLStreamWriter does no pretty-printing, so every newline and every indent in the
            // output comes from an explicit writeCharacters call.
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);

            // The declaration only states UTF-8; the result is a Java String, and its bytes are
            // fixed later by whoever writes it out.
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeCharacters("\n");
            xml.writeStartElement("comparacao");
            // Attributes must be written right after writeStartElement and before any character
            // data, so the four attributes come before the first newline.
            xml.writeAttribute("referencia", report.getReferenceLabel());
            xml.writeAttribute("solucao", report.getStudentLabel());
            xml.writeAttribute("geradoEm", report.getGeneratedAt().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            xml.writeAttribute("notaGeral", format(report.getOverallScore()));
            xml.writeCharacters("\n");

            for (CategoryReport category : report.getCategories()) {
                writeCategory(xml, category);
            }

            xml.writeEndElement();
            xml.writeEndDocument();
            // Flushing before out.toString() pushes any buffered output into the StringWriter;
            // without it the returned text could be cut short.
            xml.flush();
            xml.close();
            return out.toString();
        } catch (XMLStreamException e) {
            // Wrapping in IllegalStateException keeps toXml's signature free of checked
            // exceptions.
            throw new IllegalStateException("Falha ao gerar o XML do relatório de comparação.", e);
        }
    }

    private static void writeCategory(XMLStreamWriter xml, CategoryReport category) throws XMLStreamException {
        MetricCounter counter = category.getCounter();
        xml.writeCharacters("  ");
        xml.writeStartElement("categoria");
        xml.writeAttribute("nome", category.getName());
        xml.writeCharacters("\n");

        xml.writeCharacters("    ");
        // An empty element's start tag stays open until the next write, so the attributes below
        // attach to "metricas", and the following newline closes it as a self-closing tag.
        xml.writeEmptyElement("metricas");
        xml.writeAttribute("ok", String.valueOf(counter.getMatched()));
        xml.writeAttribute("divergentes", String.valueOf(counter.getMismatched()));
        xml.writeAttribute("ausentes", String.valueOf(counter.getMissing()));
        xml.writeAttribute("extras", String.valueOf(counter.getExtra()));
        xml.writeAttribute("totalEsperado", String.valueOf(counter.getTotalExpected()));
        xml.writeAttribute("nota", format(counter.getScore()));
        xml.writeCharacters("\n");

        for (Finding finding : category.getFindings()) {
            xml.writeCharacters("    ");
            xml.writeStartElement("verificacao");
            xml.writeAttribute("caminho", finding.path());
            xml.writeAttribute("atributo", finding.attribute());
            xml.writeAttribute("status", finding.status().name());
            // A null expected or actual value produces no attribute at all rather than an empty
            // one, so readers can tell an absent value from an empty string.
            if (finding.expected() != null) {
                xml.writeAttribute("esperado", finding.expected());
            }
            if (finding.actual() != null) {
                xml.writeAttribute("encontrado", finding.actual());
            }
            // The message becomes the element's text and is escaped by the writer, so characters
            // such as < or & are safe to include.
            xml.writeCharacters(finding.message());
            xml.writeEndElement();
            xml.writeCharacters("\n");
        }

        // Writes the closing tag's indent before writeEndElement, so "</categoria>" lines up with
        // its opening tag.
        xml.writeCharacters("  ");
        xml.writeEndElement();
        xml.writeCharacters("\n");
    }

    /**
     * Uses Locale.ROOT so the decimal separator is always a dot, whatever the JVM's default
     * locale; for example, 0.8567 becomes "0.86" and 1.0 becomes "1.00".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
