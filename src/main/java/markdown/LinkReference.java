/*
 * Node recording a reference label together with the destination and title it maps to, all fixed
 * at construction and exposed through getters. It extends Node directly, so any node may be its
 * parent; accept dispatches to visitLinkReference.
 */
package markdown;

public class LinkReference extends Node {

    private String label;

    private String destination;

    private String title;

    public LinkReference(final String label, final String destination, final String title) {
        this.label = label;
        this.destination = destination;
        this.title = title;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitLinkReference(this);
    }

    public String getDestination() {
        return this.destination;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

}
