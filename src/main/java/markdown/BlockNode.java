/*
 * Base for block-level nodes: setParent rejects any parent that is not a BlockNode, including
 * null, so getParent can narrow its return type to BlockNode.
 */
package markdown;

public abstract class BlockNode extends Node
{

    @Override
    protected void setParent(final Node parent)
    {
        if (!(parent instanceof BlockNode))
        {
            throw new IllegalArgumentException("Parent of block must also be block (can not be inline)");
        }
        super.setParent(parent);
    }

    @Override
    public BlockNode getParent()
    {
        return (BlockNode) super.getParent();
    }

}
