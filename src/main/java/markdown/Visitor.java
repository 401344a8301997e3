package markdown;

/**
 * Double-dispatch contract: every node's accept calls the one method matching its concrete class,
 * so an implementation handles each node kind without type checks. No accept method descends into
 * children, so a visitor that wants the whole tree walks getFirstChild and getNext itself. A new
 * node type needs a method here, which every implementation must then supply.
 */
public interface Visitor {

    void visitBlockQuote(BlockQuote blockQuote);

    void visitBulletList(BulletList bulletList);

    void visitCode(Code code);

    void visitDocument(Document document);

    void visitHeading(Heading heading);

    void visitOrderedList(OrderedList orderedList);

    void visitParagraph(Paragraph paragraph);

    void visitThematicBreak(ThematicBreak thematicBreak);

    void visitText(Text text);

    void visitHardLineBreak(HardLineBreak hardLineBreak);

    void visitSoftLineBreak(SoftLineBreak softLineBreak);

    void visitHtmlInline(HtmlInline htmlInline);

    void visitHtmlBlock(HtmlBlock htmlBlock);

    void visitFencedCodeBlock(FencedCodeBlock fencedCodeBlock);

    void visitIndentedCodeBlock(IndentedCodeBlock indentedCodeBlock);

    void visitPlainText(PlainText plainText);

    void visitImage(Image image);

    void visitLink(Link link);

    void visitLinkReference(LinkReference linkReference);

    void visitListItem(ListItem listItem);

    void visitComment(Comment comment);

}
