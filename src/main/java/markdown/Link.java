/*
 * Inline link node whose destination and title are fixed at construction; accept dispatches to
 * visitLink.
 */
package markdown;

public class Link extends Node {

    private String destination;

    private String title;

    public Link(final String destination, final String title) {
        this.destination = destination;
        this.title = title;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitLink(this);
    }

    /**
     * Feeds toString, e.g. Link{destination=a.html, title=null} when no title was given.
     */
    @Override
    protected String describe() {
        return "destination=" + this.destination + ", title=" + this.title;
    }

    public String getDestination() {
        return this.destination;
    }
}
