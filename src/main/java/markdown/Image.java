/*
 * Inline image node whose destination and title are fixed at construction; accept dispatches to
 * visitImage.
 */
package markdown;

public class Image extends Node {

    private String destination;

    private String title;

    public Image(final String destination, final String title) {
        this.destination = destination;
        this.title = title;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitImage(this);
    }

    /**
     * Feeds toString, e.g. Image{destination=x.png, title=Logo}; a null title prints as the text
     * null.
     */
    @Override
    protected String describe() {
        return "destination=" + this.destination + ", title=" + this.title;
    }

    public String getDestination() {
        return this.destination;
    }

}
