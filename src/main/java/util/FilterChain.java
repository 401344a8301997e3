package util;

import java.util.ArrayList;
import java.util.List;

/**
 * A predicate that accepts an item only if every predicate added to it does.
 */
public class FilterChain extends Predicate {
    private final List<utils.Predicate> predicates = new ArrayList<>();

    public void add(utils.Predicate predicate) {
        predicates.add(predicate);
    }

    @Override
    public boolean accept(Object object) {
        for (utils.Predicate predicate : predicates) {
            if (!predicate.test(object)) {
                return false;
            }
        }
        return true;
    }
}
