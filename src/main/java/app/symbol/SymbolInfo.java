/*
 * Holds a fixed table of 30 symbol layouts and looks one up by its module width and height. Each
 * entry records a version number, the full symbol size, the data-region size and an
 * error-correction block layout. From that layout the constructor works out the total codeword
 * count once. forSize is the only way to get an instance: it rejects odd sizes and then searches
 * the shared static table, and throws FormatException when nothing matches.
 */
package app.symbol;

import com.google.zxing.FormatException;

public final class SymbolInfo {

  /**
   * Built once when the class loads and never changed afterwards; forSize reads it and returns its
   * shared instances.
   */
  private static final SymbolInfo[] symbols = buildTable();
  private final int version;
  private final int symbolWidth;
  private final int symbolHeight;
  private final int dataWidth;
  private final int dataHeight;
  private final BlockSet ecBlocks;
  /**
   * Data plus error-correction codewords summed over every block, computed in the constructor so
   * callers never repeat the sum.
   */
  private final int totalCodewords;

  private SymbolInfo(int version, int symbolWidth, int symbolHeight, int dataWidth, int dataHeight, BlockSet ecBlocks) {
    this.version = version;
    this.symbolWidth = symbolWidth;
    this.symbolHeight = symbolHeight;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.ecBlocks = ecBlocks;
    int ecCodewordsPerBlock = ecBlocks.getEcCodewordsPerBlock();
    BlockSpec[] blockSpecs = ecBlocks.getBlocks();
    int total = 0;
    BlockSpec blockSpec;
    // Each BlockSpec stands for count identical blocks, and each block carries its data codewords
    // plus the set's shared EC count. Version 1: 1*(3+5)=8. Version 15: 2*(102+42)=288. Version 24
    // mixes two block kinds: 8*(156+62)+2*(155+62)=1744+434=2178.
    for (BlockSpec spec : blockSpecs) {
      blockSpec = spec;
      total += blockSpec.getCount() * (blockSpec.getDataCodewords() + ecCodewordsPerBlock);
    }
    this.totalCodewords = total;
  }

  private static SymbolInfo[] buildTable() {
    // Each row gives version, symbol width and height, data-region width and height, EC codewords
    // per block, then the block groups. Versions 1–24 are square and versions 25–30 are
    // rectangular, with width smaller than height. Every width/height pair occurs once, so a
    // lookup finds at most one entry.
    return new SymbolInfo[]{new SymbolInfo(1, 10, 10, 8, 8, new BlockSet(5, new BlockSpec(1, 3))),
        new SymbolInfo(2, 12, 12, 10, 10, new BlockSet(7, new BlockSpec(1, 5))),
        new SymbolInfo(3, 14, 14, 12, 12, new BlockSet(10, new BlockSpec(1, 8))),
        new SymbolInfo(4, 16, 16, 14, 14, new BlockSet(12, new BlockSpec(1, 12))),
        new SymbolInfo(5, 18, 18, 16, 16, new BlockSet(14, new BlockSpec(1, 18))),
        new SymbolInfo(6, 20, 20, 18, 18, new BlockSet(18, new BlockSpec(1, 22))),
        new SymbolInfo(7, 22, 22, 20, 20, new BlockSet(20, new BlockSpec(1, 30))),
        new SymbolInfo(8, 24, 24, 22, 22, new BlockSet(24, new BlockSpec(1, 36))),
        new SymbolInfo(9, 26, 26, 24, 24, new BlockSet(28, new BlockSpec(1, 44))),
        new SymbolInfo(10, 32, 32, 14, 14, new BlockSet(36, new BlockSpec(1, 62))),
        new SymbolInfo(11, 36, 36, 16, 16, new BlockSet(42, new BlockSpec(1, 86))),
        new SymbolInfo(12, 40, 40, 18, 18, new BlockSet(48, new BlockSpec(1, 114))),
        new SymbolInfo(13, 44, 44, 20, 20, new BlockSet(56, new BlockSpec(1, 144))),
        new SymbolInfo(14, 48, 48, 22, 22, new BlockSet(68, new BlockSpec(1, 174))),
        new SymbolInfo(15, 52, 52, 24, 24, new BlockSet(42, new BlockSpec(2, 102))),
        new SymbolInfo(16, 64, 64, 14, 14, new BlockSet(56, new BlockSpec(2, 140))),
        new SymbolInfo(17, 72, 72, 16, 16, new BlockSet(36, new BlockSpec(4, 92))),
        new SymbolInfo(18, 80, 80, 18, 18, new BlockSet(48, new BlockSpec(4, 114))),
        new SymbolInfo(19, 88, 88, 20, 20, new BlockSet(56, new BlockSpec(4, 144))),
        new SymbolInfo(20, 96, 96, 22, 22, new BlockSet(68, new BlockSpec(4, 174))),
        new SymbolInfo(21, 104, 104, 24, 24, new BlockSet(56, new BlockSpec(6, 136))),
        new SymbolInfo(22, 120, 120, 18, 18, new BlockSet(68, new BlockSpec(6, 175))),
        new SymbolInfo(23, 132, 132, 20, 20, new BlockSet(62, new BlockSpec(8, 163))),
        new SymbolInfo(24, 144, 144, 22, 22, new BlockSet(62, new BlockSpec(8, 156), new BlockSpec(2, 155))),
        new SymbolInfo(25, 8, 18, 6, 16, new BlockSet(7, new BlockSpec(1, 5))),
        new SymbolInfo(26, 8, 32, 6, 14, new BlockSet(11, new BlockSpec(1, 10))),
        new SymbolInfo(27, 12, 26, 10, 24, new BlockSet(14, new BlockSpec(1, 16))),
        new SymbolInfo(28, 12, 36, 10, 16, new BlockSet(18, new BlockSpec(1, 22))),
        new SymbolInfo(29, 16, 36, 14, 16, new BlockSet(24, new BlockSpec(1, 32))),
        new SymbolInfo(30, 16, 48, 14, 22, new BlockSet(28, new BlockSpec(1, 49)))};
  }

  public static SymbolInfo forSize(int symbolWidth, int symbolHeight) throws FormatException {
    // Every size in the table is even, so an odd width or height is rejected here without
    // scanning; 11x11, for example, throws at once.
    if ((symbolWidth & 1) != 0 || (symbolHeight & 1) != 0) {
      throw FormatException.getFormatInstance();
    }

    // Linear scan over the 30 entries, matching both dimensions exactly; 8x18 finds version 25,
    // but 18x8 matches nothing.
    for (SymbolInfo symbol : symbols) {
      if (symbol.symbolWidth == symbolWidth && symbol.symbolHeight == symbolHeight) {
        return symbol;
      }
    }

    // An even size that is not in the table, such as 30x30, ends up here.
    throw FormatException.getFormatInstance();
  }

  public int getDataHeight() {
    return this.dataHeight;
  }

  public int getDataWidth() {
    return this.dataWidth;
  }

  /**
   * Package-private, so the block layout is visible only inside this package.
   */
  BlockSet getEcBlocks() {
    return this.ecBlocks;
  }

  public int getSymbolHeight() {
    return this.symbolHeight;
  }

  public int getSymbolWidth() {
    return this.symbolWidth;
  }

  public int getTotalCodewords() {
    return this.totalCodewords;
  }

  public int getVersion() {
    return this.version;
  }

  @Override
  public String toString() {
    // Prints only the version number, for example "24", not the dimensions.
    return String.valueOf(version);
  }

  /**
   * Block layout for one symbol: one EC codeword count shared by every block, plus one or two
   * BlockSpec groups. The two constructors cover exactly those two cases.
   */
  static final class BlockSet {
    private final int ecCodewordsPerBlock;
    private final BlockSpec[] blocks;

    BlockSpec[] getBlocks() {
      return this.blocks;
    }

    int getEcCodewordsPerBlock() {
      return this.ecCodewordsPerBlock;
    }

    private BlockSet(int ecCodewordsPerBlock, BlockSpec blockSpec) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.blocks = new BlockSpec[]{blockSpec};
    }

    private BlockSet(int ecCodewordsPerBlock, BlockSpec blockSpec1, BlockSpec blockSpec2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.blocks = new BlockSpec[]{blockSpec1, blockSpec2};
    }
  }

  /**
   * One group of identically sized blocks: how many blocks there are and how many data codewords
   * each one holds.
   */
  static final class BlockSpec {
    private final int count;
    private final int dataCodewords;

    int getCount() {
      return this.count;
    }

    int getDataCodewords() {
      return this.dataCodewords;
    }

    private BlockSpec(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }
  }
}
