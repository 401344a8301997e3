/*
 * Holds four untyped edge values; toString lists them as top, left, bottom, right.
 */
package app.media;

public class EdgeStruct{
    public Object left;
    public Object top;
    public Object right;
    public Object bottom;

    public String toString(){
        return "EdgeStruct{top:"+top+",left:"+left+",bottom:"+bottom+",right:"+right+"}";
    }
}
