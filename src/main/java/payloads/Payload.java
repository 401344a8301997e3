package payloads;

/**
 * Data handed to listeners with an update or a lifecycle change.
 */
public interface Payload {
}
