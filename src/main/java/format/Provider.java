/*
 * Declares a factory that builds a Filter for a Record under a parent Item.
 */
package format;

public interface Provider {

	Filter create(Record content, Item parent);

}
