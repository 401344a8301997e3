package xml.loader;

import app.http.DataFactory;

import java.io.IOException;
import java.util.List;

/**
 * Extends {@link DataFactory} to add support for reading XML loaded from network sources.
 */
public interface NetworkDataFactory extends DataFactory {
    /**
     * @param xml source XML
     * @return Data objects parsed from the XML.
     * @throws IOException if an error occurs.
     */
    List parse(String xml) throws IOException;
}
