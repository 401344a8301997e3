/*
 * Abstract base for list blocks, adding a tight flag that is false until set.
 */
package markdown;

public abstract class ListBlock extends BlockNode {

    private boolean tight;

    public boolean getTight() {
        return this.tight;
    }

    public void setTight(final boolean tight) {
        this.tight = tight;
    }

}
