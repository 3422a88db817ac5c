/*
 * Holds fixed tables of integer ids as public static final int arrays, plus int constants that
 * name positions inside some of those arrays. Each STYLEABLE_nnn_INDEX_k constant equals k and is
 * a position in the array STYLEABLE_nnn, so STYLEABLE_nnn[STYLEABLE_nnn_INDEX_k] reads that
 * array's k-th id. There are no methods and no instance state; the class is abstract and has only
 * static fields, so everything is reached through the class name. Only the array references are
 * final: element values can still be written, and every reader shares the same array object.
 */
package resources;

/**
 * Attribute id arrays, each followed by the indices of its entries.
 */
public abstract class ResourceIds
{
    /**
     * 29 ascending ids with no INDEX constants, so positions must be counted by hand: position 0
     * holds 2130968674 and position 28 holds 2130969783. Five of its ids, including both of those,
     * also appear in STYLEABLE_005, and its run 2130968910 to 2130968915 reappears in
     * STYLEABLE_134.
     */
    public static final int[] STYLEABLE_001 = {
        2130968674, 2130968681, 2130968682, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
        2130968915, 2130968969, 2130968995, 2130968996, 2130969029, 2130969151, 2130969159, 2130969165,
        2130969166, 2130969170, 2130969184, 2130969212, 2130969335, 2130969459, 2130969510, 2130969527,
        2130969528, 2130969640, 2130969644, 2130969769, 2130969783
    };

    /**
     * Single-entry array, read only at position 0; the same id also opens STYLEABLE_043,
     * STYLEABLE_068 and STYLEABLE_101.
     */
    public static final int[] STYLEABLE_002 = {
        16842931
    };

    /**
     * Single entry at position 0; the same id also sits in STYLEABLE_027, STYLEABLE_038,
     * STYLEABLE_039, STYLEABLE_041, STYLEABLE_132 and STYLEABLE_135.
     */
    public static final int[] STYLEABLE_003 = {
        16843071
    };

    /**
     * Zero-length array: a loop over it runs no times, and reading any position throws
     * ArrayIndexOutOfBoundsException; no INDEX constants refer to it.
     */
    public static final int[] STYLEABLE_004 = {
    };

    /**
     * Six ascending ids; all but 2130968826 also appear in STYLEABLE_001, but positions are not
     * shared, for example 2130969151 is at position 3 here and at 13 there.
     */
    public static final int[] STYLEABLE_005 = {
        2130968674, 2130968681, 2130968826, 2130969151, 2130969644, 2130969783
    };

    /**
     * Two-entry array without INDEX constants; the only valid positions are 0 and 1.
     */
    public static final int[] STYLEABLE_006 = {
        2130969060, 2130969191
    };

    /**
     * Eight ascending ids, one smaller id first and then seven larger ones; with no INDEX
     * constants, position 7 (2130969596) is the last valid index.
     */
    public static final int[] STYLEABLE_007 = {
        16842994, 2130968744, 2130968747, 2130969322, 2130969323, 2130969454, 2130969588, 2130969596
    };

    /**
     * Six ids with exactly the same contents and order as STYLEABLE_123; they are still two
     * distinct array objects, so Arrays.equals on them is true while == is false, and writing an
     * element of one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_008 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    /**
     * Two ids; the second, 16843161, is also the first entry of STYLEABLE_010 and the only entry
     * of STYLEABLE_124.
     */
    public static final int[] STYLEABLE_009 = {
        16842960, 16843161
    };

    /**
     * Four ascending ids, opening with the id that STYLEABLE_009 ends on; 16843849 to 16843851
     * follow as a consecutive run.
     */
    public static final int[] STYLEABLE_010 = {
        16843161, 16843849, 16843850, 16843851
    };

    /**
     * Nine ids, each position covered by an INDEX constant below; 2130969029 at position 3 is
     * shared with ten other arrays here, among them STYLEABLE_046, which holds nothing else.
     */
    public static final int[] STYLEABLE_011 = {
        16842964, 16843919, 16844096, 2130969029, 2130969061, 2130969311, 2130969312, 2130969313,
        2130969630
    };

    /**
     * Constants 0 to 8 cover every position with no gap; for example
     * STYLEABLE_011[STYLEABLE_011_INDEX_8] reads 2130969630, the last entry.
     */
    public static final int STYLEABLE_011_INDEX_0 = 0;
    public static final int STYLEABLE_011_INDEX_1 = 1;
    public static final int STYLEABLE_011_INDEX_2 = 2;
    public static final int STYLEABLE_011_INDEX_3 = 3;
    public static final int STYLEABLE_011_INDEX_4 = 4;
    public static final int STYLEABLE_011_INDEX_5 = 5;
    public static final int STYLEABLE_011_INDEX_6 = 6;
    public static final int STYLEABLE_011_INDEX_7 = 7;
    public static final int STYLEABLE_011_INDEX_8 = 8;

    /**
     * Four ascending ids in two consecutive pairs, 2130969621 and 2130969622, then 2130969626 and
     * 2130969627; no INDEX constants.
     */
    public static final int[] STYLEABLE_012 = {
        2130969621, 2130969622, 2130969626, 2130969627
    };

    /**
     * Three consecutive ids, so the id at position k is 2130969308 + k.
     */
    public static final int[] STYLEABLE_013 = {
        2130969308, 2130969309, 2130969310
    };

    /**
     * The three constants cover every position; STYLEABLE_013[STYLEABLE_013_INDEX_2] gives
     * 2130969308 + 2 = 2130969310.
     */
    public static final int STYLEABLE_013_INDEX_0 = 0;
    public static final int STYLEABLE_013_INDEX_1 = 1;
    public static final int STYLEABLE_013_INDEX_2 = 2;

    /**
     * Second zero-length array, equal in contents to STYLEABLE_004 but a separate object; any
     * indexed read throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_014 = {
    };

    /**
     * Four ids; the last two, 2130969766 and 2130969767, are consecutive. No INDEX constants.
     */
    public static final int[] STYLEABLE_015 = {
        16843033, 2130969610, 2130969766, 2130969767
    };

    /**
     * Four ids: 16843074, which STYLEABLE_126 also holds, then the consecutive run 2130969760 to
     * 2130969762.
     */
    public static final int[] STYLEABLE_016 = {
        16843074, 2130969760, 2130969761, 2130969762
    };

    /**
     * Seven smaller ids in ascending order; 16843117 to 16843120 form one run and 16843666 to
     * 16843667 another.
     */
    public static final int[] STYLEABLE_017 = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * 22 ascending ids with no INDEX constants; positions 1 to 5 are the run 2130968668 to
     * 2130968672, and the four larger ids that close STYLEABLE_130 sit here at positions 16, 17,
     * 20 and 21.
     */
    public static final int[] STYLEABLE_018 = {
        16842804, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130969008, 2130969009,
        2130969010, 2130969011, 2130969013, 2130969014, 2130969015, 2130969016, 2130969033, 2130969093,
        2130969129, 2130969138, 2130969239, 2130969315, 2130969693, 2130969742
    };

    /**
     * 127 ascending ids, the longest array here, with no INDEX constants, so any position must be
     * counted; position 2 holds 2130968576, and the run from there to 2130968608 skips only
     * 2130968589, which STYLEABLE_090 holds.
     */
    public static final int[] STYLEABLE_019 = {
        16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
        2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
        2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
        2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
        2130968607, 2130968608, 2130968612, 2130968618, 2130968619, 2130968620, 2130968621, 2130968666,
        2130968717, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968749, 2130968750,
        2130968774, 2130968785, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845,
        2130968846, 2130968871, 2130968873, 2130968895, 2130968925, 2130968986, 2130968991, 2130968992,
        2130968998, 2130969003, 2130969020, 2130969021, 2130969025, 2130969026, 2130969028, 2130969165,
        2130969182, 2130969318, 2130969319, 2130969320, 2130969321, 2130969324, 2130969325, 2130969327,
        2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969487, 2130969488,
        2130969489, 2130969509, 2130969511, 2130969532, 2130969534, 2130969535, 2130969536, 2130969556,
        2130969560, 2130969562, 2130969563, 2130969607, 2130969608, 2130969656, 2130969716, 2130969718,
        2130969719, 2130969720, 2130969722, 2130969723, 2130969724, 2130969725, 2130969731, 2130969732,
        2130969786, 2130969787, 2130969789, 2130969790, 2130969835, 2130969845, 2130969846, 2130969847,
        2130969848, 2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854
    };

    /**
     * 22 ascending ids, every position named by an INDEX constant; positions 1 to 14 hold
     * 2130968685 to 2130968699 with only 2130968690 missing.
     */
    public static final int[] STYLEABLE_020 = {
        2130968675, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968691, 2130968692,
        2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130969167,
        2130969168, 2130969394, 2130969466, 2130969468, 2130969833, 2130969834
    };

    /**
     * Constants 0 to 21 match every position; STYLEABLE_020[STYLEABLE_020_INDEX_15] is 2130969167
     * and INDEX_16 reads the next id, 2130969168.
     */
    public static final int STYLEABLE_020_INDEX_0 = 0;
    public static final int STYLEABLE_020_INDEX_1 = 1;
    public static final int STYLEABLE_020_INDEX_2 = 2;
    public static final int STYLEABLE_020_INDEX_3 = 3;
    public static final int STYLEABLE_020_INDEX_4 = 4;
    public static final int STYLEABLE_020_INDEX_5 = 5;
    public static final int STYLEABLE_020_INDEX_6 = 6;
    public static final int STYLEABLE_020_INDEX_7 = 7;
    public static final int STYLEABLE_020_INDEX_8 = 8;
    public static final int STYLEABLE_020_INDEX_9 = 9;
    public static final int STYLEABLE_020_INDEX_10 = 10;
    public static final int STYLEABLE_020_INDEX_11 = 11;
    public static final int STYLEABLE_020_INDEX_12 = 12;
    public static final int STYLEABLE_020_INDEX_13 = 13;
    public static final int STYLEABLE_020_INDEX_14 = 14;
    public static final int STYLEABLE_020_INDEX_15 = 15;
    public static final int STYLEABLE_020_INDEX_16 = 16;
    public static final int STYLEABLE_020_INDEX_17 = 17;
    public static final int STYLEABLE_020_INDEX_18 = 18;
    public static final int STYLEABLE_020_INDEX_19 = 19;
    public static final int STYLEABLE_020_INDEX_20 = 20;
    public static final int STYLEABLE_020_INDEX_21 = 21;

    /**
     * Nine ids with no INDEX constants; one smaller id, then eight larger ones in ascending order.
     */
    public static final int[] STYLEABLE_021 = {
        16843065, 2130969156, 2130969185, 2130969406, 2130969580, 2130969582, 2130969798, 2130969801,
        2130969806
    };

    /**
     * 17 ascending ids; positions 3 to 9 hold the consecutive run 2130969079 to 2130969085. No
     * INDEX constants.
     */
    public static final int[] STYLEABLE_022 = {
        2130968616, 2130968683, 2130969029, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
        2130969084, 2130969085, 2130969160, 2130969402, 2130969458, 2130969480, 2130969482, 2130969483,
        2130969542
    };

    /**
     * Three ids, one smaller and two larger; all three positions have INDEX constants.
     */
    public static final int[] STYLEABLE_023 = {
        16843072, 2130968901, 2130969206
    };

    /**
     * Each constant equals its position; STYLEABLE_023[STYLEABLE_023_INDEX_0] reads 16843072, the
     * lone smaller id.
     */
    public static final int STYLEABLE_023_INDEX_0 = 0;
    public static final int STYLEABLE_023_INDEX_1 = 1;
    public static final int STYLEABLE_023_INDEX_2 = 2;

    /**
     * 24 ascending ids; positions 14 to 20 hold exactly the seven ids of STYLEABLE_060 in the same
     * order, and its first five ids also open STYLEABLE_117.
     */
    public static final int[] STYLEABLE_024 = {
        16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968707, 2130968708, 2130968709,
        2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969146, 2130969343, 2130969344,
        2130969345, 2130969480, 2130969482, 2130969483, 2130969486, 2130969566, 2130969574, 2130969579
    };

    /**
     * Constants run from 0 to 21 and then jump to 23: no constant names position 22, which holds
     * 2130969574, so reading it takes the literal index 22. STYLEABLE_024[STYLEABLE_024_INDEX_23]
     * reads 2130969579, the last entry.
     */
    public static final int STYLEABLE_024_INDEX_0 = 0;
    public static final int STYLEABLE_024_INDEX_1 = 1;
    public static final int STYLEABLE_024_INDEX_2 = 2;
    public static final int STYLEABLE_024_INDEX_3 = 3;
    public static final int STYLEABLE_024_INDEX_4 = 4;
    public static final int STYLEABLE_024_INDEX_5 = 5;
    public static final int STYLEABLE_024_INDEX_6 = 6;
    public static final int STYLEABLE_024_INDEX_7 = 7;
    public static final int STYLEABLE_024_INDEX_8 = 8;
    public static final int STYLEABLE_024_INDEX_9 = 9;
    public static final int STYLEABLE_024_INDEX_10 = 10;
    public static final int STYLEABLE_024_INDEX_11 = 11;
    public static final int STYLEABLE_024_INDEX_12 = 12;
    public static final int STYLEABLE_024_INDEX_13 = 13;
    public static final int STYLEABLE_024_INDEX_14 = 14;
    public static final int STYLEABLE_024_INDEX_15 = 15;
    public static final int STYLEABLE_024_INDEX_16 = 16;
    public static final int STYLEABLE_024_INDEX_17 = 17;
    public static final int STYLEABLE_024_INDEX_18 = 18;
    public static final int STYLEABLE_024_INDEX_19 = 19;
    public static final int STYLEABLE_024_INDEX_20 = 20;
    public static final int STYLEABLE_024_INDEX_21 = 21;
    public static final int STYLEABLE_024_INDEX_23 = 23;

    /**
     * Single-entry array, so 0 is its only valid position.
     */
    public static final int[] STYLEABLE_025 = {
        2130968625
    };

    /**
     * Two ids; the only valid positions are 0 and 1.
     */
    public static final int[] STYLEABLE_026 = {
        2130969531, 2130969577
    };

    /**
     * 13 ascending ids with no INDEX constants; it begins with the consecutive ids 16843071 and
     * 16843072, and its last five ids all appear in STYLEABLE_116, which also holds 2130968918 and
     * 2130968921 between them.
     */
    public static final int[] STYLEABLE_027 = {
        16843071, 16843072, 2130968760, 2130968761, 2130968762, 2130968764, 2130968765, 2130968766,
        2130968916, 2130968917, 2130968919, 2130968920, 2130968922
    };

    /**
     * Four ids: one smaller id, then the consecutive run 2130968771 to 2130968773.
     */
    public static final int[] STYLEABLE_028 = {
        16843016, 2130968771, 2130968772, 2130968773
    };

    /**
     * 42 ascending ids; seven smaller ids come first, so the larger ids start at position 7. The
     * INDEX constants below skip positions 2 and 38.
     */
    public static final int[] STYLEABLE_029 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968777, 2130968778,
        2130968782, 2130968783, 2130968786, 2130968787, 2130968788, 2130968790, 2130968791, 2130968792,
        2130968793, 2130968794, 2130968795, 2130968796, 2130968801, 2130968802, 2130968803, 2130968805,
        2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969047,
        2130969157, 2130969171, 2130969176, 2130969545, 2130969566, 2130969574, 2130969584, 2130969733,
        2130969743
    };

    /**
     * Each constant equals its position. Positions 0 and 1 are named but 2, holding 16842904, is
     * not, and INDEX_3 follows directly; STYLEABLE_029[STYLEABLE_029_INDEX_3] reads 16842923.
     */
    public static final int STYLEABLE_029_INDEX_0 = 0;
    public static final int STYLEABLE_029_INDEX_1 = 1;
    public static final int STYLEABLE_029_INDEX_3 = 3;
    public static final int STYLEABLE_029_INDEX_4 = 4;
    public static final int STYLEABLE_029_INDEX_5 = 5;
    public static final int STYLEABLE_029_INDEX_6 = 6;
    public static final int STYLEABLE_029_INDEX_7 = 7;
    public static final int STYLEABLE_029_INDEX_8 = 8;
    public static final int STYLEABLE_029_INDEX_9 = 9;
    public static final int STYLEABLE_029_INDEX_10 = 10;
    public static final int STYLEABLE_029_INDEX_11 = 11;
    public static final int STYLEABLE_029_INDEX_12 = 12;
    public static final int STYLEABLE_029_INDEX_13 = 13;
    public static final int STYLEABLE_029_INDEX_14 = 14;
    public static final int STYLEABLE_029_INDEX_15 = 15;
    public static final int STYLEABLE_029_INDEX_16 = 16;
    public static final int STYLEABLE_029_INDEX_17 = 17;
    public static final int STYLEABLE_029_INDEX_18 = 18;
    public static final int STYLEABLE_029_INDEX_19 = 19;
    public static final int STYLEABLE_029_INDEX_20 = 20;
    public static final int STYLEABLE_029_INDEX_21 = 21;
    public static final int STYLEABLE_029_INDEX_22 = 22;
    public static final int STYLEABLE_029_INDEX_23 = 23;
    public static final int STYLEABLE_029_INDEX_24 = 24;
    public static final int STYLEABLE_029_INDEX_25 = 25;
    public static final int STYLEABLE_029_INDEX_26 = 26;
    public static final int STYLEABLE_029_INDEX_27 = 27;
    public static final int STYLEABLE_029_INDEX_28 = 28;
    public static final int STYLEABLE_029_INDEX_29 = 29;
    public static final int STYLEABLE_029_INDEX_30 = 30;
    public static final int STYLEABLE_029_INDEX_31 = 31;
    public static final int STYLEABLE_029_INDEX_32 = 32;
    public static final int STYLEABLE_029_INDEX_33 = 33;
    public static final int STYLEABLE_029_INDEX_34 = 34;
    public static final int STYLEABLE_029_INDEX_35 = 35;
    public static final int STYLEABLE_029_INDEX_36 = 36;
    public static final int STYLEABLE_029_INDEX_37 = 37;
    /**
     * Position 38, holding 2130969574, has no constant; INDEX_37 (2130969566) is followed straight
     * by INDEX_39, which reads 2130969584.
     */
    public static final int STYLEABLE_029_INDEX_39 = 39;
    public static final int STYLEABLE_029_INDEX_40 = 40;
    public static final int STYLEABLE_029_INDEX_41 = 41;

    /**
     * Seven ascending ids with no INDEX constants; 2130968797 to 2130968799 are consecutive.
     */
    public static final int[] STYLEABLE_030 = {
        2130968776, 2130968797, 2130968798, 2130968799, 2130969564, 2130969597, 2130969599
    };

    /**
     * Three ids, each two above the one before.
     */
    public static final int[] STYLEABLE_031 = {
        2130969186, 2130969188, 2130969190
    };

    /**
     * Two ids, both named by INDEX constants below.
     */
    public static final int[] STYLEABLE_032 = {
        2130968815, 2130968818
    };

    /**
     * INDEX_0 reads 2130968815 and INDEX_1 reads 2130968818.
     */
    public static final int STYLEABLE_032_INDEX_0 = 0;
    public static final int STYLEABLE_032_INDEX_1 = 1;

    /**
     * Three ascending ids; the middle one, 2130969374, is the only entry of STYLEABLE_107.
     */
    public static final int[] STYLEABLE_033 = {
        2130968816, 2130969374, 2130969565
    };

    /**
     * All three positions named; STYLEABLE_033[STYLEABLE_033_INDEX_1] and
     * STYLEABLE_107[STYLEABLE_107_INDEX_0] yield the same id, 2130969374.
     */
    public static final int STYLEABLE_033_INDEX_0 = 0;
    public static final int STYLEABLE_033_INDEX_1 = 1;
    public static final int STYLEABLE_033_INDEX_2 = 2;

    /**
     * 24 ascending ids, every one with an INDEX constant; positions 4 to 11 are the consecutive
     * run 2130969063 to 2130969070.
     */
    public static final int[] STYLEABLE_034 = {
        2130968830, 2130968831, 2130968832, 2130968923, 2130969063, 2130969064, 2130969065, 2130969066,
        2130969067, 2130969068, 2130969069, 2130969070, 2130969078, 2130969140, 2130969397, 2130969550,
        2130969552, 2130969631, 2130969769, 2130969771, 2130969772, 2130969779, 2130969782, 2130969785
    };

    /**
     * Constants 0 to 23 cover the array without gaps; STYLEABLE_034_INDEX_12 reads 2130969078, the
     * first id after that run, and INDEX_23 reads the last, 2130969785.
     */
    public static final int STYLEABLE_034_INDEX_0 = 0;
    public static final int STYLEABLE_034_INDEX_1 = 1;
    public static final int STYLEABLE_034_INDEX_2 = 2;
    public static final int STYLEABLE_034_INDEX_3 = 3;
    public static final int STYLEABLE_034_INDEX_4 = 4;
    public static final int STYLEABLE_034_INDEX_5 = 5;
    public static final int STYLEABLE_034_INDEX_6 = 6;
    public static final int STYLEABLE_034_INDEX_7 = 7;
    public static final int STYLEABLE_034_INDEX_8 = 8;
    public static final int STYLEABLE_034_INDEX_9 = 9;
    public static final int STYLEABLE_034_INDEX_10 = 10;
    public static final int STYLEABLE_034_INDEX_11 = 11;
    public static final int STYLEABLE_034_INDEX_12 = 12;
    public static final int STYLEABLE_034_INDEX_13 = 13;
    public static final int STYLEABLE_034_INDEX_14 = 14;
    public static final int STYLEABLE_034_INDEX_15 = 15;
    public static final int STYLEABLE_034_INDEX_16 = 16;
    public static final int STYLEABLE_034_INDEX_17 = 17;
    public static final int STYLEABLE_034_INDEX_18 = 18;
    public static final int STYLEABLE_034_INDEX_19 = 19;
    public static final int STYLEABLE_034_INDEX_20 = 20;
    public static final int STYLEABLE_034_INDEX_21 = 21;
    public static final int STYLEABLE_034_INDEX_22 = 22;
    public static final int STYLEABLE_034_INDEX_23 = 23;

    /**
     * Two consecutive ids.
     */
    public static final int[] STYLEABLE_035 = {
        2130969252, 2130969253
    };

    /**
     * Both entries are named, so STYLEABLE_035[STYLEABLE_035_INDEX_1] equals
     * STYLEABLE_035[STYLEABLE_035_INDEX_0] + 1, that is 2130969253.
     */
    public static final int STYLEABLE_035_INDEX_0 = 0;
    public static final int STYLEABLE_035_INDEX_1 = 1;

    /**
     * Five ascending ids, three smaller then two larger; no INDEX constants.
     */
    public static final int[] STYLEABLE_036 = {
        16843173, 16843551, 16844359, 2130968626, 2130969235
    };

    /**
     * Four ids; the first two also open STYLEABLE_079, and 2130968751 also appears in
     * STYLEABLE_079 and STYLEABLE_082.
     */
    public static final int[] STYLEABLE_037 = {
        16843015, 2130968741, 2130968751, 2130968752
    };

    /**
     * 110 ascending ids with no INDEX constants; the run 2130969254 to 2130969304 is complete
     * except for 2130969296, which STYLEABLE_043 holds. STYLEABLE_041 has the same ids except
     * 2130969836, plus 16843189, 16843190 and 2130968985, so the same position can hold different
     * ids in the two arrays.
     */
    public static final int[] STYLEABLE_038 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968701,
        2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130969007, 2130969109, 2130969110,
        2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
        2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
        2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
        2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
        2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
        2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
        2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
        2130969294, 2130969295, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
        2130969303, 2130969304, 2130969448, 2130969449, 2130969495, 2130969503, 2130969810, 2130969812,
        2130969836
    };

    /**
     * 91 ascending ids with no INDEX constants; it shares the 2130969254 to 2130969304 run with
     * STYLEABLE_038 and STYLEABLE_041, again without 2130969296, but opens with a different set of
     * smaller ids, including the run 16842965 to 16842969.
     */
    public static final int[] STYLEABLE_039 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
        16843071, 16843072, 16843699, 16843700, 16843840, 2130968701, 2130968702, 2130968703, 2130968769,
        2130968902, 2130968905, 2130968906, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
        2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
        2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969246, 2130969254, 2130969255,
        2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
        2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
        2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
        2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
        2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
        2130969307
    };

    /**
     * Two ids; positions 0 and 1 are the only valid ones.
     */
    public static final int[] STYLEABLE_040 = {
        2130968908, 2130969507
    };

    /**
     * 112 ascending ids without INDEX constants; compared with STYLEABLE_038 it inserts 16843189
     * and 16843190 at positions 13 and 14 and later 2130968985, so 2130969007 sits at 34 there but
     * at 37 here.
     */
    public static final int[] STYLEABLE_041 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968632, 2130968701, 2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130968985,
        2130969007, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
        2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124,
        2130969125, 2130969126, 2130969127, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
        2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
        2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
        2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
        2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
        2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969297, 2130969298, 2130969299,
        2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969448, 2130969449, 2130969495,
        2130969503, 2130969810, 2130969812
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_042 = {
        2130969234, 2130969629
    };

    /**
     * Seven ids; it holds 2130969296, the id missing from the long runs of STYLEABLE_038,
     * STYLEABLE_039, STYLEABLE_041 and STYLEABLE_066, and 2130969249 to 2130969251 form a
     * consecutive run.
     */
    public static final int[] STYLEABLE_043 = {
        16842931, 2130969249, 2130969250, 2130969251, 2130969296, 2130969305, 2130969306
    };

    /**
     * Nine ascending ids; positions 1 to 6 are the consecutive run 2130968963 to 2130968968.
     */
    public static final int[] STYLEABLE_044 = {
        2130968665, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968970,
        2130968971
    };

    /**
     * Eight ascending ids with no INDEX constants; only the first two, 2130968637 and 2130968638,
     * are consecutive.
     */
    public static final int[] STYLEABLE_045 = {
        2130968637, 2130968638, 2130968700, 2130968838, 2130969012, 2130969145, 2130969606, 2130969745
    };

    /**
     * Single entry, the id 2130969029 that ten other arrays here also hold, such as STYLEABLE_011
     * at position 3.
     */
    public static final int[] STYLEABLE_046 = {
        2130969029
    };

    /**
     * Seven ascending ids; 2130969071 and 2130969072 are consecutive, and 2130969157 and
     * 2130969584 also appear together in STYLEABLE_029 and STYLEABLE_049.
     */
    public static final int[] STYLEABLE_047 = {
        2130968829, 2130969029, 2130969071, 2130969072, 2130969157, 2130969584, 2130969589
    };

    /**
     * Two consecutive ids; the first is the sole entry of STYLEABLE_050.
     */
    public static final int[] STYLEABLE_048 = {
        2130968704, 2130968705
    };

    /**
     * Both positions named; STYLEABLE_048[STYLEABLE_048_INDEX_0] and
     * STYLEABLE_050[STYLEABLE_050_INDEX_0] read the same id, 2130968704.
     */
    public static final int STYLEABLE_048_INDEX_0 = 0;
    public static final int STYLEABLE_048_INDEX_1 = 1;

    /**
     * 17 ascending ids opened by one smaller id; positions 13 and 14 hold 2130969566 and
     * 2130969574, the pair that alone makes up STYLEABLE_083.
     */
    public static final int[] STYLEABLE_049 = {
        16842766, 2130968683, 2130968684, 2130968716, 2130969029, 2130969047, 2130969086, 2130969087,
        2130969157, 2130969169, 2130969396, 2130969526, 2130969545, 2130969566, 2130969574, 2130969584,
        2130969827
    };

    /**
     * Constants name positions 0 to 12, then 15 and 16; positions 13 and 14 have none, so reading
     * them takes literal indices. STYLEABLE_049[STYLEABLE_049_INDEX_15] reads 2130969584 and
     * INDEX_16 the last id, 2130969827.
     */
    public static final int STYLEABLE_049_INDEX_0 = 0;
    public static final int STYLEABLE_049_INDEX_1 = 1;
    public static final int STYLEABLE_049_INDEX_2 = 2;
    public static final int STYLEABLE_049_INDEX_3 = 3;
    public static final int STYLEABLE_049_INDEX_4 = 4;
    public static final int STYLEABLE_049_INDEX_5 = 5;
    public static final int STYLEABLE_049_INDEX_6 = 6;
    public static final int STYLEABLE_049_INDEX_7 = 7;
    public static final int STYLEABLE_049_INDEX_8 = 8;
    public static final int STYLEABLE_049_INDEX_9 = 9;
    public static final int STYLEABLE_049_INDEX_10 = 10;
    public static final int STYLEABLE_049_INDEX_11 = 11;
    public static final int STYLEABLE_049_INDEX_12 = 12;
    public static final int STYLEABLE_049_INDEX_15 = 15;
    public static final int STYLEABLE_049_INDEX_16 = 16;

    /**
     * One-entry array; its only id is also the first entry of STYLEABLE_048.
     */
    public static final int[] STYLEABLE_050 = {
        2130968704
    };

    /**
     * Reads 2130968704; any other index on this array throws ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_050_INDEX_0 = 0;

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_051 = {
        2130969223, 2130969316
    };

    /**
     * Seven consecutive ids, so the id at position k is 2130969130 + k; position 6 gives
     * 2130969136.
     */
    public static final int[] STYLEABLE_052 = {
        2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136
    };

    /**
     * Ten ascending ids, five smaller then five larger; 2130969137 to 2130969139 are consecutive,
     * and 2130969138 also appears in STYLEABLE_018 and STYLEABLE_130.
     */
    public static final int[] STYLEABLE_053 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969128, 2130969137, 2130969138, 2130969139,
        2130969817
    };

    /**
     * Three ids, every position named by a constant below.
     */
    public static final int[] STYLEABLE_054 = {
        16843017, 16843264, 2130969142
    };

    /**
     * STYLEABLE_054[STYLEABLE_054_INDEX_2] reads 2130969142, the one larger id; positions 0 and 1
     * hold smaller ids.
     */
    public static final int STYLEABLE_054_INDEX_0 = 0;
    public static final int STYLEABLE_054_INDEX_1 = 1;
    public static final int STYLEABLE_054_INDEX_2 = 2;

    /**
     * Three ids; STYLEABLE_056 keeps the first and last and drops 16842960, so 16842961 is at
     * position 2 here but at position 1 there.
     */
    public static final int[] STYLEABLE_055 = {
        16842755, 16842960, 16842961
    };

    /**
     * Two ids, the outer two of STYLEABLE_055; positions in the two arrays do not line up.
     */
    public static final int[] STYLEABLE_056 = {
        16842755, 16842961
    };

    /**
     * Twelve smaller ids in ascending order; 16844048 to 16844051 are consecutive.
     */
    public static final int[] STYLEABLE_057 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
    };

    /**
     * Two smaller ids; 16843173 also opens STYLEABLE_036 and sits in STYLEABLE_098.
     */
    public static final int[] STYLEABLE_058 = {
        16843173, 16844052
    };

    /**
     * Nine ascending ids; 2130969546 to 2130969548 are consecutive.
     */
    public static final int[] STYLEABLE_059 = {
        2130968628, 2130968735, 2130968924, 2130968960, 2130969478, 2130969546, 2130969547, 2130969548,
        2130969838
    };

    /**
     * Seven ids, the same ids in the same order as positions 14 to 20 of STYLEABLE_024, so
     * position k here matches position k + 14 there.
     */
    public static final int[] STYLEABLE_060 = {
        2130969343, 2130969344, 2130969345, 2130969480, 2130969482, 2130969483, 2130969486
    };

    /**
     * 18 ascending ids; positions 0 to 9 are the consecutive run 16843551 to 16843560.
     */
    public static final int[] STYLEABLE_061 = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968962, 2130969144, 2130969448, 2130969450, 2130969810, 2130969812
    };

    /**
     * 20 ids whose first 16 match STYLEABLE_064 position for position; only the tail differs,
     * ending 2130969840 to 2130969843 where STYLEABLE_064 ends 2130969839 to 2130969842.
     */
    public static final int[] STYLEABLE_062 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968962, 2130969144, 2130969448, 2130969450, 2130969810, 2130969812, 2130969840,
        2130969841, 2130969842, 2130969843
    };

    /**
     * Twelve ascending ids; 2130969497 to 2130969500 are consecutive.
     */
    public static final int[] STYLEABLE_063 = {
        2130968962, 2130969007, 2130969144, 2130969232, 2130969450, 2130969495, 2130969497, 2130969498,
        2130969499, 2130969500, 2130969600, 2130969810
    };

    /**
     * 20 ids, identical to STYLEABLE_062 at positions 0 to 15; from position 16 each entry here is
     * one lower than the entry at the same position there, 2130969839 against 2130969840.
     */
    public static final int[] STYLEABLE_064 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968962, 2130969144, 2130969448, 2130969450, 2130969810, 2130969812, 2130969839,
        2130969840, 2130969841, 2130969842
    };

    /**
     * Ten ascending ids ending with the consecutive run 2130969814 to 2130969816.
     */
    public static final int[] STYLEABLE_065 = {
        2130969144, 2130969450, 2130969451, 2130969452, 2130969469, 2130969471, 2130969472, 2130969814,
        2130969815, 2130969816
    };

    /**
     * 68 ascending ids with no INDEX constants; its 2130969254 to 2130969304 run lacks both
     * 2130969285 and 2130969296, one id more than STYLEABLE_038 lacks.
     */
    public static final int[] STYLEABLE_066 = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968701, 2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130969254, 2130969255,
        2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
        2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
        2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969286, 2130969287, 2130969288,
        2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969297,
        2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969395,
        2130969399, 2130969405, 2130969409
    };

    /**
     * Nine ascending ids, five smaller and four larger.
     */
    public static final int[] STYLEABLE_067 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968996, 2130969001, 2130969400, 2130969583
    };

    /**
     * Four ids, opening with the same id as STYLEABLE_002.
     */
    public static final int[] STYLEABLE_068 = {
        16842931, 16842996, 16842997, 16843137
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_069 = {
        2130969183, 2130969187
    };

    /**
     * Two consecutive smaller ids.
     */
    public static final int[] STYLEABLE_070 = {
        16843436, 16843437
    };

    /**
     * Four consecutive ids, 2130968676 + k at position k.
     */
    public static final int[] STYLEABLE_071 = {
        2130968676, 2130968677, 2130968678, 2130968679
    };

    /**
     * Six consecutive ids, so position 5 holds 2130969346 + 5 = 2130969351.
     */
    public static final int[] STYLEABLE_072 = {
        2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351
    };

    /**
     * Six ids, two smaller and four consecutive larger ones; every position has an INDEX constant.
     */
    public static final int[] STYLEABLE_073 = {
        16843296, 16843916, 2130969592, 2130969593, 2130969594, 2130969595
    };

    /**
     * Constants 0 to 5 cover the whole array; INDEX_2 through INDEX_5 read 2130969592 through
     * 2130969595.
     */
    public static final int STYLEABLE_073_INDEX_0 = 0;
    public static final int STYLEABLE_073_INDEX_1 = 1;
    public static final int STYLEABLE_073_INDEX_2 = 2;
    public static final int STYLEABLE_073_INDEX_3 = 3;
    public static final int STYLEABLE_073_INDEX_4 = 4;
    public static final int STYLEABLE_073_INDEX_5 = 5;

    /**
     * 22 ascending ids; positions 17 and 18 hold 2130969566 and 2130969574 and are the only ones
     * without INDEX constants.
     */
    public static final int[] STYLEABLE_074 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968683, 2130968684, 2130968933,
        2130969029, 2130969170, 2130969172, 2130969173, 2130969174, 2130969177, 2130969178, 2130969545,
        2130969566, 2130969574, 2130969632, 2130969633, 2130969784
    };

    /**
     * Each constant equals its position, for 0 to 16 and 19 to 21;
     * STYLEABLE_074[STYLEABLE_074_INDEX_19] reads 2130969632, and reading positions 17 or 18 takes
     * literal indices.
     */
    public static final int STYLEABLE_074_INDEX_0 = 0;
    public static final int STYLEABLE_074_INDEX_1 = 1;
    public static final int STYLEABLE_074_INDEX_2 = 2;
    public static final int STYLEABLE_074_INDEX_3 = 3;
    public static final int STYLEABLE_074_INDEX_4 = 4;
    public static final int STYLEABLE_074_INDEX_5 = 5;
    public static final int STYLEABLE_074_INDEX_6 = 6;
    public static final int STYLEABLE_074_INDEX_7 = 7;
    public static final int STYLEABLE_074_INDEX_8 = 8;
    public static final int STYLEABLE_074_INDEX_9 = 9;
    public static final int STYLEABLE_074_INDEX_10 = 10;
    public static final int STYLEABLE_074_INDEX_11 = 11;
    public static final int STYLEABLE_074_INDEX_12 = 12;
    public static final int STYLEABLE_074_INDEX_13 = 13;
    public static final int STYLEABLE_074_INDEX_14 = 14;
    public static final int STYLEABLE_074_INDEX_15 = 15;
    public static final int STYLEABLE_074_INDEX_16 = 16;
    public static final int STYLEABLE_074_INDEX_19 = 19;
    public static final int STYLEABLE_074_INDEX_20 = 20;
    public static final int STYLEABLE_074_INDEX_21 = 21;

    /**
     * Four ids, each with an INDEX constant; 2130969564 and 2130969599 also appear in
     * STYLEABLE_030.
     */
    public static final int[] STYLEABLE_075 = {
        16842766, 2130968775, 2130969564, 2130969599
    };

    /**
     * STYLEABLE_075[STYLEABLE_075_INDEX_0] reads 16842766, the lone smaller id; INDEX_3 reads the
     * last, 2130969599.
     */
    public static final int STYLEABLE_075_INDEX_0 = 0;
    public static final int STYLEABLE_075_INDEX_1 = 1;
    public static final int STYLEABLE_075_INDEX_2 = 2;
    public static final int STYLEABLE_075_INDEX_3 = 3;

    /**
     * Ten ascending ids; positions 0 and 5 have no INDEX constants below.
     */
    public static final int[] STYLEABLE_076 = {
        16843277, 2130968972, 2130968973, 2130968974, 2130968975, 2130969465, 2130969533, 2130969855,
        2130969856, 2130969857
    };

    /**
     * Constants start at 1, not 0: position 0 (16843277) and position 5 (2130969465) are unnamed.
     * STYLEABLE_076[STYLEABLE_076_INDEX_6] reads 2130969533, and INDEX_7 to INDEX_9 read the
     * consecutive ids 2130969855 to 2130969857.
     */
    public static final int STYLEABLE_076_INDEX_1 = 1;
    public static final int STYLEABLE_076_INDEX_2 = 2;
    public static final int STYLEABLE_076_INDEX_3 = 3;
    public static final int STYLEABLE_076_INDEX_4 = 4;
    public static final int STYLEABLE_076_INDEX_6 = 6;
    public static final int STYLEABLE_076_INDEX_7 = 7;
    public static final int STYLEABLE_076_INDEX_8 = 8;
    public static final int STYLEABLE_076_INDEX_9 = 9;

    /**
     * Ten ids, all named by INDEX constants; it opens with the consecutive run 16843191 to
     * 16843194, which STYLEABLE_074 holds at positions 1 to 4.
     */
    public static final int[] STYLEABLE_077 = {
        16843191, 16843192, 16843193, 16843194, 2130969204, 2130969216, 2130969217, 2130969224,
        2130969225, 2130969229
    };

    /**
     * Constants 0 to 9 match positions one for one; STYLEABLE_077[STYLEABLE_077_INDEX_4] reads
     * 2130969204, the first larger id.
     */
    public static final int STYLEABLE_077_INDEX_0 = 0;
    public static final int STYLEABLE_077_INDEX_1 = 1;
    public static final int STYLEABLE_077_INDEX_2 = 2;
    public static final int STYLEABLE_077_INDEX_3 = 3;
    public static final int STYLEABLE_077_INDEX_4 = 4;
    public static final int STYLEABLE_077_INDEX_5 = 5;
    public static final int STYLEABLE_077_INDEX_6 = 6;
    public static final int STYLEABLE_077_INDEX_7 = 7;
    public static final int STYLEABLE_077_INDEX_8 = 8;
    public static final int STYLEABLE_077_INDEX_9 = 9;

    /**
     * 13 ascending ids; 2130968779 to 2130968782 are consecutive. No INDEX constants.
     */
    public static final int[] STYLEABLE_078 = {
        16843237, 2130968763, 2130968777, 2130968779, 2130968780, 2130968781, 2130968782, 2130969545,
        2130969566, 2130969574, 2130969623, 2130969632, 2130969633
    };

    /**
     * Eleven ascending ids; position 5, holding 2130968751, has no INDEX constant.
     */
    public static final int[] STYLEABLE_079 = {
        16843015, 2130968741, 2130968743, 2130968745, 2130968746, 2130968751, 2130968768, 2130968784,
        2130969050, 2130969057, 2130969829
    };

    /**
     * Constants cover 0 to 4 and 6 to 10; STYLEABLE_079[STYLEABLE_079_INDEX_10] reads 2130969829,
     * the same id as STYLEABLE_082[STYLEABLE_082_INDEX_1].
     */
    public static final int STYLEABLE_079_INDEX_0 = 0;
    public static final int STYLEABLE_079_INDEX_1 = 1;
    public static final int STYLEABLE_079_INDEX_2 = 2;
    public static final int STYLEABLE_079_INDEX_3 = 3;
    public static final int STYLEABLE_079_INDEX_4 = 4;
    public static final int STYLEABLE_079_INDEX_6 = 6;
    public static final int STYLEABLE_079_INDEX_7 = 7;
    public static final int STYLEABLE_079_INDEX_8 = 8;
    public static final int STYLEABLE_079_INDEX_9 = 9;
    public static final int STYLEABLE_079_INDEX_10 = 10;

    /**
     * Two consecutive ids.
     */
    public static final int[] STYLEABLE_080 = {
        2130969624, 2130969625
    };

    /**
     * Five ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_081 = {
        2130968997, 2130968999, 2130969000, 2130969002, 2130969240
    };

    /**
     * Two ids that both also appear in STYLEABLE_079; 2130969829 is also the sole entry of
     * STYLEABLE_127.
     */
    public static final int[] STYLEABLE_082 = {
        2130968751, 2130969829
    };

    /**
     * INDEX_0 reads 2130968751, which in STYLEABLE_079 sits at its unnamed position 5.
     */
    public static final int STYLEABLE_082_INDEX_0 = 0;
    public static final int STYLEABLE_082_INDEX_1 = 1;

    /**
     * Two ids, the pair that STYLEABLE_049, STYLEABLE_074 and STYLEABLE_132 hold without naming
     * their positions.
     */
    public static final int[] STYLEABLE_083 = {
        2130969566, 2130969574
    };

    /**
     * Both positions named; INDEX_1 reads 2130969574.
     */
    public static final int STYLEABLE_083_INDEX_0 = 0;
    public static final int STYLEABLE_083_INDEX_1 = 1;

    /**
     * Six ids in two runs of three consecutive ids.
     */
    public static final int[] STYLEABLE_084 = {
        2130969748, 2130969749, 2130969750, 2130969802, 2130969803, 2130969804
    };

    /**
     * Three ids; STYLEABLE_086 differs only in its first entry, so INDEX_1 and INDEX_2 pick the
     * same ids in both arrays.
     */
    public static final int[] STYLEABLE_085 = {
        16843958, 16844159, 2130969315
    };

    /**
     * All three positions named; STYLEABLE_085[STYLEABLE_085_INDEX_2] reads 2130969315.
     */
    public static final int STYLEABLE_085_INDEX_0 = 0;
    public static final int STYLEABLE_085_INDEX_1 = 1;
    public static final int STYLEABLE_085_INDEX_2 = 2;

    /**
     * Three ids sharing positions 1 and 2 with STYLEABLE_085; only position 0 differs, 16842804
     * here against 16843958 there.
     */
    public static final int[] STYLEABLE_086 = {
        16842804, 16844159, 2130969315
    };

    /**
     * Each constant equals its position, so these values match STYLEABLE_085's constants one for
     * one.
     */
    public static final int STYLEABLE_086_INDEX_0 = 0;
    public static final int STYLEABLE_086_INDEX_1 = 1;
    public static final int STYLEABLE_086_INDEX_2 = 2;

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_087 = {
        2130968817, 2130969233
    };

    /**
     * Five ascending ids, each named below.
     */
    public static final int[] STYLEABLE_088 = {
        2130969336, 2130969338, 2130969458, 2130969641, 2130969770
    };

    /**
     * STYLEABLE_088[STYLEABLE_088_INDEX_4] reads the last id, 2130969770; constants 0 to 4 leave
     * no position unnamed.
     */
    public static final int STYLEABLE_088_INDEX_0 = 0;
    public static final int STYLEABLE_088_INDEX_1 = 1;
    public static final int STYLEABLE_088_INDEX_2 = 2;
    public static final int STYLEABLE_088_INDEX_3 = 3;
    public static final int STYLEABLE_088_INDEX_4 = 4;

    /**
     * Six smaller ids; five of them also appear in STYLEABLE_090, all but 16843232.
     */
    public static final int[] STYLEABLE_089 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * 23 ascending ids with no INDEX constants; 13 smaller ids come first, so position 13 holds
     * the first larger id, 2130968589.
     */
    public static final int[] STYLEABLE_090 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968627, 2130968909,
        2130969177, 2130969178, 2130969467, 2130969581, 2130969792
    };

    /**
     * Nine ids; positions 1 to 6 are the consecutive run 16843052 to 16843057.
     */
    public static final int[] STYLEABLE_091 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969525, 2130969634
    };

    /**
     * Six consecutive ids, 2130969410 + k at position k.
     */
    public static final int[] STYLEABLE_092 = {
        2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415
    };

    /**
     * Six ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_093 = {
        2130968632, 2130969007, 2130969447, 2130969449, 2130969495, 2130969810
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_094 = {
        2130969470, 2130969473
    };

    /**
     * Six ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_095 = {
        2130968635, 2130968961, 2130969246, 2130969416, 2130969448, 2130969585
    };

    /**
     * Two ids; the second, 2130969247, also appears in STYLEABLE_137.
     */
    public static final int[] STYLEABLE_096 = {
        2130968976, 2130969247
    };

    /**
     * Three consecutive ids.
     */
    public static final int[] STYLEABLE_097 = {
        2130969690, 2130969691, 2130969692
    };

    /**
     * Five ids, all named below; three smaller and two larger.
     */
    public static final int[] STYLEABLE_098 = {
        16843093, 16843097, 16843173, 2130969342, 2130969566
    };

    /**
     * Constants 0 to 4 match every position; STYLEABLE_098[STYLEABLE_098_INDEX_4] reads
     * 2130969566.
     */
    public static final int STYLEABLE_098_INDEX_0 = 0;
    public static final int STYLEABLE_098_INDEX_1 = 1;
    public static final int STYLEABLE_098_INDEX_2 = 2;
    public static final int STYLEABLE_098_INDEX_3 = 3;
    public static final int STYLEABLE_098_INDEX_4 = 4;

    /**
     * 14 ascending ids, each named by an INDEX constant.
     */
    public static final int[] STYLEABLE_099 = {
        2130968683, 2130969029, 2130969202, 2130969203, 2130969208, 2130969209, 2130969213, 2130969214,
        2130969215, 2130969227, 2130969228, 2130969229, 2130969238, 2130969401
    };

    /**
     * No position is skipped; STYLEABLE_099[STYLEABLE_099_INDEX_13] reads 2130969401, and
     * positions 9 to 11 hold the consecutive ids 2130969227 to 2130969229.
     */
    public static final int STYLEABLE_099_INDEX_0 = 0;
    public static final int STYLEABLE_099_INDEX_1 = 1;
    public static final int STYLEABLE_099_INDEX_2 = 2;
    public static final int STYLEABLE_099_INDEX_3 = 3;
    public static final int STYLEABLE_099_INDEX_4 = 4;
    public static final int STYLEABLE_099_INDEX_5 = 5;
    public static final int STYLEABLE_099_INDEX_6 = 6;
    public static final int STYLEABLE_099_INDEX_7 = 7;
    public static final int STYLEABLE_099_INDEX_8 = 8;
    public static final int STYLEABLE_099_INDEX_9 = 9;
    public static final int STYLEABLE_099_INDEX_10 = 10;
    public static final int STYLEABLE_099_INDEX_11 = 11;
    public static final int STYLEABLE_099_INDEX_12 = 12;
    public static final int STYLEABLE_099_INDEX_13 = 13;

    /**
     * Five ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_100 = {
        2130969150, 2130969211, 2130969403, 2130969480, 2130969486
    };

    /**
     * 35 ascending ids, four smaller ids first. No INDEX constants.
     */
    public static final int[] STYLEABLE_101 = {
        16842931, 16842964, 16842973, 16843039, 2130968719, 2130968999, 2130969000, 2130969018,
        2130969029, 2130969150, 2130969203, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210,
        2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
        2130969226, 2130969229, 2130969230, 2130969401, 2130969566, 2130969574, 2130969635, 2130969636,
        2130969637, 2130969638, 2130969793
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_102 = {
        2130968814, 2130969689
    };

    /**
     * Twelve ascending ids; it begins and ends with three consecutive ids each.
     */
    public static final int[] STYLEABLE_103 = {
        2130969004, 2130969005, 2130969006, 2130969314, 2130969391, 2130969398, 2130969453, 2130969463,
        2130969474, 2130969794, 2130969795, 2130969796
    };

    /**
     * Three ids, two smaller and one larger.
     */
    public static final int[] STYLEABLE_104 = {
        16843126, 16843465, 2130969477
    };

    /**
     * Single entry, so 0 is the only valid position.
     */
    public static final int[] STYLEABLE_105 = {
        2130969620
    };

    /**
     * Five ids; it includes 2130969285, one of the two ids missing from the long run in
     * STYLEABLE_066.
     */
    public static final int[] STYLEABLE_106 = {
        16842972, 16843551, 2130969285, 2130969448, 2130969836
    };

    /**
     * One entry, the same id as position 1 of STYLEABLE_033.
     */
    public static final int[] STYLEABLE_107 = {
        2130969374
    };

    /**
     * The only valid position; any other index on this array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0;

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_108 = {
        2130969407, 2130969832
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_109 = {
        2130969479, 2130969485
    };

    /**
     * Twelve ascending ids; positions 3 to 7 are the consecutive run 2130969088 to 2130969092.
     */
    public static final int[] STYLEABLE_110 = {
        16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
        2130969248, 2130969543, 2130969605, 2130969611
    };

    /**
     * Single entry.
     */
    public static final int[] STYLEABLE_111 = {
        2130969193
    };

    /**
     * Single entry, named by the constant below.
     */
    public static final int[] STYLEABLE_112 = {
        2130968711
    };

    /**
     * Reads 2130968711; it is the only valid index of STYLEABLE_112.
     */
    public static final int STYLEABLE_112_INDEX_0 = 0;

    /**
     * Twelve ascending ids without INDEX constants; three smaller ids first.
     */
    public static final int[] STYLEABLE_113 = {
        16842804, 16843087, 16843088, 2130968977, 2130968979, 2130969029, 2130969141, 2130969158,
        2130969458, 2130969632, 2130969633, 2130969768
    };

    /**
     * 27 ascending ids; seven smaller ids first, so the larger ids start at position 7.
     */
    public static final int[] STYLEABLE_114 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631,
        2130968667, 2130968819, 2130968900, 2130968978, 2130969147, 2130969150, 2130969158, 2130969179,
        2130969245, 2130969529, 2130969530, 2130969553, 2130969554, 2130969555, 2130969639, 2130969648,
        2130969828, 2130969837
    };

    /**
     * Ten ascending ids, every one named by an INDEX constant; 2130968933 is absent between
     * 2130968932 and 2130968934 and appears in STYLEABLE_074.
     */
    public static final int[] STYLEABLE_115 = {
        2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936,
        2130968937, 2130968938
    };

    /**
     * Each constant equals its position; STYLEABLE_115[STYLEABLE_115_INDEX_5] reads 2130968934,
     * not 2130968928 + 5, because of the gap at 2130968933.
     */
    public static final int STYLEABLE_115_INDEX_0 = 0;
    public static final int STYLEABLE_115_INDEX_1 = 1;
    public static final int STYLEABLE_115_INDEX_2 = 2;
    public static final int STYLEABLE_115_INDEX_3 = 3;
    public static final int STYLEABLE_115_INDEX_4 = 4;
    public static final int STYLEABLE_115_INDEX_5 = 5;
    public static final int STYLEABLE_115_INDEX_6 = 6;
    public static final int STYLEABLE_115_INDEX_7 = 7;
    public static final int STYLEABLE_115_INDEX_8 = 8;
    public static final int STYLEABLE_115_INDEX_9 = 9;

    /**
     * Eleven ascending ids; positions 0 to 6 are the full consecutive run 2130968916 to
     * 2130968922.
     */
    public static final int[] STYLEABLE_116 = {
        2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969566,
        2130969574, 2130969632, 2130969633
    };

    /**
     * Eight ids; it opens with the same five ids as STYLEABLE_024.
     */
    public static final int[] STYLEABLE_117 = {
        16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968927, 2130969566, 2130969574
    };

    /**
     * Constants exist only for positions 2 to 6; positions 0, 1 and 7 (16843039, 16843040 and
     * 2130969574) have none. STYLEABLE_117[STYLEABLE_117_INDEX_6] reads 2130969566.
     */
    public static final int STYLEABLE_117_INDEX_2 = 2;
    public static final int STYLEABLE_117_INDEX_3 = 3;
    public static final int STYLEABLE_117_INDEX_4 = 4;
    public static final int STYLEABLE_117_INDEX_5 = 5;
    public static final int STYLEABLE_117_INDEX_6 = 6;

    /**
     * 25 ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_118 = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969148, 2130969149, 2130969236, 2130969237,
        2130969408, 2130969746, 2130969747, 2130969751, 2130969752, 2130969753, 2130969757, 2130969758,
        2130969759, 2130969763, 2130969764, 2130969765, 2130969798, 2130969799, 2130969800, 2130969805
    };

    /**
     * Three consecutive ids.
     */
    public static final int[] STYLEABLE_119 = {
        2130969602, 2130969603, 2130969604
    };

    /**
     * Ten ascending ids, each named by an INDEX constant.
     */
    public static final int[] STYLEABLE_120 = {
        16843039, 2130968610, 2130968633, 2130968680, 2130968683, 2130968684, 2130969029, 2130969392,
        2130969566, 2130969574
    };

    /**
     * Constants 0 to 9 cover every position; STYLEABLE_120[STYLEABLE_120_INDEX_6] reads 2130969029
     * and INDEX_9 the last id, 2130969574.
     */
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_9 = 9;

    /**
     * Six ids, five smaller then one larger.
     */
    public static final int[] STYLEABLE_121 = {
        16842930, 16843126, 16843131, 16843362, 16843505, 2130969510
    };

    /**
     * Two ids without INDEX constants.
     */
    public static final int[] STYLEABLE_122 = {
        16842960, 2130968907
    };

    /**
     * Six ids equal entry for entry to STYLEABLE_008 but held in their own array.
     */
    public static final int[] STYLEABLE_123 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    /**
     * Single entry, the id that STYLEABLE_009 and STYLEABLE_010 also hold.
     */
    public static final int[] STYLEABLE_124 = {
        16843161
    };

    /**
     * Single entry.
     */
    public static final int[] STYLEABLE_125 = {
        2130968980
    };

    /**
     * 14 ascending ids without INDEX constants; 2130969652 and 2130969653 are consecutive, as are
     * 2130969754 to 2130969756 and 2130969807 to 2130969808.
     */
    public static final int[] STYLEABLE_126 = {
        16843044, 16843045, 16843074, 2130969587, 2130969609, 2130969652, 2130969653, 2130969657,
        2130969754, 2130969755, 2130969756, 2130969797, 2130969807, 2130969808
    };

    /**
     * Single entry, the last id of both STYLEABLE_079 and STYLEABLE_082.
     */
    public static final int[] STYLEABLE_127 = {
        2130969829
    };

    /**
     * Three smaller ids.
     */
    public static final int[] STYLEABLE_128 = {
        16842754, 16842994, 16843087
    };

    /**
     * 27 ascending ids, each named by an INDEX constant; positions 0 to 21 are the consecutive run
     * 2130969660 to 2130969681.
     */
    public static final int[] STYLEABLE_129 = {
        2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667,
        2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675,
        2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969683, 2130969684,
        2130969686, 2130969687, 2130969688
    };

    /**
     * Constants 0 to 26 cover every position. Up to position 21 the id is 2130969660 + k; after
     * that the run breaks, so INDEX_22 reads 2130969683 and INDEX_26 reads 2130969688.
     */
    public static final int STYLEABLE_129_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_1 = 1;
    public static final int STYLEABLE_129_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_7 = 7;
    public static final int STYLEABLE_129_INDEX_8 = 8;
    public static final int STYLEABLE_129_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_10 = 10;
    public static final int STYLEABLE_129_INDEX_11 = 11;
    public static final int STYLEABLE_129_INDEX_12 = 12;
    public static final int STYLEABLE_129_INDEX_13 = 13;
    public static final int STYLEABLE_129_INDEX_14 = 14;
    public static final int STYLEABLE_129_INDEX_15 = 15;
    public static final int STYLEABLE_129_INDEX_16 = 16;
    public static final int STYLEABLE_129_INDEX_17 = 17;
    public static final int STYLEABLE_129_INDEX_18 = 18;
    public static final int STYLEABLE_129_INDEX_19 = 19;
    public static final int STYLEABLE_129_INDEX_20 = 20;
    public static final int STYLEABLE_129_INDEX_21 = 21;
    public static final int STYLEABLE_129_INDEX_22 = 22;
    public static final int STYLEABLE_129_INDEX_23 = 23;
    public static final int STYLEABLE_129_INDEX_24 = 24;
    public static final int STYLEABLE_129_INDEX_25 = 25;
    public static final int STYLEABLE_129_INDEX_26 = 26;

    /**
     * 16 ascending ids; positions 11, 13 and 15 have no INDEX constants.
     */
    public static final int[] STYLEABLE_130 = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969129, 2130969138, 2130969693, 2130969742
    };

    /**
     * Constants cover 0 to 10, then 12 and 14; positions 11 (16844165), 13 (2130969138) and 15
     * (2130969742) are unnamed, so STYLEABLE_130[STYLEABLE_130_INDEX_12] reads 2130969129 and
     * INDEX_14 reads 2130969693.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    public static final int STYLEABLE_130_INDEX_12 = 12;
    public static final int STYLEABLE_130_INDEX_14 = 14;

    /**
     * Single entry, named by the constant below.
     */
    public static final int[] STYLEABLE_131 = {
        2130969737
    };

    /**
     * Reads 2130969737, the only valid index.
     */
    public static final int STYLEABLE_131_INDEX_0 = 0;

    /**
     * 72 ascending ids, the longest array with INDEX constants; positions 7 to 17 are the
     * consecutive run 2130968724 to 2130968734.
     */
    public static final int[] STYLEABLE_132 = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968724, 2130968725,
        2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733,
        2130968734, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130969037,
        2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969051,
        2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969058, 2130969059, 2130969062,
        2130969152, 2130969153, 2130969154, 2130969155, 2130969161, 2130969162, 2130969163, 2130969164,
        2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969504, 2130969505, 2130969506,
        2130969522, 2130969523, 2130969524, 2130969566, 2130969574, 2130969613, 2130969614, 2130969615,
        2130969616, 2130969617, 2130969618, 2130969619, 2130969645, 2130969646, 2130969647
    };

    /**
     * Constants cover 0 to 59 and 62 to 71; positions 60 and 61 hold 2130969566 and 2130969574 and
     * have none. STYLEABLE_132[STYLEABLE_132_INDEX_62] reads 2130969613 and INDEX_71 the last id,
     * 2130969647.
     */
    public static final int STYLEABLE_132_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_18 = 18;
    public static final int STYLEABLE_132_INDEX_19 = 19;
    public static final int STYLEABLE_132_INDEX_20 = 20;
    public static final int STYLEABLE_132_INDEX_21 = 21;
    public static final int STYLEABLE_132_INDEX_22 = 22;
    public static final int STYLEABLE_132_INDEX_23 = 23;
    public static final int STYLEABLE_132_INDEX_24 = 24;
    public static final int STYLEABLE_132_INDEX_25 = 25;
    public static final int STYLEABLE_132_INDEX_26 = 26;
    public static final int STYLEABLE_132_INDEX_27 = 27;
    public static final int STYLEABLE_132_INDEX_28 = 28;
    public static final int STYLEABLE_132_INDEX_29 = 29;
    public static final int STYLEABLE_132_INDEX_30 = 30;
    public static final int STYLEABLE_132_INDEX_31 = 31;
    public static final int STYLEABLE_132_INDEX_32 = 32;
    public static final int STYLEABLE_132_INDEX_33 = 33;
    public static final int STYLEABLE_132_INDEX_34 = 34;
    public static final int STYLEABLE_132_INDEX_35 = 35;
    public static final int STYLEABLE_132_INDEX_36 = 36;
    public static final int STYLEABLE_132_INDEX_37 = 37;
    public static final int STYLEABLE_132_INDEX_38 = 38;
    public static final int STYLEABLE_132_INDEX_39 = 39;
    public static final int STYLEABLE_132_INDEX_40 = 40;
    public static final int STYLEABLE_132_INDEX_41 = 41;
    public static final int STYLEABLE_132_INDEX_42 = 42;
    public static final int STYLEABLE_132_INDEX_43 = 43;
    public static final int STYLEABLE_132_INDEX_44 = 44;
    public static final int STYLEABLE_132_INDEX_45 = 45;
    public static final int STYLEABLE_132_INDEX_46 = 46;
    public static final int STYLEABLE_132_INDEX_47 = 47;
    public static final int STYLEABLE_132_INDEX_48 = 48;
    public static final int STYLEABLE_132_INDEX_49 = 49;
    public static final int STYLEABLE_132_INDEX_50 = 50;
    public static final int STYLEABLE_132_INDEX_51 = 51;
    public static final int STYLEABLE_132_INDEX_52 = 52;
    public static final int STYLEABLE_132_INDEX_53 = 53;
    public static final int STYLEABLE_132_INDEX_54 = 54;
    public static final int STYLEABLE_132_INDEX_55 = 55;
    public static final int STYLEABLE_132_INDEX_56 = 56;
    public static final int STYLEABLE_132_INDEX_57 = 57;
    public static final int STYLEABLE_132_INDEX_58 = 58;
    public static final int STYLEABLE_132_INDEX_59 = 59;
    public static final int STYLEABLE_132_INDEX_62 = 62;
    public static final int STYLEABLE_132_INDEX_63 = 63;
    public static final int STYLEABLE_132_INDEX_64 = 64;
    public static final int STYLEABLE_132_INDEX_65 = 65;
    public static final int STYLEABLE_132_INDEX_66 = 66;
    public static final int STYLEABLE_132_INDEX_67 = 67;
    public static final int STYLEABLE_132_INDEX_68 = 68;
    public static final int STYLEABLE_132_INDEX_69 = 69;
    public static final int STYLEABLE_132_INDEX_70 = 70;
    public static final int STYLEABLE_132_INDEX_71 = 71;

    /**
     * Three ids, one smaller then two consecutive larger ones.
     */
    public static final int[] STYLEABLE_133 = {
        16842804, 2130969045, 2130969046
    };

    /**
     * All three positions named; INDEX_1 and INDEX_2 read 2130969045 and 2130969046.
     */
    public static final int STYLEABLE_133_INDEX_0 = 0;
    public static final int STYLEABLE_133_INDEX_1 = 1;
    public static final int STYLEABLE_133_INDEX_2 = 2;

    /**
     * 30 ascending ids without INDEX constants; positions 5 to 10 hold 2130968910 to 2130968915, a
     * run also found in STYLEABLE_001.
     */
    public static final int[] STYLEABLE_134 = {
        16842927, 16843072, 2130968742, 2130968827, 2130968828, 2130968910, 2130968911, 2130968912,
        2130968913, 2130968914, 2130968915, 2130969335, 2130969337, 2130969393, 2130969401, 2130969456,
        2130969457, 2130969510, 2130969640, 2130969642, 2130969643, 2130969769, 2130969773, 2130969774,
        2130969775, 2130969776, 2130969777, 2130969778, 2130969780, 2130969781
    };

    /**
     * Eight ids: seven smaller, then 2130968683.
     */
    public static final int[] STYLEABLE_135 = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968683
    };

    /**
     * Eleven smaller ids; 16843552 to 16843560 form a run that STYLEABLE_038 and STYLEABLE_041
     * also hold.
     */
    public static final int[] STYLEABLE_136 = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840
    };

    /**
     * Eleven ascending ids without INDEX constants.
     */
    public static final int[] STYLEABLE_137 = {
        16842960, 2130968673, 2130968903, 2130968904, 2130969023, 2130969247, 2130969445, 2130969495,
        2130969612, 2130969809, 2130969811
    };

    /**
     * Five ids; the last four, 2130969538 to 2130969541, are consecutive.
     */
    public static final int[] STYLEABLE_138 = {
        2130968907, 2130969538, 2130969539, 2130969540, 2130969541
    };

    /**
     * Five ids, two smaller then three larger.
     */
    public static final int[] STYLEABLE_139 = {
        16842752, 16842970, 2130969481, 2130969484, 2130969744
    };

    /**
     * Three ids; 2130968683 and 2130968684 also appear side by side in STYLEABLE_049,
     * STYLEABLE_074 and STYLEABLE_120.
     */
    public static final int[] STYLEABLE_140 = {
        16842964, 2130968683, 2130968684
    };

    /**
     * Single entry.
     */
    public static final int[] STYLEABLE_141 = {
        16842948
    };

    /**
     * Three smaller ids; 16842994 and 16842995 are consecutive.
     */
    public static final int[] STYLEABLE_142 = {
        16842960, 16842994, 16842995
    };
}
