/**
 * Holds the game's fixed lookup data as static arrays. The class has no methods, so other classes
 * in the same package read these fields directly. There are grouped short lists, a set of
 * variable-length scene scripts, a pair table with two eight-entry path lists, and many
 * five-column definition tables. In most of the definition tables, the fifth column is either -1
 * or the leading value of another row in the same table, which chains rows together. All the
 * arrays are built once, when the class is initialised. Java arrays stay writable even behind a
 * final field, and most fields here are not final, so any write to an element or any reassignment
 * changes what every reader sees.
 */
public final class LevelTables
{

  /**
   * Has seventeen rows of lengths 1 to 49. Rows 0 to 2 grow step by step: row 1 inserts 26 before
   * the trailing 30, and row 2 also inserts 151 before it. Row 13 runs 60 to 89, then repeats 89
   * thirteen more times before 98 to 106. So its length of 49 is not its count of distinct values,
   * which is 36 (30 + 6). The final modifier only stops the outer array from being reassigned; the
   * rows can still be written. Every value must fit in a short, so anything above 32767 needs an
   * explicit cast.
   */
  static final short[][] tileGroups = {
    new short[] { 150, 24, 30 },
    new short[] { 150, 24, 26, 30 },
    new short[] { 150, 24, 26, 151, 30 },
    new short[] { 55, 52, 59, 10, 31, 22, 39 },
    new short[] { 48, 10 },
    new short[] { 34, 10 },
    new short[] { 6, 7 },
    new short[] { 13, 12 },
    new short[] { 36, 35 },
    new short[] { 138, 139, 140, 141, 142 },
    new short[] { 57, 19, 6, 7 },
    new short[] { 46, 42, 43, 41 },
    new short[] { 148, 6, 7 },
    new short[] { 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
                  70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
                  80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
                  89, 89, 89, 89, 89, 89, 89, 89, 89, 89,
                  89, 89, 89, 98, 99, 103, 104, 105, 106 },
    new short[] { 191, 192 },
    new short[] { 52 },
    new short[] { 138, 139, 140, 142 },
  };

  /**
   * Three int values kept in a separate final array. Its order is fixed by the initialiser, and
   * nothing in this class reads it.
   */
  static final int[] groupIndices = { 39, 37, 31 };

  /**
   * Holds 26 scripts, indexed 0 to 25. Each script is a list of short rows whose leading value
   * decides how the rest are read. For most leading values the width is fixed: 6 and 8 rows have
   * three entries, 7 and 9 rows have five, and 12 rows have seven. Rows led by 25 have either
   * three or four entries, so a reader must check each row's length. Script 20 has zero rows.
   * Scripts 6, 7 and 8 are equal, script 10 is the same plus one row, and scripts 21 and 23 match.
   * Each one is a separate array, so editing one leaves its twins unchanged.
   */
  static short[][][] sceneScripts = {
    new short[][] {
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 0, 800, 480 },
      new short[] { 5, 1, 0 },
      new short[] { 2, 1, 14, 5, 460, 36 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 460, 800, 10 },
      new short[] { 6, -1, 0 },
      new short[] { 7, 0, 460, 800, 10 },
    },
    new short[][] {
      new short[] { 8, -19372, 10527 },
      new short[] { 9, 0, 123, 800, 112 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 123, 800, 2 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 235, 800, 2 },
      new short[] { 5, 0, 0 },
      new short[] { 4, 10, 173, 6 },
      new short[] { 12, 1, 4, 41, 780, 235, 0 },
      new short[] { 25, 70, 107 },
    },
    new short[][] {
      new short[] { 23, 5, 141 },
      new short[] { 31 },
    },
    new short[][] {
      new short[] { 13, 0, 2 },
    },
    new short[][] {
      new short[] { 0, 2 },
      new short[] { 1, 11, 5, 5 },
    },
    new short[][] {
      new short[] { 5, 1, 1 },
      new short[] { 16, 1, 61, 400, 10, 17 },
      new short[] { 5, 0, 0 },
      new short[] { 15, 400, 240, 3 },
      new short[] { 5, 0, 0 },
    },
    new short[][] {
      new short[] { 8, -28544, -32513 },
      new short[] { 9, 40, 160, 720, 160 },
      new short[] { 5, 0, 1 },
      new short[] { 4, 40, 160, 20 },
    },
    new short[][] {
      new short[] { 8, -28544, -32513 },
      new short[] { 9, 40, 160, 720, 160 },
      new short[] { 5, 0, 1 },
      new short[] { 4, 40, 160, 20 },
    },
    new short[][] {
      new short[] { 8, -28544, -32513 },
      new short[] { 9, 40, 160, 720, 160 },
      new short[] { 5, 0, 1 },
      new short[] { 4, 40, 160, 20 },
    },
    new short[][] {
      new short[] { 5, 1, 0 },
      new short[] { 2, 1, 37, 400, 10, 17 },
      new short[] { 5, 0, 0 },
      new short[] { 29, 0, 90, 800, 300 },
      new short[] { 17, 400, 17 },
      new short[] { 30 },
      new short[] { 5, 1, 1 },
    },
    new short[][] {
      new short[] { 8, -28544, -32513 },
      new short[] { 9, 40, 160, 720, 160 },
      new short[] { 5, 0, 1 },
      new short[] { 4, 40, 160, 20 },
      new short[] { 11, 0, 0, 0, 400, 240, 0 },
    },
    new short[][] {
      new short[] { 19, 128, 128 },
    },
    new short[][] {
      new short[] { 8, -19372, 10527 },
      new short[] { 9, 0, 400, 800, 18 },
      new short[] { 6, 255, -15533 },
      new short[] { 7, 0, 400, 800, 1 },
      new short[] { 7, 0, 417, 800, 1 },
      new short[] { 5, 0, 1 },
      new short[] { 21, 400, 23 },
    },
    new short[][] {
      new short[] { 11, 1, 4, 0, 0, 472, 0 },
    },
    new short[][] {
      new short[] { 8, -19372, 10527 },
      new short[] { 9, 0, 70, 800, 112 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 70, 800, 2 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 182, 800, 2 },
      new short[] { 5, 0, 0 },
      new short[] { 4, 10, 120, 6 },
      new short[] { 12, 1, 4, 41, 780, 182, 0 },
      new short[] { 25, 70, 54, 20 },
    },
    new short[][] {
      new short[] { 8, -19372, 10527 },
      new short[] { 9, 0, 70, 800, 112 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 70, 800, 2 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 182, 800, 2 },
      new short[] { 5, 0, 0 },
      new short[] { 4, 10, 120, 6 },
      new short[] { 12, 1, 4, 41, 780, 182, 0 },
      new short[] { 25, 730, 54, 24 },
    },
    new short[][] {
      new short[] { 12, 1, 8, 0, 400, 150, 0 },
    },
    new short[][] {
      new short[] { 8, 32512, 0 },
      new short[] { 9, 0, 0, 800, 480 },
    },
    new short[][] {
      new short[] { -1, 0, 0 },
      new short[] { -1, 0, 0, 800, 55 },
      new short[] { -1, 0, 425, 800, 55 },
      new short[] { 6, 255, -1 },
      new short[] { 7, 266, 14, 268, 17 },
      new short[] { 6, 0, 0 },
      new short[] { 7, 267, 15, 266, 15 },
      new short[] { 6, 255, 0 },
      new short[] { 7, 267, 15, 266, 15 },
      new short[] { 12, 1, 9, 0, 400, 240, 0 },
      new short[] { 12, 1, 9, 12, 775, 30, 0 },
      new short[] { 12, 1, 9, 2, 750, 240, 0 },
      new short[] { 5, 0, 0 },
      new short[] { 2, 0, -1, 262, 7, 24 },
    },
    new short[][] {
      new short[] { 6, 0, 0 },
      new short[] { 7, 267, 15, 266, 15 },
      new short[] { 6, 255, 0 },
      new short[] { 7, 267, 15, 266, 15 },
    },
    new short[0][],
    new short[][] {
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 0, 800, 480 },
    },
    new short[][] {
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 0, 800, 480 },
      new short[] { 5, 1, 0 },
      new short[] { 2, 1, 59, 400, 10, 17 },
      new short[] { 10, 400, 240, 3 },
      new short[] { 5, 1, 1 },
      new short[] { 0, 3 },
    },
    new short[][] {
      new short[] { 6, 0, 0 },
      new short[] { 7, 0, 0, 800, 480 },
    },
    new short[][] {
      new short[] { 26 },
    },
    new short[][] {
      new short[] { 8, -19372, 10527 },
      new short[] { 9, 0, 65, 800, 20 },
      new short[] { 6, 255, -15533 },
      new short[] { 7, 0, 65, 800, 1 },
      new short[] { 7, 0, 84, 800, 1 },
    },
  };

  /**
   * Has eight rows, and each holds an even value n followed by n + 1, taken from 0 to 7. For
   * example, row 2 gives 6 and 7. {0,1} appears at rows 0 and 4, and {4,5} at rows 3, 5, 6 and 7.
   * Every value stays below eight, which is the length of each resourcePaths array.
   */
  static final int[][] pairIndexTable = {
    {0, 1},
    {2, 3},
    {6, 7},
    {4, 5},
    {0, 1},
    {4, 5},
    {4, 5},
    {4, 5},
  };

  /**
   * Position i holds a slash followed by 20 + i, so position 3 is "/23". All eight entries are a
   * slash followed by two digits.
   */
  static final String[] resourcePathsA = { "/20", "/21", "/22", "/23", "/24", "/25", "/26", "/27" };
  /**
   * Position i holds a slash followed by 11 + i, so position 7 is "/18". It has the same length as
   * resourcePathsA, so any index from 0 to 7 is valid in both.
   */
  static final String[] resourcePathsB = { "/11", "/12", "/13", "/14", "/15", "/16", "/17", "/18" };

  /**
   * Has fifty rows of five shorts, and row 0 leads with 0. Each fifth value is -1 or the leading
   * value of another row here, so rows can be followed as chains. For example, 1027 goes to 1028,
   * then 1029, then 1000, whose fifth value -1 ends the chain. Rows 1052, 1053, 1054 and 1056 all
   * lead to 1055, which ends at once. Rows 19 and 18 are the only ones with -16 in the fourth
   * column.
   */
  static short[][] entityDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 1, 4, 0, 12, -1 },
    new short[] { 2, 4, 0, 12, -1 },
    new short[] { 1057, 4, 0, 12, -1 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1006, 0, 0, 0, -1 },
    new short[] { 1007, 40, 0, 0, 0 },
    new short[] { 1009, 0, 0, 60, -1 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 1052, 396, 0, 0, 1055 },
    new short[] { 1053, 398, 0, 0, 1055 },
    new short[] { 1054, 533, 0, 0, 1055 },
    new short[] { 1055, 535, 0, 0, -1 },
    new short[] { 1056, 539, 0, 0, 1055 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 1018, 20, 0, 0, -1 },
    new short[] { 1012, 408, 0, 0, 1013 },
    new short[] { 1013, 416, 0, 0, -1 },
    new short[] { 1014, 424, 0, 0, -1 },
    new short[] { 1015, 400, 0, 0, -1 },
    new short[] { 1016, 4, 0, 10, -1 },
    new short[] { 1017, 36, 0, 0, 0 },
    new short[] { 19, 44, 0, -16, 0 },
    new short[] { 1000, 0, 0, 0, -1 },
    new short[] { 1023, 0, 0, 0, -1 },
    new short[] { 1024, 374, 0, 0, 1000 },
    new short[] { 1025, 386, 0, 0, 1000 },
    new short[] { 1026, 360, 0, 0, 1000 },
    new short[] { 1027, 288, 0, 0, 1028 },
    new short[] { 1028, 296, 0, 0, 1029 },
    new short[] { 1029, 304, 0, 0, 1000 },
    new short[] { 1032, 328, 0, 0, 1006 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1033, 72, 0, 12, 0 },
    new short[] { 1034, 92, 0, 12, -1 },
    new short[] { 1035, 52, 0, 0, 0 },
    new short[] { 1037, 460, 0, 0, 1000 },
    new short[] { 1038, 468, 0, 0, 1000 },
    new short[] { 1039, 476, 0, 0, 1000 },
    new short[] { 1040, 484, 0, 0, 1000 },
    new short[] { 1043, 492, 0, 0, 1000 },
    new short[] { 1044, 500, 0, 0, 1000 },
    new short[] { 1049, 0, 0, 0, -1 },
    new short[] { 1036, 541, 0, 0, 0 },
    new short[] { 18, 44, 0, -16, 1045 },
    new short[] { 1045, 56, 0, 0, 0 },
  };

  /**
   * Has 31 rows of five shorts. Many rows hold -32768, the lowest short value, in the fourth
   * column. The leading value 13 occurs twice, with fifth values 0 and -1, so a search by leading
   * value cannot assume there is one match. As a chain example, 1013 goes to 1014, then 1015, then
   * 1000, which ends with -1.
   */
  static short[][] menuDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 1000, 0, 0, 0, -1 },
    new short[] { 1001, 24, 0, -32768, -1 },
    new short[] { 1002, 16, 0, -32768, -1 },
    new short[] { 1003, 8, 0, -32768, -1 },
    new short[] { 1004, 24, 30, -32768, -1 },
    new short[] { 1005, 0, 0, 0, 1000 },
    new short[] { 1006, 204, 0, 12, 1002 },
    new short[] { 1008, 120, 0, 0, 1000 },
    new short[] { 1010, 128, 0, 0, 1000 },
    new short[] { 1009, 144, 0, 0, 1000 },
    new short[] { 2, 16, 0, -32768, -1 },
    new short[] { 1011, 0, 0, 0, -1 },
    new short[] { 1012, 0, 0, 0, -1 },
    new short[] { 1013, 96, 0, 0, 1014 },
    new short[] { 1014, 104, 0, 0, 1015 },
    new short[] { 1015, 112, 0, 0, 1000 },
    new short[] { 1, 16, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, 0 },
    new short[] { 1016, 96, 0, 0, -1 },
    new short[] { 1017, 48, 0, 0, -1 },
    new short[] { 1018, 96, 0, 0, -1 },
    new short[] { 1019, 24, 0, -32768, -1 },
    new short[] { 1020, 24, 0, -32768, -1 },
    new short[] { 1021, 0, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 1024, 72, 0, -32768, 1001 },
    new short[] { 1025, 64, 0, -32768, 1001 },
    new short[] { 1026, 88, 0, -32768, 1002 },
    new short[] { 1027, 80, 0, -32768, 1002 },
    new short[] { 1028, 24, 0, 0, -1 },
  };

  /**
   * Has fifteen rows. Rows 1046, 1048 and 1051 name their own leading value in the fifth column.
   * The rows led by 1035 and 1036 are equal to the rows with those leading values in entityDefs.
   */
  static short[][] projectileDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 2, 456, 0, 4, -1 },
    new short[] { 8, 0, 0, 0, -1 },
    new short[] { 16, 4, 0, 10, -1 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 2001, 4, 30, 4, -1 },
    new short[] { 1007, 4, 0, 0, -1 },
    new short[] { 1008, 4, 0, 0, -1 },
    new short[] { 1046, 532, 0, 0, 1046 },
    new short[] { 1048, 532, 0, 0, 1048 },
    new short[] { 1051, 73, 0, 0, 1051 },
    new short[] { 1035, 52, 0, 0, 0 },
    new short[] { 1036, 541, 0, 0, 0 },
    new short[] { 13, 0, 0, 0, -1 },
  };

  /**
   * A single row, so 0 is its only valid row index.
   */
  static short[][] rewardDefs = {
    new short[] { 0, 73, 0, 0, -1 },
  };

  /**
   * Has thirty rows whose fifth values are -1 or leading values found here. Rows 1001 and 1004
   * lead to 1002, 1032 leads to 13, and 18 leads to 1045 and then to 0. The first 27 rows line up
   * with stageDefs in order and mostly in content. They differ in the fourth value of the 16 row
   * (11 here, 4 there) and in the 19 row (44, 0, -16 here, all zeros there). Rows 18 and 1045
   * appear only here.
   */
  static short[][] enemyDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 3, 4, 0, 4, -1 },
    new short[] { 4, 4, 0, 10, -1 },
    new short[] { 2, 4, 0, 10, -1 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 1006, 0, 0, 0, -1 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 1007, 0, 0, 0, -1 },
    new short[] { 1008, 4, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 16, 4, 0, 11, -1 },
    new short[] { 1010, 51, 0, 0, -1 },
    new short[] { 1011, 51, 0, 0, -1 },
    new short[] { 1042, 92, 0, 4, -1 },
    new short[] { 1000, 0, 0, 0, -1 },
    new short[] { 19, 44, 0, -16, 0 },
    new short[] { 1052, 396, 0, 0, 1055 },
    new short[] { 1055, 535, 0, 0, 0 },
    new short[] { 1032, 328, 0, 0, 13 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1050, 49, 0, 0, -1 },
    new short[] { 1035, 52, 0, 0, 0 },
    new short[] { 18, 44, 0, -16, 1045 },
    new short[] { 1045, 56, 0, 0, 0 },
    new short[] { 1036, 541, 0, 0, 0 },
  };

  /**
   * Has fourteen rows. Rows 1004 and 13 both lead to 1003, which ends with -1. Row 18 is the only
   * one with a negative fourth value, -3, and it leads back to row 0.
   */
  static short[][] pickupDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 1, 4, 0, 20, -1 },
    new short[] { 5, 8, 0, 0, -1 },
    new short[] { 6, 16, 0, 0, 0 },
    new short[] { 7, 20, 0, 0, -1 },
    new short[] { 17, 24, 0, 0, -1 },
    new short[] { 2, 4, 0, 20, -1 },
    new short[] { 1002, 4, 0, 20, -1 },
    new short[] { 1004, 12, 0, 12, 1003 },
    new short[] { 13, 48, 0, 0, 1003 },
    new short[] { 1005, 4, 0, 20, -1 },
    new short[] { 1006, 0, 0, 0, -1 },
    new short[] { 1003, 0, 0, 0, -1 },
    new short[] { 18, 16, 0, -3, 0 },
  };

  /**
   * Three rows with -1 in both the second and the fifth column. The row led by 1 is the only one
   * with a non-zero fourth value.
   */
  static short[][] doorDefs = {
    new short[] { 0, -1, 0, 0, -1 },
    new short[] { 1, -1, 0, 1, -1 },
    new short[] { 7, -1, 0, 0, -1 },
  };

  /**
   * Three rows that differ only in their leading value. Every other column is -1, 0, 0, -1.
   */
  static short[][] triggerDefs = {
    new short[] { 0, -1, 0, 0, -1 },
    new short[] { 1000, -1, 0, 0, -1 },
    new short[] { 1001, -1, 0, 0, -1 },
  };

  /**
   * Has nineteen rows. Row 18 leads to 1045, whose fifth value 4 is the leading value of row 2,
   * and that row ends with -1. The row led by 2 has 456 in the second column, like the same row in
   * projectileDefs.
   */
  static short[][] npcDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 3, 4, 0, 10, -1 },
    new short[] { 4, 4, 0, 10, -1 },
    new short[] { 2, 456, 0, 4, -1 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 18, 44, 0, -16, 1045 },
    new short[] { 1019, 0, 0, 0, -1 },
    new short[] { 19, 44, 0, -16, 0 },
    new short[] { 8, 0, 0, 0, -1 },
    new short[] { 1045, 56, 0, 0, 4 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1036, 541, 0, 0, 0 },
  };

  /**
   * Has 21 rows and shares many rows with npcDefs. Here, though, the 1045 row's fifth value is 0
   * rather than 4, so the chain from 18 ends at row 0. This table also holds the 1052 to 1055
   * link.
   */
  static short[][] shopDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 3, 4, 0, 10, -1 },
    new short[] { 4, 4, 0, 10, -1 },
    new short[] { 2, 4, 0, 10, -1 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 18, 44, 0, -16, 1045 },
    new short[] { 1019, 0, 0, 0, -1 },
    new short[] { 19, 44, 0, -16, 0 },
    new short[] { 8, 0, 0, 0, -1 },
    new short[] { 1045, 56, 0, 0, 0 },
    new short[] { 1052, 396, 0, 0, 1055 },
    new short[] { 1055, 535, 0, 0, 0 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1036, 541, 0, 0, 0 },
  };

  /**
   * Has twenty rows. Its row 18 carries 36 in the second column, where entityDefs, enemyDefs,
   * npcDefs and shopDefs carry 44. Its chain goes from 1045 to the row led by 4, which ends with
   * -1.
   */
  static short[][] bossDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 4, 4, 0, 10, -1 },
    new short[] { 2, 4, 0, 10, -1 },
    new short[] { 3, 4, 0, 10, -1 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 18, 36, 0, -16, 1045 },
    new short[] { 1045, 56, 0, 0, 4 },
    new short[] { 1006, 0, 0, 0, -1 },
    new short[] { 19, 44, 0, -16, 0 },
    new short[] { 1052, 396, 0, 0, 1055 },
    new short[] { 1055, 535, 0, 0, 0 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1036, 541, 0, 0, 0 },
  };

  /**
   * Has twelve rows and is equal to effectDefs except in the last row. Here the 8 row's fifth
   * value is 0, which leads to row 0; in effectDefs it is -1.
   */
  static short[][] hudDefs = {
    new short[] { 0, 8, 0, 0, -1 },
    new short[] { 3, 12, 0, 4, -1 },
    new short[] { 4, 12, 0, 10, -1 },
    new short[] { 2, 16, 0, 4, -1 },
    new short[] { 1005, 8, 0, 0, -1 },
    new short[] { 6, 8, 0, 0, 0 },
    new short[] { 7, 24, 0, 0, -1 },
    new short[] { 13, 8, 0, 0, -1 },
    new short[] { 18, 28, 0, -16, 1045 },
    new short[] { 19, 28, 0, -16, 0 },
    new short[] { 1045, 32, 0, 0, 4 },
    new short[] { 8, 8, 0, 0, 0 },
  };

  /**
   * Row 1045 leads to the row led by 4, which ends with -1. Row 18 leads on to 1045.
   */
  static short[][] effectDefs = {
    new short[] { 0, 8, 0, 0, -1 },
    new short[] { 3, 12, 0, 4, -1 },
    new short[] { 4, 12, 0, 10, -1 },
    new short[] { 2, 16, 0, 4, -1 },
    new short[] { 1005, 8, 0, 0, -1 },
    new short[] { 6, 8, 0, 0, 0 },
    new short[] { 7, 24, 0, 0, -1 },
    new short[] { 13, 8, 0, 0, -1 },
    new short[] { 18, 28, 0, -16, 1045 },
    new short[] { 19, 28, 0, -16, 0 },
    new short[] { 1045, 32, 0, 0, 4 },
    new short[] { 8, 8, 0, 0, -1 },
  };

  /**
   * Has ten rows. Each one has 36 in the second column except the row led by 7, which has 48.
   */
  static short[][] uiLayoutDefs = {
    new short[] { 0, 36, 0, 0, -1 },
    new short[] { 3, 36, 0, 10, -1 },
    new short[] { 4, 36, 0, 0, -1 },
    new short[] { 2, 36, 0, 4, -1 },
    new short[] { 1005, 36, 0, 0, -1 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 48, 0, 0, -1 },
    new short[] { 13, 36, 0, 0, -1 },
    new short[] { 18, 36, 0, -16, 1045 },
    new short[] { 8, 36, 0, 0, -1 },
  };

  /**
   * Has four rows, and each ends with -1, so no row here links to another. The row led by 2003 is
   * the only one with -1 in the second column.
   */
  static short[][] questDefs = {
    new short[] { 0, 7, 0, 0, -1 },
    new short[] { 2001, 7, 0, 16, -1 },
    new short[] { 2002, 12, 0, 0, -1 },
    new short[] { 2003, -1, 0, 0, -1 },
  };

  /**
   * Has two rows, both ending with -1. Their second values are 13 and 14.
   */
  static short[][] dialogDefs = {
    new short[] { 0, 13, 0, 0, -1 },
    new short[] { 10, 14, 0, 0, -1 },
  };

  /**
   * Has 28 rows, with the same leading values and order as the first 27 rows of enemyDefs plus the
   * 1036 row. Its 2 row has 456 in the second column, where enemyDefs has 4. Its 1032 row leads to
   * the row led by 13.
   */
  static short[][] stageDefs = {
    new short[] { 0, 0, 0, 0, -1 },
    new short[] { 3, 4, 0, 4, -1 },
    new short[] { 4, 4, 0, 10, -1 },
    new short[] { 2, 456, 0, 10, -1 },
    new short[] { 1005, 0, 0, 0, -1 },
    new short[] { 1001, 12, 0, 0, 1002 },
    new short[] { 1002, 20, 0, 0, -1 },
    new short[] { 1003, 20, 6, 0, -1 },
    new short[] { 1004, 28, 0, 0, 1002 },
    new short[] { 1006, 0, 0, 0, -1 },
    new short[] { 6, 36, 0, 0, 0 },
    new short[] { 7, 40, 0, 0, -1 },
    new short[] { 1007, 0, 0, 0, -1 },
    new short[] { 1008, 4, 0, 0, -1 },
    new short[] { 13, 0, 0, 0, -1 },
    new short[] { 16, 4, 0, 4, -1 },
    new short[] { 1010, 51, 0, 0, -1 },
    new short[] { 1011, 51, 0, 0, -1 },
    new short[] { 1042, 92, 0, 4, -1 },
    new short[] { 1000, 0, 0, 0, -1 },
    new short[] { 19, 0, 0, 0, 0 },
    new short[] { 1052, 396, 0, 0, 1055 },
    new short[] { 1055, 535, 0, 0, 0 },
    new short[] { 1032, 328, 0, 0, 13 },
    new short[] { 1047, 392, 0, 4, -1 },
    new short[] { 1050, 49, 0, 0, -1 },
    new short[] { 1035, 52, 0, 0, 0 },
    new short[] { 1036, 541, 0, 0, 0 },
  };

  /**
   * A single all-zero row ending with -1, so only index 0 exists.
   */
  static short[][] endingDefs = {
    new short[] { 0, 0, 0, 0, -1 },
  };

  static
  {
    // Built during class initialisation but never stored in a field.
    int[][] bossConfig = {
      {75, 8, 10000, 13, 1, 5, 100},
      {75, 30, 60, 14, 1, 18, 50},
      {200, 8, 30, 13, 1, 5, 100},
    };
  }

}
