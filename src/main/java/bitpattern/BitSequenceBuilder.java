/*
 * Packs cells into one zxing BitArray as 12-bit symbols, most significant bit first, in list
 * order; the first cell adds only its right symbol.
 */
package bitpattern;

import java.util.List;

abstract class BitSequenceBuilder {

  // Every symbol adds 12 bits, most significant first; the last cell may lack its right symbol.
  static com.google.zxing.common.BitArray build(List<Cell> symbols) {
    // Two symbols per cell, minus the first cell's unused left one, minus one more if the last
    // right is null: three cells with an empty last right give (6 - 2) * 12 = 48 bits.
    final com.google.zxing.common.BitArray result = new com.google.zxing.common.BitArray((symbols.size() * 2 - (symbols.get(symbols.size() - 1).getRight() == null ? 2 : 1)) * 12);
    int position = 0;
    // Needs a non-empty list whose first cell has a right symbol; that cell's left symbol is never
    // read.
    int pattern = symbols.get(0).getRight().getValue();
    for (int j = 11; j >= 0; j--) {
      if ((pattern & 1 << j) != 0) {
        result.set(position);
      }
      position++;
    }
    for (int i = 1; i < symbols.size(); i++) {
      Cell symbol = symbols.get(i);
      pattern = symbol.getLeft().getValue();
      for (int j = 11; j >= 0; j--) {
        if ((pattern & 1 << j) != 0) {
          result.set(position);
        }
        position++;
      }

      if (symbol.getRight() != null) {
        pattern = symbol.getRight().getValue();
        for (int j = 11; j >= 0; j--) {
          if ((pattern & 1 << j) != 0) {
            result.set(position);
          }
          position++;
        }
      }
    }

    return result;
  }
}
