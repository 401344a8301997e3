/*
 * List block that records which bullet marker character was used, the zero char until set; accept
 * dispatches to visitBulletList.
 */
package markdown;

public class BulletList extends ListBlock {

    private char bulletMarker;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitBulletList(this);
    }

    public char getBulletMarker() {
        return this.bulletMarker;
    }

    public void setBulletMarker(final char bulletMarker) {
        this.bulletMarker = bulletMarker;
    }

}
