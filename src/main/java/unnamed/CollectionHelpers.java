package unnamed;

import java.util.List;

/**
 * Index arithmetic for reversed list views.
 */
public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    /**
     * Index i of the reversed view is index size-1-i of the list: with 4 elements, 0 maps to 3.
     * An index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public static int reverseElementIndex(List<?> list, int index) {
        int lastIndex = list.size() - 1;
        if (index < 0 || index > lastIndex) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + lastIndex + "].");
        }
        return lastIndex - index;
    }
}
