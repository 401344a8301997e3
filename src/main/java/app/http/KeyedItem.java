/*
 * Pairs a request body string with a slot that receives the result produced for it.
 */
package app.http;

public interface KeyedItem {
    public String getBody();

    public void setResult(Object result);
}
