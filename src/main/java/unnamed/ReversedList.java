/*
 * Read-only list view with the same size as its delegate. get maps each index through
 * CollectionHelpers.reverseElementIndex before reading the delegate, and no elements are copied.
 */
package unnamed;

import java.util.List;

import kotlin.collections.AbstractList;

public class ReversedList extends AbstractList {
    public final List delegate;

    public ReversedList(List list) {
        super();
        this.delegate = list;
    }

    @Override
    public int getSize() {
        return this.delegate.size();
    }

    @Override
    public Object get(int i) {
        return this.delegate.get(CollectionHelpers.reverseElementIndex(this, i));
    }
}
