/*
 * Block node that accepts visitors through visitDocument; being a BlockNode, it can parent other
 * blocks.
 */
package markdown;

public class Document extends BlockNode {

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitDocument(this);
    }

}
