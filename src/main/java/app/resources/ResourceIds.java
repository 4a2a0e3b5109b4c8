/*
 * Holds a fixed table of int ids as 143 public arrays, IDS_1 through IDS_143, followed by int
 * constants that name positions inside some of those arrays. Nothing here computes anything: the
 * class is abstract and declares no methods, so callers only read its static fields, pairing an
 * array with its own position constants, as in IDS_20[IDS_20_INDEX_5]. The arrays are built once,
 * when the class is initialized, and every reader shares the same objects. The position constants
 * are compile-time constants, which the compiler copies into the code that uses them. Changing the
 * order or length of an array therefore means updating its constants and recompiling the code that
 * reads them.
 */
package app.resources;

// Attribute id arrays, numbered in declaration order; IDS_n_INDEX_i is the position i within IDS_n.
public abstract class ResourceIds {
    /**
     * IDS_1 has 29 entries in ascending order, so valid indices run from 0 to 28, and no position
     * constant is declared for it. The final modifier fixes only the array reference, not its
     * elements. An assignment such as IDS_1[0] = x would change the value for every reader in the
     * program.
     */
    public static final int[] IDS_1 = { 2130968649, 2130968656,
            2130968657, 2130968881, 2130968882, 2130968883, 2130968884,
            2130968885, 2130968886, 2130968927, 2130968945, 2130968946,
            2130968981, 2130969100, 2130969108, 2130969114, 2130969115,
            2130969119, 2130969132, 2130969154, 2130969288, 2130969413,
            2130969461, 2130969468, 2130969469, 2130969576, 2130969580,
            2130969699, 2130969713 };
    /**
     * IDS_2 and IDS_3 each hold a single id, so index 0 is the only valid one. The value 16842931
     * in IDS_2 is also the first entry of IDS_44, IDS_69 and IDS_102. The value 16843071 in IDS_3
     * opens IDS_27.
     */
    public static final int[] IDS_2 = { 16842931 };
    public static final int[] IDS_3 = { 16843071 };
    /**
     * IDS_4 has length 0. A loop over it runs zero times, and reading any index, even 0, throws
     * ArrayIndexOutOfBoundsException. It is a separate object from the also empty IDS_14, so a
     * reference comparison between them is false.
     */
    public static final int[] IDS_4 = {};
    /**
     * Five of the six ids in IDS_5 also appear in IDS_1; only 2130968798 is missing there. They
     * sit at different positions, though: 2130969100 is IDS_5[3] but IDS_1[13]. An index found for
     * one array must not be used on another.
     */
    public static final int[] IDS_5 = { 2130968649, 2130968656,
            2130968798, 2130969100, 2130969580, 2130969713 };
    /**
     * Two ids, and no position constants name either slot.
     */
    public static final int[] IDS_6 = { 2130969008, 2130969138 };
    /**
     * IDS_7 has 8 entries. Its first value, 16842994, also appears at index 1 of IDS_129 and of
     * IDS_143.
     */
    public static final int[] IDS_7 = { 16842994, 2130968721,
            2130968724, 2130969276, 2130969277, 2130969409, 2130969525,
            2130969533 };
    /**
     * IDS_8 and IDS_124 list the same six ids in the same order, but each initializer creates its
     * own array. As a result, == between them is false while java.util.Arrays.equals returns true.
     * A write to an element of one would not show up in the other.
     */
    public static final int[] IDS_8 = { 16843036, 16843156, 16843157,
            16843158, 16843532, 16843533 };
    /**
     * 16843161, the second entry here (index 1), is also the first entry of IDS_10 and the only
     * entry of IDS_125.
     */
    public static final int[] IDS_9 = { 16842960, 16843161 };
    public static final int[] IDS_10 = { 16843161, 16843849, 16843850,
            16843851 };
    /**
     * IDS_11 has 9 entries, and every index from 0 to 8 has a constant. For example,
     * IDS_11[IDS_11_INDEX_3] reads 2130968981. The same id appears elsewhere at other positions,
     * such as IDS_47[0] and IDS_48[1], so each constant is only meaningful with the array whose
     * name it carries.
     */
    public static final int[] IDS_11 = { 16842964, 16843919, 16844096,
            2130968981, 2130969009, 2130969265, 2130969266, 2130969267,
            2130969566 };
    public static final int[] IDS_12 = { 2130969557, 2130969558,
            2130969562, 2130969563 };
    /**
     * IDS_13 holds three consecutive ids, 2130969261 to 2130969263, and the constants
     * IDS_13_INDEX_0 to IDS_13_INDEX_2 cover all three.
     */
    public static final int[] IDS_13 = { 2130969261, 2130969262,
            2130969263 };
    /**
     * IDS_14 is empty, like IDS_4. Any indexed read throws, and no position constants exist for
     * it.
     */
    public static final int[] IDS_14 = {};
    public static final int[] IDS_15 = { 16843033, 2130969546,
            2130969696, 2130969697 };
    public static final int[] IDS_16 = { 16843074, 2130969690,
            2130969691, 2130969692 };
    /**
     * IDS_17 and IDS_18 both open with 16842804. That id also leads IDS_30, IDS_87, IDS_114,
     * IDS_115, IDS_134 and IDS_136, always at index 0 in those arrays.
     */
    public static final int[] IDS_17 = { 16842804, 16843117,
            16843118, 16843119, 16843120, 16843666, 16843667 };
    public static final int[] IDS_18 = { 16842804, 2130968642,
            2130968643, 2130968644, 2130968645, 2130968646, 2130968961,
            2130968962, 2130968963, 2130968964, 2130968966, 2130968967,
            2130968968, 2130968969, 2130968985, 2130969041, 2130969079,
            2130969088, 2130969183, 2130969269, 2130969622, 2130969671 };
    /**
     * IDS_19 is a long list of well over a hundred ids, and no position constant is declared for
     * any of them. Code that reads a single entry from it has to use a literal index, which must
     * be kept in step by hand if the list changes.
     */
    public static final int[] IDS_19 = { 16842839, 16842926,
            2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
            2130968581, 2130968582, 2130968583, 2130968584, 2130968585,
            2130968586, 2130968587, 2130968588, 2130968590, 2130968591,
            2130968592, 2130968593, 2130968594, 2130968595, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968613, 2130968618, 2130968619,
            2130968620, 2130968621, 2130968640, 2130968694, 2130968713,
            2130968714, 2130968715, 2130968716, 2130968717, 2130968726,
            2130968727, 2130968751, 2130968762, 2130968811, 2130968812,
            2130968813, 2130968815, 2130968816, 2130968817, 2130968818,
            2130968843, 2130968845, 2130968867, 2130968896, 2130968942,
            2130968943, 2130968944, 2130968951, 2130968956, 2130968974,
            2130968975, 2130968978, 2130968979, 2130968980, 2130969114,
            2130969130, 2130969272, 2130969273, 2130969274, 2130969275,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969439,
            2130969440, 2130969441, 2130969460, 2130969462, 2130969473,
            2130969475, 2130969476, 2130969477, 2130969496, 2130969497,
            2130969498, 2130969499, 2130969543, 2130969544, 2130969587,
            2130969645, 2130969647, 2130969648, 2130969649, 2130969651,
            2130969652, 2130969653, 2130969654, 2130969660, 2130969661,
            2130969716, 2130969717, 2130969719, 2130969720, 2130969763,
            2130969772, 2130969773, 2130969774, 2130969775, 2130969776,
            2130969777, 2130969778, 2130969779, 2130969780, 2130969781 };
    /**
     * IDS_20 has 27 entries, and all of them are named, from IDS_20_INDEX_0 to IDS_20_INDEX_26.
     * Index 5 reads 2130968663 and index 7 reads 2130968666, because 2130968665 is absent. An
     * index cannot be worked out from the distance between id values.
     */
    public static final int[] IDS_20 = { 2130968639, 2130968650,
            2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
            2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
            2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130969116, 2130969117, 2130969182, 2130969348,
            2130969353, 2130969419, 2130969421, 2130969761, 2130969762 };
    public static final int[] IDS_21 = { 16843065, 2130969105,
            2130969133, 2130969361, 2130969515, 2130969517, 2130969728,
            2130969731, 2130969736 };
    public static final int[] IDS_22 = { 2130968617, 2130968658,
            2130968981, 2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969032, 2130969033, 2130969109, 2130969358,
            2130969412, 2130969431, 2130969433, 2130969434, 2130969483 };
    /**
     * IDS_23 has 5 entries, but only indices 0 to 2 have constants; they read 16843072, 2130968873
     * and 2130969148. Indices 3 and 4, holding 2130969502 and 2130969510, have no name here.
     */
    public static final int[] IDS_23 = { 16843072, 2130968873,
            2130969148, 2130969502, 2130969510 };
    /**
     * IDS_24 has 24 ascending entries. Its constants cover indices 0 to 21 and 23, so index 22,
     * which holds 2130969510, has no name. Inserting an id before index 23 would leave
     * IDS_24_INDEX_23 pointing at a different value than 2130969514.
     */
    public static final int[] IDS_24 = { 16843039, 16843040,
            16843840, 2130968658, 2130968683, 2130968684, 2130968685,
            2130968686, 2130968687, 2130968689, 2130968690, 2130968691,
            2130968692, 2130969095, 2130969295, 2130969296, 2130969297,
            2130969431, 2130969433, 2130969434, 2130969438, 2130969502,
            2130969510, 2130969514 };
    public static final int[] IDS_25 = { 2130968624 };
    public static final int[] IDS_26 = { 2130969472, 2130969513 };
    /**
     * IDS_27 has 13 entries and opens with 16843071 and 16843072. Its tail, 2130968887 to
     * 2130968893 with 889 and 892 absent, is a subset of the unbroken run 2130968887 to 2130968893
     * found in IDS_117.
     */
    public static final int[] IDS_27 = { 16843071, 16843072,
            2130968737, 2130968738, 2130968739, 2130968741, 2130968742,
            2130968743, 2130968887, 2130968888, 2130968890, 2130968891,
            2130968893 };
    /**
     * IDS_28 has one entry, and IDS_28_INDEX_0 names it.
     */
    public static final int[] IDS_28 = { 2130968745 };
    public static final int[] IDS_29 = { 16843016, 2130968748,
            2130968749, 2130968750 };
    /**
     * IDS_30 has 42 ascending entries, indices 0 to 41. Constants exist for every index except 2,
     * which holds 16842904, and 38, which holds 2130969510. For example, IDS_30[IDS_30_INDEX_41]
     * reads the last id, 2130969672.
     */
    public static final int[] IDS_30 = { 16842804, 16842901,
            16842904, 16842923, 16843039, 16843087, 16843237, 2130968754,
            2130968755, 2130968759, 2130968760, 2130968763, 2130968764,
            2130968765, 2130968767, 2130968768, 2130968769, 2130968770,
            2130968771, 2130968772, 2130968773, 2130968778, 2130968779,
            2130968780, 2130968782, 2130968791, 2130968792, 2130968793,
            2130968794, 2130968795, 2130968796, 2130968797, 2130968997,
            2130969106, 2130969120, 2130969124, 2130969485, 2130969502,
            2130969510, 2130969522, 2130969662, 2130969672 };
    public static final int[] IDS_31 = { 2130968753, 2130968774,
            2130968775, 2130968776, 2130969500, 2130969534, 2130969535 };
    /**
     * IDS_32 has three ids and no position constants.
     */
    public static final int[] IDS_32 = { 2130969134, 2130969136,
            2130969137 };
    /**
     * IDS_33 has two ids, and IDS_33_INDEX_0 and IDS_33_INDEX_1 name both of them.
     */
    public static final int[] IDS_33 = { 2130968787, 2130968790 };
    /**
     * IDS_34 has three named entries. Its middle id, 2130969326, is the only entry of IDS_108, so
     * the same value is IDS_34[1] and IDS_108[0].
     */
    public static final int[] IDS_34 = { 2130968788, 2130969326,
            2130969501 };
    public static final int[] IDS_35 = { 2130968802, 2130968803,
            2130968804, 2130968894, 2130969011, 2130969012, 2130969013,
            2130969014, 2130969015, 2130969016, 2130969017, 2130969018,
            2130969026, 2130969090, 2130969352, 2130969490, 2130969492,
            2130969567, 2130969699, 2130969701, 2130969702, 2130969709,
            2130969712, 2130969715 };
    public static final int[] IDS_36 = { 2130969197, 2130969198 };
    public static final int[] IDS_37 = { 16843173, 16843551,
            16844359, 2130968625, 2130969178 };
    public static final int[] IDS_38 = { 16843015, 2130968718,
            2130968728, 2130968729 };
    /**
     * IDS_39, IDS_40 and IDS_42 are the largest arrays and overlap heavily. All three contain the
     * unbroken run 2130969199 to 2130969240. None of them has position constants, so code reading
     * them by index relies on literal offsets that differ between the three.
     */
    public static final int[] IDS_39 = { 16842948, 16842960,
            16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968631, 2130968678, 2130968679, 2130968680,
            2130968747, 2130968877, 2130968960, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969073, 2130969074, 2130969075, 2130969076,
            2130969077, 2130969199, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
            2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969239, 2130969240, 2130969242, 2130969243,
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
            2130969252, 2130969403, 2130969404, 2130969447, 2130969454,
            2130969740, 2130969742, 2130969764 };
    /**
     * IDS_40 contains 2130968874 and 2130969190, which IDS_39 does not. Its last entry,
     * 2130969259, does not appear in IDS_39 either.
     */
    public static final int[] IDS_40 = { 16842948, 16842965,
            16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
            16843040, 16843071, 16843072, 16843699, 16843700, 16843840,
            2130968678, 2130968679, 2130968680, 2130968747, 2130968874,
            2130968877, 2130969059, 2130969060, 2130969061, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
            2130969068, 2130969069, 2130969070, 2130969071, 2130969073,
            2130969074, 2130969075, 2130969076, 2130969077, 2130969190,
            2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
            2130969239, 2130969240, 2130969242, 2130969243, 2130969247,
            2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
            2130969259 };
    public static final int[] IDS_41 = { 2130968879, 2130969458 };
    /**
     * Compared with IDS_39, IDS_42 adds 16843189, 16843190 and 2130968941, and it ends with
     * 2130969742 rather than 2130969764. Every id after the first insertion therefore sits at a
     * higher index than it does in IDS_39.
     */
    public static final int[] IDS_42 = { 16842948, 16842960,
            16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189,
            16843190, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968631, 2130968678,
            2130968679, 2130968680, 2130968747, 2130968877, 2130968941,
            2130968960, 2130969059, 2130969060, 2130969061, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
            2130969068, 2130969069, 2130969070, 2130969071, 2130969073,
            2130969074, 2130969075, 2130969076, 2130969077, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
            2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
            2130969240, 2130969242, 2130969243, 2130969247, 2130969248,
            2130969249, 2130969250, 2130969251, 2130969252, 2130969403,
            2130969404, 2130969447, 2130969454, 2130969740, 2130969742 };
    public static final int[] IDS_43 = { 2130969177, 2130969565 };
    /**
     * IDS_44 has 7 entries and opens with the same id that makes up IDS_2.
     */
    public static final int[] IDS_44 = { 16842931, 2130969194,
            2130969195, 2130969196, 2130969241, 2130969253, 2130969254 };
    public static final int[] IDS_45 = { 2130968638, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968925, 2130968926,
            2130968928, 2130968929 };
    public static final int[] IDS_46 = { 2130968636, 2130968637,
            2130968677, 2130968810, 2130968965, 2130969094, 2130969542,
            2130969674 };
    /**
     * IDS_47 has a single id, 2130968981. The same value appears in IDS_1, IDS_11, IDS_22, IDS_48,
     * IDS_50, IDS_75, IDS_100, IDS_102, IDS_114 and IDS_121.
     */
    public static final int[] IDS_47 = { 2130968981 };
    public static final int[] IDS_48 = { 2130968801, 2130968981,
            2130969019, 2130969020, 2130969106, 2130969522, 2130969526 };
    /**
     * IDS_49 has two entries, both named. Its first id, 2130968681, is also the only entry of
     * IDS_51.
     */
    public static final int[] IDS_49 = { 2130968681, 2130968682 };
    /**
     * IDS_50 has 17 ascending entries. Constants cover indices 0 to 12, 15 and 16. The unnamed
     * indices 13 and 14 hold the pair 2130969502 and 2130969510, which also appears in many other
     * arrays here.
     */
    public static final int[] IDS_50 = { 16842766, 2130968658,
            2130968659, 2130968693, 2130968981, 2130968997, 2130969034,
            2130969035, 2130969106, 2130969118, 2130969350, 2130969467,
            2130969485, 2130969502, 2130969510, 2130969522, 2130969756 };
    /**
     * IDS_51 holds one id, named by IDS_51_INDEX_0. The value equals IDS_49[0], but the two arrays
     * are separate objects.
     */
    public static final int[] IDS_51 = { 2130968681 };
    public static final int[] IDS_52 = { 2130969165, 2130969270 };
    public static final int[] IDS_53 = { 2130969080, 2130969081,
            2130969082, 2130969083, 2130969084, 2130969085, 2130969086 };
    public static final int[] IDS_54 = { 16844082, 16844083,
            16844095, 16844143, 16844144, 2130969078, 2130969087,
            2130969088, 2130969089, 2130969747 };
    /**
     * IDS_55 has three entries, and IDS_55_INDEX_0 to IDS_55_INDEX_2 name all of them.
     */
    public static final int[] IDS_55 = { 16843017, 16843264,
            2130969092 };
    /**
     * IDS_56 and IDS_57 differ only by the middle id 16842960, which IDS_57 lacks. So 16842961 is
     * IDS_56[2] but IDS_57[1].
     */
    public static final int[] IDS_56 = { 16842755, 16842960,
            16842961 };
    public static final int[] IDS_57 = { 16842755, 16842961 };
    public static final int[] IDS_58 = { 16843165, 16843166,
            16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051 };
    public static final int[] IDS_59 = { 16843173, 16844052 };
    public static final int[] IDS_60 = { 2130968627, 2130968712,
            2130968895, 2130968916, 2130969429, 2130969486, 2130969487,
            2130969488, 2130969766 };
    public static final int[] IDS_61 = { 2130969295, 2130969296,
            2130969297, 2130969431, 2130969433, 2130969434, 2130969436,
            2130969438 };
    /**
     * IDS_62 has 18 entries. Indices 1 to 11 of it hold exactly the 11 ids of IDS_137, in the same
     * order.
     */
    public static final int[] IDS_62 = { 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968920,
            2130969093, 2130969403, 2130969405, 2130969740, 2130969742 };
    /**
     * IDS_63 and IDS_65 both have 20 entries and share their first 16. They differ at the end:
     * IDS_63 ends with 2130969768 to 2130969771, IDS_65 with 2130969767 to 2130969770. As a
     * result, 2130969768 is IDS_63[16] but IDS_65[17].
     */
    public static final int[] IDS_63 = { 16843551, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968920, 2130969093, 2130969403,
            2130969405, 2130969740, 2130969742, 2130969768, 2130969769,
            2130969770, 2130969771 };
    public static final int[] IDS_64 = { 2130968920, 2130968960,
            2130969093, 2130969175, 2130969405, 2130969447, 2130969449,
            2130969450, 2130969451, 2130969452, 2130969536, 2130969740 };
    public static final int[] IDS_65 = { 16843551, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968920, 2130969093, 2130969403,
            2130969405, 2130969740, 2130969742, 2130969767, 2130969768,
            2130969769, 2130969770 };
    public static final int[] IDS_66 = { 2130969093, 2130969405,
            2130969406, 2130969407, 2130969422, 2130969424, 2130969425,
            2130969744, 2130969745, 2130969746 };
    /**
     * IDS_67 repeats much of the run found in IDS_39, but it steps from 2130969229 straight to
     * 2130969231. Every later id in it sits one index lower than a strict copy of that run would
     * place it.
     */
    public static final int[] IDS_67 = { 16842948, 16842996,
            16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968678, 2130968679, 2130968680, 2130968747,
            2130968877, 2130969199, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
            2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
            2130969239, 2130969240, 2130969242, 2130969243, 2130969247,
            2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
            2130969349, 2130969355, 2130969360, 2130969364 };
    public static final int[] IDS_68 = { 16842927, 16842948,
            16843046, 16843047, 16843048, 2130968946, 2130968954,
            2130969356, 2130969521 };
    public static final int[] IDS_69 = { 16842931, 16842996,
            16842997, 16843137 };
    public static final int[] IDS_70 = { 2130969131, 2130969135 };
    public static final int[] IDS_71 = { 16843436, 16843437 };
    public static final int[] IDS_72 = { 2130968651, 2130968652,
            2130968653, 2130968654, 2130968658 };
    public static final int[] IDS_73 = { 2130969298, 2130969299,
            2130969300, 2130969301, 2130969302, 2130969303 };
    /**
     * IDS_74 has 7 entries, each named from IDS_74_INDEX_0 to IDS_74_INDEX_6. The last four are
     * the consecutive ids 2130969529 to 2130969532.
     */
    public static final int[] IDS_74 = { 16843296, 16843916,
            2130968973, 2130969529, 2130969530, 2130969531, 2130969532 };
    /**
     * IDS_75 has 22 ascending entries. Constants cover indices 0 to 16 and 19 to 21. The unnamed
     * indices 17 and 18 hold 2130969502 and 2130969510.
     */
    public static final int[] IDS_75 = { 16842964, 16843191,
            16843192, 16843193, 16843194, 16843237, 2130968658, 2130968659,
            2130968904, 2130968981, 2130969119, 2130969121, 2130969122,
            2130969123, 2130969125, 2130969126, 2130969485, 2130969502,
            2130969510, 2130969568, 2130969569, 2130969714 };
    /**
     * IDS_76 has four entries, all named. Its last two ids, 2130969500 and 2130969535, also appear
     * in IDS_31.
     */
    public static final int[] IDS_76 = { 16842766, 2130968752,
            2130969500, 2130969535 };
    /**
     * IDS_77 has 11 entries. Constants exist for indices 1 to 5 and 7 to 10, so index 0, holding
     * 16843277, and index 6, holding 2130969418, have no name.
     */
    public static final int[] IDS_77 = { 16843277, 2130968658,
            2130968930, 2130968931, 2130968932, 2130968933, 2130969418,
            2130969474, 2130969782, 2130969783, 2130969784 };
    /**
     * IDS_78 has 10 entries, and every index from 0 to 9 is named.
     */
    public static final int[] IDS_78 = { 16843191, 16843192,
            16843193, 16843194, 2130969146, 2130969158, 2130969159,
            2130969166, 2130969167, 2130969172 };
    public static final int[] IDS_79 = { 16843237, 2130968740,
            2130968754, 2130968756, 2130968757, 2130968758, 2130968759,
            2130969485, 2130969502, 2130969510, 2130969559, 2130969568,
            2130969569 };
    /**
     * IDS_80 has 11 entries and shares its first two ids, 16843015 and 2130968718, with IDS_38.
     * Every index has a constant except 5, which holds 2130968728.
     */
    public static final int[] IDS_80 = { 16843015, 2130968718,
            2130968720, 2130968722, 2130968723, 2130968728, 2130968746,
            2130968761, 2130968998, 2130969005, 2130969758 };
    public static final int[] IDS_81 = { 2130969560, 2130969561 };
    public static final int[] IDS_82 = { 2130968947, 2130968952,
            2130968953, 2130968955, 2130969184 };
    /**
     * IDS_83 holds 2130968728 and 2130969758, the same values as IDS_80[5] and IDS_80[10]. The
     * second id also forms the only entry of IDS_128.
     */
    public static final int[] IDS_83 = { 2130968728, 2130969758 };
    /**
     * IDS_84 is just the pair 2130969502 and 2130969510, named at indices 0 and 1. Elsewhere the
     * same pair sits at 13 and 14 in IDS_50, 17 and 18 in IDS_75, 29 and 30 in IDS_102, and 62 and
     * 63 in IDS_133.
     */
    public static final int[] IDS_84 = { 2130969502, 2130969510 };
    public static final int[] IDS_85 = { 2130969677, 2130969678,
            2130969679, 2130969680, 2130969732, 2130969733, 2130969734 };
    /**
     * IDS_86 and IDS_87 share their last two ids, 16844159 and 2130969269, and differ only at
     * index 0. Each array has its own three constants, which carry the same numbers 0 to 2.
     */
    public static final int[] IDS_86 = { 16843958, 16844159,
            2130969269 };
    public static final int[] IDS_87 = { 16842804, 16844159,
            2130969269 };
    public static final int[] IDS_88 = { 2130968658, 2130968789,
            2130969176 };
    /**
     * IDS_89 has five entries, each named by IDS_89_INDEX_0 to IDS_89_INDEX_4.
     */
    public static final int[] IDS_89 = { 2130969289, 2130969291,
            2130969412, 2130969577, 2130969700 };
    public static final int[] IDS_90 = { 16842766, 16842960,
            16843156, 16843230, 16843231, 16843232 };
    public static final int[] IDS_91 = { 16842754, 16842766,
            16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968589,
            2130968609, 2130968611, 2130968626, 2130968880, 2130969125,
            2130969126, 2130969420, 2130969516, 2130969722 };
    public static final int[] IDS_92 = { 16842926, 16843052,
            16843053, 16843054, 16843055, 16843056, 16843057, 2130969466,
            2130969570 };
    public static final int[] IDS_93 = { 2130969365, 2130969366,
            2130969367, 2130969368, 2130969369, 2130969370 };
    public static final int[] IDS_94 = { 2130968631, 2130968960,
            2130969402, 2130969404, 2130969447, 2130969740 };
    public static final int[] IDS_95 = { 2130969423, 2130969426 };
    public static final int[] IDS_96 = { 2130968634, 2130968917,
            2130969190, 2130969371, 2130969403, 2130969523 };
    public static final int[] IDS_97 = { 2130968934, 2130969191 };
    public static final int[] IDS_98 = { 2130969619, 2130969620,
            2130969621 };
    /**
     * IDS_99 has five entries, and all of them are named. IDS_99_INDEX_4 reads 2130969502.
     */
    public static final int[] IDS_99 = { 16843093, 16843097,
            16843173, 2130969294, 2130969502 };
    /**
     * IDS_100 has 16 entries, and constants cover every index from 0 to 15. For example,
     * IDS_100[IDS_100_INDEX_15] reads 2130969357.
     */
    public static final int[] IDS_100 = { 2130968612, 2130968658,
            2130968981, 2130969144, 2130969145, 2130969150, 2130969151,
            2130969155, 2130969156, 2130969157, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969181, 2130969357 };
    public static final int[] IDS_101 = { 2130969099, 2130969153,
            2130969359, 2130969431, 2130969436, 2130969438, 2130969502,
            2130969510 };
    /**
     * IDS_102 has 36 ascending entries. Constants cover indices 1 to 28 and 31 to 35. Index 0,
     * holding 16842931, and indices 29 and 30, holding 2130969502 and 2130969510, have no name.
     */
    public static final int[] IDS_102 = { 16842931, 16842964,
            16842973, 16843039, 2130968696, 2130968952, 2130968953,
            2130968971, 2130968981, 2130969099, 2130969145, 2130969147,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969168, 2130969170, 2130969172,
            2130969173, 2130969357, 2130969502, 2130969510, 2130969571,
            2130969572, 2130969573, 2130969574, 2130969723 };
    public static final int[] IDS_103 = { 2130968786, 2130969618 };
    public static final int[] IDS_104 = { 2130968957, 2130968958,
            2130968959, 2130969268, 2130969345, 2130969354, 2130969408,
            2130969416, 2130969427, 2130969724, 2130969725, 2130969726 };
    public static final int[] IDS_105 = { 16843126, 16843465,
            2130969428 };
    public static final int[] IDS_106 = { 2130969556 };
    public static final int[] IDS_107 = { 16842972, 16843551,
            2130969230, 2130969403, 2130969764 };
    public static final int[] IDS_108 = { 2130969326 };
    public static final int[] IDS_109 = { 2130969362, 2130969760 };
    public static final int[] IDS_110 = { 2130969430, 2130969437 };
    /**
     * IDS_111 has 12 entries, but only index 0, which holds 16842948, has a constant. Indices 1 to
     * 11 are reachable only through literal offsets.
     */
    public static final int[] IDS_111 = { 16842948, 16842987,
            16842993, 2130969036, 2130969037, 2130969038, 2130969039,
            2130969040, 2130969192, 2130969484, 2130969541, 2130969547 };
    /**
     * IDS_112 and IDS_113 each hold one id, named by an INDEX_0 constant.
     */
    public static final int[] IDS_112 = { 2130969139 };
    public static final int[] IDS_113 = { 2130968688 };
    public static final int[] IDS_114 = { 16842804, 16843087,
            16843088, 2130968658, 2130968935, 2130968937, 2130968981,
            2130969091, 2130969107, 2130969412, 2130969568, 2130969569,
            2130969698 };
    public static final int[] IDS_115 = { 16842804, 16842970,
            16843039, 16843087, 16843088, 16843296, 16843364, 2130968629,
            2130968630, 2130968641, 2130968648, 2130968658, 2130968791,
            2130968872, 2130968936, 2130969096, 2130969099, 2130969107,
            2130969127, 2130969189, 2130969470, 2130969471, 2130969493,
            2130969494, 2130969495, 2130969575, 2130969584, 2130969757,
            2130969765 };
    /**
     * IDS_116 has 10 entries, all named. They run from 2130968899 to 2130968909 but skip
     * 2130968904. So IDS_116_INDEX_4 reads 2130968903 and IDS_116_INDEX_5 reads 2130968905, not
     * 2130968904.
     */
    public static final int[] IDS_116 = { 2130968899, 2130968900,
            2130968901, 2130968902, 2130968903, 2130968905, 2130968906,
            2130968907, 2130968908, 2130968909 };
    public static final int[] IDS_117 = { 2130968887, 2130968888,
            2130968889, 2130968890, 2130968891, 2130968892, 2130968893,
            2130969502, 2130969510, 2130969568, 2130969569 };
    /**
     * IDS_118 has 8 entries, but constants exist only for indices 2 to 6. Indices 0 and 1, holding
     * 16843039 and 16843040, and index 7, holding 2130969510, have no name.
     */
    public static final int[] IDS_118 = { 16843039, 16843040,
            16843840, 2130968658, 2130968683, 2130968898, 2130969502,
            2130969510 };
    public static final int[] IDS_119 = { 16842766, 16842788,
            16843078, 16843486, 16843487, 2130969097, 2130969098,
            2130969179, 2130969180, 2130969363, 2130969675, 2130969676,
            2130969681, 2130969682, 2130969683, 2130969687, 2130969688,
            2130969689, 2130969693, 2130969694, 2130969695, 2130969728,
            2130969729, 2130969730, 2130969735 };
    public static final int[] IDS_120 = { 2130969538, 2130969539,
            2130969540 };
    /**
     * IDS_121 has 10 entries, and all of them are named. Unlike IDS_50 or IDS_75, it gives the
     * pair 2130969502 and 2130969510 constants at indices 8 and 9.
     */
    public static final int[] IDS_121 = { 16843039, 2130968610,
            2130968632, 2130968655, 2130968658, 2130968659, 2130968981,
            2130969346, 2130969502, 2130969510 };
    public static final int[] IDS_122 = { 16842930, 16843126,
            16843131, 16843362, 2130969461 };
    public static final int[] IDS_123 = { 16842960, 2130968878 };
    public static final int[] IDS_124 = { 16843036, 16843156,
            16843157, 16843158, 16843532, 16843533 };
    /**
     * IDS_125 is a one-element array that repeats IDS_10[0], and no constant is declared for it.
     */
    public static final int[] IDS_125 = { 16843161 };
    public static final int[] IDS_126 = { 2130968938 };
    public static final int[] IDS_127 = { 16843044, 16843045,
            16843074, 2130969524, 2130969545, 2130969585, 2130969586,
            2130969588, 2130969684, 2130969685, 2130969686, 2130969727,
            2130969737, 2130969738 };
    public static final int[] IDS_128 = { 2130969758 };
    public static final int[] IDS_129 = { 16842754, 16842994,
            16843087 };
    public static final int[] IDS_130 = { 2130969589, 2130969590,
            2130969591, 2130969592, 2130969593, 2130969594, 2130969595,
            2130969596, 2130969597, 2130969598, 2130969599, 2130969600,
            2130969601, 2130969602, 2130969603, 2130969604, 2130969605,
            2130969606, 2130969607, 2130969608, 2130969609, 2130969610,
            2130969612, 2130969613, 2130969615, 2130969616, 2130969617 };
    /**
     * IDS_131 has 16 ascending entries. Constants cover indices 0 to 10, 12 and 14. Indices 11, 13
     * and 15, holding 16844165, 2130969088 and 2130969671, have no name.
     */
    public static final int[] IDS_131 = { 16842901, 16842902,
            16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969079,
            2130969088, 2130969622, 2130969671 };
    public static final int[] IDS_132 = { 2130969666 };
    /**
     * IDS_133 has 74 entries, indices 0 to 73. Constants exist for every index except 62 and 63,
     * which hold 2130969502 and 2130969510. Adding or removing an id before index 64 would shift
     * all eleven named indices from 64 to 73.
     */
    public static final int[] IDS_133 = { 16842766, 16842906,
            16843039, 16843071, 16843088, 16843095, 16843098, 2130968701,
            2130968702, 2130968703, 2130968704, 2130968705, 2130968706,
            2130968707, 2130968708, 2130968709, 2130968710, 2130968711,
            2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
            2130968915, 2130968918, 2130968919, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968991, 2130968992, 2130968993,
            2130968994, 2130968999, 2130969000, 2130969001, 2130969002,
            2130969003, 2130969004, 2130969006, 2130969007, 2130969010,
            2130969101, 2130969102, 2130969103, 2130969104, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969442, 2130969443,
            2130969444, 2130969445, 2130969446, 2130969455, 2130969456,
            2130969457, 2130969463, 2130969464, 2130969465, 2130969502,
            2130969510, 2130969549, 2130969550, 2130969551, 2130969552,
            2130969553, 2130969554, 2130969555, 2130969581, 2130969582,
            2130969583 };
    /**
     * IDS_134 has three entries, each named.
     */
    public static final int[] IDS_134 = { 16842804, 2130968995,
            2130968996 };
    public static final int[] IDS_135 = { 16842927, 16843072,
            2130968719, 2130968799, 2130968800, 2130968881, 2130968882,
            2130968883, 2130968884, 2130968885, 2130968886, 2130969288,
            2130969290, 2130969347, 2130969357, 2130969410, 2130969411,
            2130969461, 2130969576, 2130969578, 2130969579, 2130969699,
            2130969703, 2130969704, 2130969705, 2130969706, 2130969707,
            2130969708, 2130969710, 2130969711 };
    public static final int[] IDS_136 = { 16842804, 16842904,
            16842965, 16842998, 16843071, 16843072, 16843087, 2130968658 };
    /**
     * IDS_137 equals IDS_62 from index 1 to index 11, so IDS_137[0] is the same id as IDS_62[1].
     */
    public static final int[] IDS_137 = { 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840 };
    public static final int[] IDS_138 = { 16842960, 2130968647,
            2130968875, 2130968876, 2130968976, 2130969191, 2130969400,
            2130969447, 2130969548, 2130969739, 2130969741 };
    public static final int[] IDS_139 = { 2130968878, 2130969479,
            2130969480, 2130969481, 2130969482 };
    public static final int[] IDS_140 = { 16842752, 16842970,
            2130969432, 2130969435, 2130969673 };
    public static final int[] IDS_141 = { 16842964, 2130968658,
            2130968659 };
    /**
     * IDS_142 holds one id, 16842948, which also appears in IDS_39, IDS_40, IDS_42, IDS_67, IDS_68
     * and IDS_111.
     */
    public static final int[] IDS_142 = { 16842948 };
    public static final int[] IDS_143 = { 16842960, 16842994,
            16842995 };
    /**
     * The constants from here on are static final ints with constant initializers. Java therefore
     * treats them as compile-time constants and copies their values into each class that uses
     * them. After a change, a reader compiled earlier keeps the old number until it is recompiled.
     * IDS_11_INDEX_8 names the last slot of IDS_11, which holds 2130969566.
     */
    public static final int IDS_11_INDEX_0 = 0;
    public static final int IDS_11_INDEX_1 = 1;
    public static final int IDS_11_INDEX_2 = 2;
    public static final int IDS_11_INDEX_3 = 3;
    public static final int IDS_11_INDEX_4 = 4;
    public static final int IDS_11_INDEX_5 = 5;
    public static final int IDS_11_INDEX_6 = 6;
    public static final int IDS_11_INDEX_7 = 7;
    public static final int IDS_11_INDEX_8 = 8;
    /**
     * These three constants cover all of IDS_13.
     */
    public static final int IDS_13_INDEX_0 = 0;
    public static final int IDS_13_INDEX_1 = 1;
    public static final int IDS_13_INDEX_2 = 2;
    /**
     * These 27 constants cover IDS_20 without a gap. IDS_20_INDEX_26 reads the last id,
     * 2130969762.
     */
    public static final int IDS_20_INDEX_0 = 0;
    public static final int IDS_20_INDEX_1 = 1;
    public static final int IDS_20_INDEX_2 = 2;
    public static final int IDS_20_INDEX_3 = 3;
    public static final int IDS_20_INDEX_4 = 4;
    public static final int IDS_20_INDEX_5 = 5;
    public static final int IDS_20_INDEX_6 = 6;
    public static final int IDS_20_INDEX_7 = 7;
    public static final int IDS_20_INDEX_8 = 8;
    public static final int IDS_20_INDEX_9 = 9;
    public static final int IDS_20_INDEX_10 = 10;
    public static final int IDS_20_INDEX_11 = 11;
    public static final int IDS_20_INDEX_12 = 12;
    public static final int IDS_20_INDEX_13 = 13;
    public static final int IDS_20_INDEX_14 = 14;
    public static final int IDS_20_INDEX_15 = 15;
    public static final int IDS_20_INDEX_16 = 16;
    public static final int IDS_20_INDEX_17 = 17;
    public static final int IDS_20_INDEX_18 = 18;
    public static final int IDS_20_INDEX_19 = 19;
    public static final int IDS_20_INDEX_20 = 20;
    public static final int IDS_20_INDEX_21 = 21;
    public static final int IDS_20_INDEX_22 = 22;
    public static final int IDS_20_INDEX_23 = 23;
    public static final int IDS_20_INDEX_24 = 24;
    public static final int IDS_20_INDEX_25 = 25;
    public static final int IDS_20_INDEX_26 = 26;
    /**
     * Only these three positions of IDS_23 are named, although the array has five.
     */
    public static final int IDS_23_INDEX_0 = 0;
    public static final int IDS_23_INDEX_1 = 1;
    public static final int IDS_23_INDEX_2 = 2;
    /**
     * The constants for IDS_24 run from 0 to 21 and then jump to 23.
     */
    public static final int IDS_24_INDEX_0 = 0;
    public static final int IDS_24_INDEX_1 = 1;
    public static final int IDS_24_INDEX_2 = 2;
    public static final int IDS_24_INDEX_3 = 3;
    public static final int IDS_24_INDEX_4 = 4;
    public static final int IDS_24_INDEX_5 = 5;
    public static final int IDS_24_INDEX_6 = 6;
    public static final int IDS_24_INDEX_7 = 7;
    public static final int IDS_24_INDEX_8 = 8;
    public static final int IDS_24_INDEX_9 = 9;
    public static final int IDS_24_INDEX_10 = 10;
    public static final int IDS_24_INDEX_11 = 11;
    public static final int IDS_24_INDEX_12 = 12;
    public static final int IDS_24_INDEX_13 = 13;
    public static final int IDS_24_INDEX_14 = 14;
    public static final int IDS_24_INDEX_15 = 15;
    public static final int IDS_24_INDEX_16 = 16;
    public static final int IDS_24_INDEX_17 = 17;
    public static final int IDS_24_INDEX_18 = 18;
    public static final int IDS_24_INDEX_19 = 19;
    public static final int IDS_24_INDEX_20 = 20;
    public static final int IDS_24_INDEX_21 = 21;
    /**
     * This constant names the last index of IDS_24, which holds 2130969514.
     */
    public static final int IDS_24_INDEX_23 = 23;
    /**
     * This is the only constant for IDS_28, matching its single entry.
     */
    public static final int IDS_28_INDEX_0 = 0;
    /**
     * The constants for IDS_30 jump from 1 to 3 and later from 37 to 39.
     */
    public static final int IDS_30_INDEX_0 = 0;
    public static final int IDS_30_INDEX_1 = 1;
    public static final int IDS_30_INDEX_3 = 3;
    public static final int IDS_30_INDEX_4 = 4;
    public static final int IDS_30_INDEX_5 = 5;
    public static final int IDS_30_INDEX_6 = 6;
    public static final int IDS_30_INDEX_7 = 7;
    public static final int IDS_30_INDEX_8 = 8;
    public static final int IDS_30_INDEX_9 = 9;
    public static final int IDS_30_INDEX_10 = 10;
    public static final int IDS_30_INDEX_11 = 11;
    public static final int IDS_30_INDEX_12 = 12;
    public static final int IDS_30_INDEX_13 = 13;
    public static final int IDS_30_INDEX_14 = 14;
    public static final int IDS_30_INDEX_15 = 15;
    public static final int IDS_30_INDEX_16 = 16;
    public static final int IDS_30_INDEX_17 = 17;
    public static final int IDS_30_INDEX_18 = 18;
    public static final int IDS_30_INDEX_19 = 19;
    public static final int IDS_30_INDEX_20 = 20;
    public static final int IDS_30_INDEX_21 = 21;
    public static final int IDS_30_INDEX_22 = 22;
    public static final int IDS_30_INDEX_23 = 23;
    public static final int IDS_30_INDEX_24 = 24;
    public static final int IDS_30_INDEX_25 = 25;
    public static final int IDS_30_INDEX_26 = 26;
    public static final int IDS_30_INDEX_27 = 27;
    public static final int IDS_30_INDEX_28 = 28;
    public static final int IDS_30_INDEX_29 = 29;
    public static final int IDS_30_INDEX_30 = 30;
    public static final int IDS_30_INDEX_31 = 31;
    public static final int IDS_30_INDEX_32 = 32;
    public static final int IDS_30_INDEX_33 = 33;
    public static final int IDS_30_INDEX_34 = 34;
    public static final int IDS_30_INDEX_35 = 35;
    public static final int IDS_30_INDEX_36 = 36;
    public static final int IDS_30_INDEX_37 = 37;
    /**
     * IDS_30_INDEX_39 reads 2130969522, while index 38 of IDS_30 is not named.
     */
    public static final int IDS_30_INDEX_39 = 39;
    public static final int IDS_30_INDEX_40 = 40;
    public static final int IDS_30_INDEX_41 = 41;
    /**
     * These constants cover both slots of IDS_33.
     */
    public static final int IDS_33_INDEX_0 = 0;
    public static final int IDS_33_INDEX_1 = 1;
    /**
     * IDS_34_INDEX_1 reads 2130969326, the same id that IDS_108_INDEX_0 reaches in IDS_108.
     */
    public static final int IDS_34_INDEX_0 = 0;
    public static final int IDS_34_INDEX_1 = 1;
    public static final int IDS_34_INDEX_2 = 2;
    /**
     * These constants cover both slots of IDS_49.
     */
    public static final int IDS_49_INDEX_0 = 0;
    public static final int IDS_49_INDEX_1 = 1;
    /**
     * IDS_50's constants run from 0 to 12, then resume at 15.
     */
    public static final int IDS_50_INDEX_0 = 0;
    public static final int IDS_50_INDEX_1 = 1;
    public static final int IDS_50_INDEX_2 = 2;
    public static final int IDS_50_INDEX_3 = 3;
    public static final int IDS_50_INDEX_4 = 4;
    public static final int IDS_50_INDEX_5 = 5;
    public static final int IDS_50_INDEX_6 = 6;
    public static final int IDS_50_INDEX_7 = 7;
    public static final int IDS_50_INDEX_8 = 8;
    public static final int IDS_50_INDEX_9 = 9;
    public static final int IDS_50_INDEX_10 = 10;
    public static final int IDS_50_INDEX_11 = 11;
    public static final int IDS_50_INDEX_12 = 12;
    /**
     * IDS_50_INDEX_15 reads 2130969522 and IDS_50_INDEX_16 reads 2130969756, the last entry.
     */
    public static final int IDS_50_INDEX_15 = 15;
    public static final int IDS_50_INDEX_16 = 16;
    /**
     * This is the single constant for IDS_51's single entry.
     */
    public static final int IDS_51_INDEX_0 = 0;
    public static final int IDS_55_INDEX_0 = 0;
    public static final int IDS_55_INDEX_1 = 1;
    public static final int IDS_55_INDEX_2 = 2;
    /**
     * These constants cover all seven slots of IDS_74. IDS_74_INDEX_6 reads 2130969532.
     */
    public static final int IDS_74_INDEX_0 = 0;
    public static final int IDS_74_INDEX_1 = 1;
    public static final int IDS_74_INDEX_2 = 2;
    public static final int IDS_74_INDEX_3 = 3;
    public static final int IDS_74_INDEX_4 = 4;
    public static final int IDS_74_INDEX_5 = 5;
    public static final int IDS_74_INDEX_6 = 6;
    /**
     * The constants for IDS_75 run from 0 to 16, then from 19 to 21.
     */
    public static final int IDS_75_INDEX_0 = 0;
    public static final int IDS_75_INDEX_1 = 1;
    public static final int IDS_75_INDEX_2 = 2;
    public static final int IDS_75_INDEX_3 = 3;
    public static final int IDS_75_INDEX_4 = 4;
    public static final int IDS_75_INDEX_5 = 5;
    public static final int IDS_75_INDEX_6 = 6;
    public static final int IDS_75_INDEX_7 = 7;
    public static final int IDS_75_INDEX_8 = 8;
    public static final int IDS_75_INDEX_9 = 9;
    public static final int IDS_75_INDEX_10 = 10;
    public static final int IDS_75_INDEX_11 = 11;
    public static final int IDS_75_INDEX_12 = 12;
    public static final int IDS_75_INDEX_13 = 13;
    public static final int IDS_75_INDEX_14 = 14;
    public static final int IDS_75_INDEX_15 = 15;
    public static final int IDS_75_INDEX_16 = 16;
    /**
     * IDS_75_INDEX_19 reads 2130969568, and IDS_75_INDEX_21 reads the last id, 2130969714.
     */
    public static final int IDS_75_INDEX_19 = 19;
    public static final int IDS_75_INDEX_20 = 20;
    public static final int IDS_75_INDEX_21 = 21;
    /**
     * These constants cover all four slots of IDS_76.
     */
    public static final int IDS_76_INDEX_0 = 0;
    public static final int IDS_76_INDEX_1 = 1;
    public static final int IDS_76_INDEX_2 = 2;
    public static final int IDS_76_INDEX_3 = 3;
    /**
     * The constants for IDS_77 start at 1, not 0, and skip 6. IDS_77_INDEX_1 reads 2130968658.
     */
    public static final int IDS_77_INDEX_1 = 1;
    public static final int IDS_77_INDEX_2 = 2;
    public static final int IDS_77_INDEX_3 = 3;
    public static final int IDS_77_INDEX_4 = 4;
    public static final int IDS_77_INDEX_5 = 5;
    /**
     * IDS_77_INDEX_7 reads 2130969474, and IDS_77_INDEX_10 reads the last id, 2130969784.
     */
    public static final int IDS_77_INDEX_7 = 7;
    public static final int IDS_77_INDEX_8 = 8;
    public static final int IDS_77_INDEX_9 = 9;
    public static final int IDS_77_INDEX_10 = 10;
    /**
     * These constants cover all ten slots of IDS_78. IDS_78_INDEX_9 reads 2130969172.
     */
    public static final int IDS_78_INDEX_0 = 0;
    public static final int IDS_78_INDEX_1 = 1;
    public static final int IDS_78_INDEX_2 = 2;
    public static final int IDS_78_INDEX_3 = 3;
    public static final int IDS_78_INDEX_4 = 4;
    public static final int IDS_78_INDEX_5 = 5;
    public static final int IDS_78_INDEX_6 = 6;
    public static final int IDS_78_INDEX_7 = 7;
    public static final int IDS_78_INDEX_8 = 8;
    public static final int IDS_78_INDEX_9 = 9;
    /**
     * The constants for IDS_80 run from 0 to 4, then from 6 to 10.
     */
    public static final int IDS_80_INDEX_0 = 0;
    public static final int IDS_80_INDEX_1 = 1;
    public static final int IDS_80_INDEX_2 = 2;
    public static final int IDS_80_INDEX_3 = 3;
    public static final int IDS_80_INDEX_4 = 4;
    /**
     * IDS_80_INDEX_6 reads 2130968746, the id just after the unnamed 2130968728.
     */
    public static final int IDS_80_INDEX_6 = 6;
    public static final int IDS_80_INDEX_7 = 7;
    public static final int IDS_80_INDEX_8 = 8;
    public static final int IDS_80_INDEX_9 = 9;
    public static final int IDS_80_INDEX_10 = 10;
    /**
     * These constants cover both slots of IDS_83.
     */
    public static final int IDS_83_INDEX_0 = 0;
    public static final int IDS_83_INDEX_1 = 1;
    /**
     * These constants cover both slots of IDS_84, the pair 2130969502 and 2130969510.
     */
    public static final int IDS_84_INDEX_0 = 0;
    public static final int IDS_84_INDEX_1 = 1;
    /**
     * IDS_86 and IDS_87 each get their own three constants. Equal numbers do not mean equal ids at
     * index 0, where the two arrays differ.
     */
    public static final int IDS_86_INDEX_0 = 0;
    public static final int IDS_86_INDEX_1 = 1;
    public static final int IDS_86_INDEX_2 = 2;
    public static final int IDS_87_INDEX_0 = 0;
    public static final int IDS_87_INDEX_1 = 1;
    public static final int IDS_87_INDEX_2 = 2;
    /**
     * These constants cover all five slots of IDS_89.
     */
    public static final int IDS_89_INDEX_0 = 0;
    public static final int IDS_89_INDEX_1 = 1;
    public static final int IDS_89_INDEX_2 = 2;
    public static final int IDS_89_INDEX_3 = 3;
    public static final int IDS_89_INDEX_4 = 4;
    /**
     * These constants cover all five slots of IDS_99.
     */
    public static final int IDS_99_INDEX_0 = 0;
    public static final int IDS_99_INDEX_1 = 1;
    public static final int IDS_99_INDEX_2 = 2;
    public static final int IDS_99_INDEX_3 = 3;
    public static final int IDS_99_INDEX_4 = 4;
    /**
     * These constants cover all sixteen slots of IDS_100.
     */
    public static final int IDS_100_INDEX_0 = 0;
    public static final int IDS_100_INDEX_1 = 1;
    public static final int IDS_100_INDEX_2 = 2;
    public static final int IDS_100_INDEX_3 = 3;
    public static final int IDS_100_INDEX_4 = 4;
    public static final int IDS_100_INDEX_5 = 5;
    public static final int IDS_100_INDEX_6 = 6;
    public static final int IDS_100_INDEX_7 = 7;
    public static final int IDS_100_INDEX_8 = 8;
    public static final int IDS_100_INDEX_9 = 9;
    public static final int IDS_100_INDEX_10 = 10;
    public static final int IDS_100_INDEX_11 = 11;
    public static final int IDS_100_INDEX_12 = 12;
    public static final int IDS_100_INDEX_13 = 13;
    public static final int IDS_100_INDEX_14 = 14;
    public static final int IDS_100_INDEX_15 = 15;
    /**
     * The constants for IDS_102 start at 1 and skip 29 and 30. IDS_102_INDEX_1 reads 16842964.
     */
    public static final int IDS_102_INDEX_1 = 1;
    public static final int IDS_102_INDEX_2 = 2;
    public static final int IDS_102_INDEX_3 = 3;
    public static final int IDS_102_INDEX_4 = 4;
    public static final int IDS_102_INDEX_5 = 5;
    public static final int IDS_102_INDEX_6 = 6;
    public static final int IDS_102_INDEX_7 = 7;
    public static final int IDS_102_INDEX_8 = 8;
    public static final int IDS_102_INDEX_9 = 9;
    public static final int IDS_102_INDEX_10 = 10;
    public static final int IDS_102_INDEX_11 = 11;
    public static final int IDS_102_INDEX_12 = 12;
    public static final int IDS_102_INDEX_13 = 13;
    public static final int IDS_102_INDEX_14 = 14;
    public static final int IDS_102_INDEX_15 = 15;
    public static final int IDS_102_INDEX_16 = 16;
    public static final int IDS_102_INDEX_17 = 17;
    public static final int IDS_102_INDEX_18 = 18;
    public static final int IDS_102_INDEX_19 = 19;
    public static final int IDS_102_INDEX_20 = 20;
    public static final int IDS_102_INDEX_21 = 21;
    public static final int IDS_102_INDEX_22 = 22;
    public static final int IDS_102_INDEX_23 = 23;
    public static final int IDS_102_INDEX_24 = 24;
    public static final int IDS_102_INDEX_25 = 25;
    public static final int IDS_102_INDEX_26 = 26;
    public static final int IDS_102_INDEX_27 = 27;
    public static final int IDS_102_INDEX_28 = 28;
    /**
     * IDS_102_INDEX_31 reads 2130969571, and IDS_102_INDEX_35 reads the last id, 2130969723.
     */
    public static final int IDS_102_INDEX_31 = 31;
    public static final int IDS_102_INDEX_32 = 32;
    public static final int IDS_102_INDEX_33 = 33;
    public static final int IDS_102_INDEX_34 = 34;
    public static final int IDS_102_INDEX_35 = 35;
    /**
     * This is the only constant for IDS_108, matching its single entry.
     */
    public static final int IDS_108_INDEX_0 = 0;
    /**
     * This is the only named position in the 12-entry IDS_111.
     */
    public static final int IDS_111_INDEX_0 = 0;
    /**
     * Each of these constants names the single entry of IDS_112 or IDS_113.
     */
    public static final int IDS_112_INDEX_0 = 0;
    public static final int IDS_113_INDEX_0 = 0;
    /**
     * These ten constants cover all of IDS_116, including the step past the absent 2130968904.
     */
    public static final int IDS_116_INDEX_0 = 0;
    public static final int IDS_116_INDEX_1 = 1;
    public static final int IDS_116_INDEX_2 = 2;
    public static final int IDS_116_INDEX_3 = 3;
    public static final int IDS_116_INDEX_4 = 4;
    public static final int IDS_116_INDEX_5 = 5;
    public static final int IDS_116_INDEX_6 = 6;
    public static final int IDS_116_INDEX_7 = 7;
    public static final int IDS_116_INDEX_8 = 8;
    public static final int IDS_116_INDEX_9 = 9;
    /**
     * The constants for IDS_118 cover only 2 to 6. IDS_118_INDEX_6 reads 2130969502.
     */
    public static final int IDS_118_INDEX_2 = 2;
    public static final int IDS_118_INDEX_3 = 3;
    public static final int IDS_118_INDEX_4 = 4;
    public static final int IDS_118_INDEX_5 = 5;
    public static final int IDS_118_INDEX_6 = 6;
    /**
     * These constants cover all ten slots of IDS_121.
     */
    public static final int IDS_121_INDEX_0 = 0;
    public static final int IDS_121_INDEX_1 = 1;
    public static final int IDS_121_INDEX_2 = 2;
    public static final int IDS_121_INDEX_3 = 3;
    public static final int IDS_121_INDEX_4 = 4;
    public static final int IDS_121_INDEX_5 = 5;
    public static final int IDS_121_INDEX_6 = 6;
    public static final int IDS_121_INDEX_7 = 7;
    public static final int IDS_121_INDEX_8 = 8;
    public static final int IDS_121_INDEX_9 = 9;
    /**
     * The constants for IDS_131 run from 0 to 10, then name only 12 and 14.
     */
    public static final int IDS_131_INDEX_0 = 0;
    public static final int IDS_131_INDEX_1 = 1;
    public static final int IDS_131_INDEX_2 = 2;
    public static final int IDS_131_INDEX_3 = 3;
    public static final int IDS_131_INDEX_4 = 4;
    public static final int IDS_131_INDEX_5 = 5;
    public static final int IDS_131_INDEX_6 = 6;
    public static final int IDS_131_INDEX_7 = 7;
    public static final int IDS_131_INDEX_8 = 8;
    public static final int IDS_131_INDEX_9 = 9;
    public static final int IDS_131_INDEX_10 = 10;
    /**
     * IDS_131_INDEX_12 reads 2130969079, and IDS_131_INDEX_14 reads 2130969622.
     */
    public static final int IDS_131_INDEX_12 = 12;
    public static final int IDS_131_INDEX_14 = 14;
    /**
     * This constant names the single entry of IDS_132.
     */
    public static final int IDS_132_INDEX_0 = 0;
    /**
     * The constants for IDS_133 run from 0 to 61, then from 64 to 73.
     */
    public static final int IDS_133_INDEX_0 = 0;
    public static final int IDS_133_INDEX_1 = 1;
    public static final int IDS_133_INDEX_2 = 2;
    public static final int IDS_133_INDEX_3 = 3;
    public static final int IDS_133_INDEX_4 = 4;
    public static final int IDS_133_INDEX_5 = 5;
    public static final int IDS_133_INDEX_6 = 6;
    public static final int IDS_133_INDEX_7 = 7;
    public static final int IDS_133_INDEX_8 = 8;
    public static final int IDS_133_INDEX_9 = 9;
    public static final int IDS_133_INDEX_10 = 10;
    public static final int IDS_133_INDEX_11 = 11;
    public static final int IDS_133_INDEX_12 = 12;
    public static final int IDS_133_INDEX_13 = 13;
    public static final int IDS_133_INDEX_14 = 14;
    public static final int IDS_133_INDEX_15 = 15;
    public static final int IDS_133_INDEX_16 = 16;
    public static final int IDS_133_INDEX_17 = 17;
    public static final int IDS_133_INDEX_18 = 18;
    public static final int IDS_133_INDEX_19 = 19;
    public static final int IDS_133_INDEX_20 = 20;
    public static final int IDS_133_INDEX_21 = 21;
    public static final int IDS_133_INDEX_22 = 22;
    public static final int IDS_133_INDEX_23 = 23;
    public static final int IDS_133_INDEX_24 = 24;
    public static final int IDS_133_INDEX_25 = 25;
    public static final int IDS_133_INDEX_26 = 26;
    public static final int IDS_133_INDEX_27 = 27;
    public static final int IDS_133_INDEX_28 = 28;
    public static final int IDS_133_INDEX_29 = 29;
    public static final int IDS_133_INDEX_30 = 30;
    public static final int IDS_133_INDEX_31 = 31;
    public static final int IDS_133_INDEX_32 = 32;
    public static final int IDS_133_INDEX_33 = 33;
    public static final int IDS_133_INDEX_34 = 34;
    public static final int IDS_133_INDEX_35 = 35;
    public static final int IDS_133_INDEX_36 = 36;
    public static final int IDS_133_INDEX_37 = 37;
    public static final int IDS_133_INDEX_38 = 38;
    public static final int IDS_133_INDEX_39 = 39;
    public static final int IDS_133_INDEX_40 = 40;
    public static final int IDS_133_INDEX_41 = 41;
    public static final int IDS_133_INDEX_42 = 42;
    public static final int IDS_133_INDEX_43 = 43;
    public static final int IDS_133_INDEX_44 = 44;
    public static final int IDS_133_INDEX_45 = 45;
    public static final int IDS_133_INDEX_46 = 46;
    public static final int IDS_133_INDEX_47 = 47;
    public static final int IDS_133_INDEX_48 = 48;
    public static final int IDS_133_INDEX_49 = 49;
    public static final int IDS_133_INDEX_50 = 50;
    public static final int IDS_133_INDEX_51 = 51;
    public static final int IDS_133_INDEX_52 = 52;
    public static final int IDS_133_INDEX_53 = 53;
    public static final int IDS_133_INDEX_54 = 54;
    public static final int IDS_133_INDEX_55 = 55;
    public static final int IDS_133_INDEX_56 = 56;
    public static final int IDS_133_INDEX_57 = 57;
    public static final int IDS_133_INDEX_58 = 58;
    public static final int IDS_133_INDEX_59 = 59;
    public static final int IDS_133_INDEX_60 = 60;
    public static final int IDS_133_INDEX_61 = 61;
    /**
     * IDS_133_INDEX_64 reads 2130969549, and IDS_133_INDEX_73 reads the last id, 2130969583.
     */
    public static final int IDS_133_INDEX_64 = 64;
    public static final int IDS_133_INDEX_65 = 65;
    public static final int IDS_133_INDEX_66 = 66;
    public static final int IDS_133_INDEX_67 = 67;
    public static final int IDS_133_INDEX_68 = 68;
    public static final int IDS_133_INDEX_69 = 69;
    public static final int IDS_133_INDEX_70 = 70;
    public static final int IDS_133_INDEX_71 = 71;
    public static final int IDS_133_INDEX_72 = 72;
    public static final int IDS_133_INDEX_73 = 73;
    /**
     * These constants cover all three slots of IDS_134, which opens with 16842804.
     */
    public static final int IDS_134_INDEX_0 = 0;
    public static final int IDS_134_INDEX_1 = 1;
    public static final int IDS_134_INDEX_2 = 2;
}
