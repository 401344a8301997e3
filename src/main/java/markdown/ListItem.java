/*
 * Block node for one list entry; accept dispatches it to visitListItem.
 */
package markdown;

public class ListItem extends BlockNode {

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitListItem(this);
    }

}
