/*
 * Block node carrying a heading level that is stored unchecked and is zero until set; accept
 * dispatches to visitHeading.
 */
package markdown;

public class Heading extends BlockNode {

    private int level;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitHeading(this);
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

}
