/*
 * Base of the markdown tree: each node keeps its parent, its first and last child, and its
 * previous and next sibling, forming a doubly linked child list under each parent. Every insertion
 * first unlinks the moved node, so a node sits in at most one place and moving it leaves no stale
 * links behind. Subclasses dispatch to a Visitor through accept and may add text to toString
 * through describe.
 */
package markdown;

public abstract class Node {

    private Node parent = null;

    private Node firstChild = null;

    private Node lastChild = null;

    private Node prev = null;

    private Node next = null;

    public abstract void accept(Visitor visitor);

    public void appendChild(final Node child) {
        // Detach first so a child already in this or another list is moved rather than duplicated.
        child.unlink();
        child.setParent(this);
        if (this.lastChild != null) {
            this.lastChild.next = child;
            child.prev = this.lastChild;
            this.lastChild = child;
        } else {
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    public Node getFirstChild() {
        return this.firstChild;
    }

    public Node getLastChild() {
        return this.lastChild;
    }

    public Node getNext() {
        return this.next;
    }

    public Node getParent() {
        return this.parent;
    }

    public Node getPrevious() {
        return this.prev;
    }

    /**
     * Places sibling right after this node under the same parent, and makes it the parent's
     * lastChild when it becomes the tail.
     */
    public void insertAfter(final Node sibling) {
        sibling.unlink();
        sibling.next = this.next;
        if (sibling.next != null) {
            sibling.next.prev = sibling;
        }
        sibling.prev = this;
        this.next = sibling;
        sibling.parent = this.parent;
        if (sibling.next == null) {
            sibling.parent.lastChild = sibling;
        }
    }

    public void insertBefore(final Node sibling) {
        sibling.unlink();
        sibling.prev = this.prev;
        if (sibling.prev != null) {
            sibling.prev.next = sibling;
        }
        sibling.next = this;
        this.prev = sibling;
        sibling.parent = this.parent;
        if (sibling.prev == null) {
            sibling.parent.firstChild = sibling;
        }
    }

    protected void setParent(final Node parent) {
        this.parent = parent;
    }

    protected String describe() {
        return "";
    }

    /**
     * Patches the neighbours, or the parent's first or last child pointer at a list end, then
     * clears this node's own links; its children stay attached.
     */
    public void unlink() {
        if (this.prev != null) {
            this.prev.next = this.next;
        } else if (this.parent != null) {
            this.parent.firstChild = this.next;
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        } else if (this.parent != null) {
            this.parent.lastChild = this.prev;
        }
        this.parent = null;
        this.next = null;
        this.prev = null;
    }

    @Override
    public String toString() {
        // E.g. a Text with literal "a" prints as Text{literal=a}, while the default describe gives
        // Paragraph{}.
        return getClass().getSimpleName() + "{" + describe() + "}";
    }

}
