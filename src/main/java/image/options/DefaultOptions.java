/*
 * Package-private empty subclass, so outside code reaches it only through OptionsFactory.create.
 */
package image.options;

class DefaultOptions extends OptionsFactory {

}
