package app.http;

/**
 * Marker for the item factories a DataLoader parses with: ContentDataFactory (JSON) or
 * NetworkDataFactory (XML/text).
 */
public interface DataFactory {
}
