/*
 * Exposes its contents as a Map through asMapOfRanges.
 */
package unnamed;

import java.util.Map;

public interface RangeMapView {
    Map asMapOfRanges();
}
