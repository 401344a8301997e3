/*
 * Maps three detection kinds to integer ids from DetectionTypeIds, and converts between sets of
 * these kinds and sets of their constant names.
 */
package barcode2;

import detection.DetectionTypeIds;
import logging.Logger2;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public enum DetectionType {
  ONE_DIMENSIONAL_BARCODE(DetectionTypeIds.oneDimensionalBarcode),
  TWO_DIMENSIONAL_BARCODE(DetectionTypeIds.twoDimensionalBarcode),
  TEXT(DetectionTypeIds.text);

  private final int detectorId;

  DetectionType(int detectorId) {
    this.detectorId = detectorId;
  }

  public int getCode() {
    return this.detectorId;
  }

  /**
   * @param typeNames using {@link Enum#name()} as keys.
   */
  public static EnumSet parseTypes(Collection<String> typeNames) {
    // Unknown names are logged and skipped, duplicates collapse, and matching is case-sensitive;
    // for example, {"TEXT", "text", "TEXT"} yields {TEXT} with one log line.
    EnumSet<DetectionType> types = EnumSet.noneOf(DetectionType.class);
    for (String name : typeNames) {
      try {
        // A null name makes valueOf throw NullPointerException, which is not caught here.
        types.add(valueOf(name));
      } catch (IllegalArgumentException ex) {
        Logger2.log(String.format(Locale.US, "No DetectionType with name: %s", name));
      }
    }
    return types;
  }

  public static Set toNames(Collection<DetectionType> types) {
    Set<String> names = new HashSet<>();
    for (DetectionType type : types) {
      names.add(type.name());
    }
    return names;
  }
}
