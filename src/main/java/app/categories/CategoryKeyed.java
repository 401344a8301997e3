/*
 * Items that CategoryFilter tests; getKey must return the name of the item's category.
 */
package app.categories;

public interface CategoryKeyed {
    public abstract String getKey();
}
