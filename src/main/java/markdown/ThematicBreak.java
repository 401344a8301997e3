/*
 * Data-free block node; accept dispatches it to visitThematicBreak.
 */
package markdown;

public class ThematicBreak extends BlockNode {

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitThematicBreak(this);
    }

}
