/*
 * Decides whether an item's category key is the selected category or any of its descendants.
 * setCategory records the name and caches the children of the matching node. A null selected key
 * accepts every item. When the name is not found in the tree, only exact key matches pass.
 */
package app.categories;

import java.util.Iterator;
import java.util.List;

import utils.Predicate;

public class CategoryFilter extends Predicate {
    private String selectedKey;
    private List subtree;

    public void setCategory (String name, List categories) {
        this.setSelectedKey(name);
        Category category = findCategory(categories, name);
        if (category == null) {
            this.subtree = null;
        } else {
            this.subtree = category.getChildren();
        }

    }

    @Override
    public boolean test(Object t) {
        return matches((CategoryKeyed) t);
    }

    /**
     * Example with the tree food → fruit → apple and "food" selected: items keyed "food", "fruit"
     * or "apple" pass, and an item keyed "tools" fails.
     */
    public boolean matches(CategoryKeyed item) {
        if (
                selectedKey == null || selectedKey.equals(item.getKey())
                        ||
                        (
                                subtree != null && findCategory(subtree, item.getKey()) != null
                        )
                ) {
            return true;

        }

        return false;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }


    /**
     * Depth-first search by name that descends into every child; leaves add nothing because their
     * child lists are empty.
     */
    private static Category findCategory(List children, String name) {
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Category child = (Category) iterator.next();
            if (child.getName().equals(name)) {
                return child;
            } else {
                child = findCategory(child.getChildren(), name);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
