package bitpattern;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * One pair of data characters of a row; the last pair of a row may lack its right character.
 */
final class Cell {

  private final DataCharacter left;
  private final DataCharacter right;

  /**
   * Both characters are set once here and never change.
   */
  Cell(DataCharacter left, DataCharacter right) {
    this.left = left;
    this.right = right;
  }

  DataCharacter getLeft() {
    return left;
  }

  DataCharacter getRight() {
    return right;
  }
}
