/*
 * Keeps attribute id arrays and index constants for reading styled view attributes: each int[]
 * lists attribute resource ids, and an index field gives the position of one attribute inside one
 * particular array. The GraphView, MaskLayout and customBg groups take their arrays and indices
 * from R.styleable when the class initializes, while the later arrays and their index fields are
 * written as literal numbers. An index is only meaningful with the array it belongs to, because
 * the same id can sit at different positions in different arrays. Every field is static but not
 * final, so none is a compile-time constant and each is read at runtime.
 */
package app.media;

/**
 * Styleable attribute arrays and the indices into them. Arrays are named after their first attribute id.
 */
public abstract class AttrIds 
{ 
	/**
	 * Assigns the R.styleable array reference itself, not a copy, so GraphView and
	 * R.styleable.GraphView are one object; the thirteen GraphView_ fields that follow are
	 * positions inside it.
	 */
	public static int[] GraphView = R.styleable.GraphView;
	public static int GraphView_axisColor = R.styleable.GraphView_axisColor;
	public static int GraphView_labelColor = R.styleable.GraphView_labelColor;
	public static int GraphView_showYGrid = R.styleable.GraphView_showYGrid;
	public static int GraphView_showXGrid = R.styleable.GraphView_showXGrid;
	public static int GraphView_showXLabels = R.styleable.GraphView_showXLabels;
	public static int GraphView_showYLabels = R.styleable.GraphView_showYLabels;
	public static int GraphView_showPoints = R.styleable.GraphView_showPoints;
	public static int GraphView_textSize = R.styleable.GraphView_textSize;
	public static int GraphView_pointSize = R.styleable.GraphView_pointSize;
	public static int GraphView_lineSize = R.styleable.GraphView_lineSize;
	public static int GraphView_tickSpacing = R.styleable.GraphView_tickSpacing;
	public static int GraphView_labelGap = R.styleable.GraphView_labelGap;
	public static int GraphView_edgePadding = R.styleable.GraphView_edgePadding;
	/**
	 * Aliased the same way as GraphView; the six MaskLayout_ fields after it index into this array
	 * and no other.
	 */
	public static int[] MaskLayout = R.styleable.MaskLayout;
	public static int MaskLayout_adjustForParentId = R.styleable.MaskLayout_adjustForParentId;
	public static int MaskLayout_cornerRadius = R.styleable.MaskLayout_cornerRadius;
	public static int MaskLayout_topLeftRadius = R.styleable.MaskLayout_topLeftRadius;
	public static int MaskLayout_topRightRadius = R.styleable.MaskLayout_topRightRadius;
	public static int MaskLayout_bottomRightRadius = R.styleable.MaskLayout_bottomRightRadius;
	public static int MaskLayout_bottomLeftRadius = R.styleable.MaskLayout_bottomLeftRadius;
	/**
	 * These fields drop the underscore from their names but still read R.styleable.customBgButton_
	 * entries, for example customBgButtonStyle reads customBgButton_bgStyle, and each is a
	 * position in customBgButton only.
	 */
	public static int[] customBgButton = R.styleable.customBgButton;
	public static int customBgButtonStyle = R.styleable.customBgButton_bgStyle;
	public static int customBgButtonOrientation = R.styleable.customBgButton_bgOrientation;
	public static int customBgButtonAngle = R.styleable.customBgButton_bgAngle;
	public static int customBgButtonEnabledStartColor = R.styleable.customBgButton_enabledStartColor;
	public static int customBgButtonEnabledEndColor = R.styleable.customBgButton_enabledEndColor;
	public static int customBgButtonDefaultStartColor = R.styleable.customBgButton_defaultStartColor;
	public static int customBgButtonDefaultEndColor = R.styleable.customBgButton_defaultEndColor;
	public static int customBgButtonFocusedStartColor = R.styleable.customBgButton_focusedStartColor;
	public static int customBgButtonFocusedEndColor = R.styleable.customBgButton_focusedEndColor;
	public static int customBgButtonPressedStartColor = R.styleable.customBgButton_pressedStartColor;
	public static int customBgButtonPressedEndColor = R.styleable.customBgButton_pressedEndColor;
	/**
	 * Carries the same eleven attribute names as customBgButton, but its indices come from its own
	 * R entries, so a customBgButton index and the same-named customBgImageButton index need not
	 * be equal and must not be mixed between the two arrays.
	 */
	public static int[] customBgImageButton = R.styleable.customBgImageButton;
	public static int customBgImageButtonStyle = R.styleable.customBgImageButton_bgStyle;
	public static int customBgImageButtonOrientation = R.styleable.customBgImageButton_bgOrientation;
	public static int customBgImageButtonAngle = R.styleable.customBgImageButton_bgAngle;
	public static int customBgImageButtonEnabledStartColor = R.styleable.customBgImageButton_enabledStartColor;
	public static int customBgImageButtonEnabledEndColor = R.styleable.customBgImageButton_enabledEndColor;
	public static int customBgImageButtonDefaultStartColor = R.styleable.customBgImageButton_defaultStartColor;
	public static int customBgImageButtonDefaultEndColor = R.styleable.customBgImageButton_defaultEndColor;
	public static int customBgImageButtonFocusedStartColor = R.styleable.customBgImageButton_focusedStartColor;
	public static int customBgImageButtonFocusedEndColor = R.styleable.customBgImageButton_focusedEndColor;
	public static int customBgImageButtonPressedStartColor = R.styleable.customBgImageButton_pressedStartColor;
	public static int customBgImageButtonPressedEndColor = R.styleable.customBgImageButton_pressedEndColor;
	/**
	 * Unlike the two button groups this one has no pressed pair; it has checked and
	 * checked-focused start and end pairs instead, thirteen indices in all.
	 */
	public static int[] customBgRadioButton = R.styleable.customBgRadioButton;
	public static int customBgRadioButtonStyle = R.styleable.customBgRadioButton_bgStyle;
	public static int customBgRadioButtonOrientation = R.styleable.customBgRadioButton_bgOrientation;
	public static int customBgRadioButtonAngle = R.styleable.customBgRadioButton_bgAngle;
	public static int customBgRadioButtonEnabledStartColor = R.styleable.customBgRadioButton_enabledStartColor;
	public static int customBgRadioButtonEnabledEndColor = R.styleable.customBgRadioButton_enabledEndColor;
	public static int customBgRadioButtonDefaultStartColor = R.styleable.customBgRadioButton_defaultStartColor;
	public static int customBgRadioButtonDefaultEndColor = R.styleable.customBgRadioButton_defaultEndColor;
	public static int customBgRadioButtonFocusedStartColor = R.styleable.customBgRadioButton_focusedStartColor;
	public static int customBgRadioButtonFocusedEndColor = R.styleable.customBgRadioButton_focusedEndColor;
	public static int customBgRadioButtonCheckedStartColor = R.styleable.customBgRadioButton_checkedStartColor;
	public static int customBgRadioButtonCheckedEndColor = R.styleable.customBgRadioButton_checkedEndColor;
	public static int customBgRadioButtonCheckedFocusedStartColor = R.styleable.customBgRadioButton_checkedFocusedStartColor;
	public static int customBgRadioButtonCheckedFocusedEndColor = R.styleable.customBgRadioButton_checkedFocusedEndColor;
	/**
	 * From here on each index is a literal equal to its name suffix, and the fields of different
	 * groups are interleaved, so group them by name prefix rather than by source position:
	 * attrs7f040087Of11IndexN go with the 11-entry attrs7f040087Of11 (0 to 10), and
	 * attrs7f040257IndexN go with the 13-entry attrs7f040257 (0 to 12).
	 */
	public static int attrs7f040087Of11Index3 = 3;
	public static int attrs7f040257Index10 = 10;
	public static int attrs7f040087Of11Index4 = 4;
	public static int attrs7f040257Index11 = 11;
	public static int attrs7f040087Of11Index5 = 5;
	public static int attrs7f040257Index12 = 12;
	public static int attrs7f040087Of11Index6 = 6;
	public static int attrs7f040087Of11Index7 = 7;
	public static int attrs7f040087Of11Index8 = 8;
	public static int attrs7f040087Of11Index9 = 9;
	public static int attrs7f040087Of11Index10 = 10;
	/**
	 * Has no initializer, so Java sets it to 0, matching its suffix; attrs7f04002bIndex0,
	 * attrs7f040087Of13Index0, attrs7f040257Index0 and attrs7f040087Of11Index0 get 0 the same way.
	 */
	public static int attrs7f040087Of11CopyIndex0;
	/**
	 * attrs7f04002b has six entries, so its indices run from Index0 to Index5.
	 */
	public static int attrs7f04002bIndex0;
	/**
	 * Copy indices go with attrs7f040087Of11Copy, which holds the same ids in the same order as
	 * attrs7f040087Of11, so CopyIndexN and IndexN pick the same attribute; 1 selects 2130969730 in
	 * both.
	 */
	public static int attrs7f040087Of11CopyIndex1 = 1;
	public static int attrs7f04002bIndex1 = 1;
	public static int attrs7f040087Of11CopyIndex2 = 2;
	public static int attrs7f04002bIndex2 = 2;
	public static int attrs7f040087Of11CopyIndex3 = 3;
	public static int attrs7f04002bIndex3 = 3;
	public static int attrs7f040087Of11CopyIndex4 = 4;
	public static int attrs7f04002bIndex4 = 4;
	public static int attrs7f040087Of11CopyIndex5 = 5;
	public static int attrs7f04002bIndex5 = 5;
	public static int attrs7f040087Of11CopyIndex6 = 6;
	public static int attrs7f040087Of11CopyIndex7 = 7;
	public static int attrs7f040087Of11CopyIndex8 = 8;
	public static int attrs7f040087Of11CopyIndex9 = 9;
	public static int attrs7f040087Of11CopyIndex10 = 10;
	/**
	 * Indices for the 13-entry attrs7f040087Of13, whose ids overlap attrs7f040087Of11 but shift
	 * after position 2: 2130969734 is at 3 in Of11 and at 5 in Of13, so Of13Index3 picks
	 * 2130969732, not the attribute that Of11Index3 picks.
	 */
	public static int attrs7f040087Of13Index0;
	public static int attrs7f040087Of13Index1 = 1;
	public static int attrs7f040087Of13Index2 = 2;
	public static int attrs7f040087Of13Index3 = 3;
	public static int attrs7f040087Of13Index4 = 4;
	public static int attrs7f040087Of13Index5 = 5;
	public static int attrs7f040087Of13Index6 = 6;
	public static int attrs7f040087Of13Index7 = 7;
	public static int attrs7f040087Of13Index8 = 8;
	public static int attrs7f040087Of13Index9 = 9;
	public static int attrs7f040087Of13Index10 = 10;
	public static int attrs7f040087Of13Index11 = 11;
	public static int attrs7f040087Of13Index12 = 12;
	/**
	 * Together with Index10 to Index12, which are declared earlier among the attrs7f040087Of11
	 * fields, these cover all thirteen slots of attrs7f040257.
	 */
	public static int attrs7f040257Index0;
	public static int attrs7f040257Index1 = 1;
	public static int attrs7f040257Index2 = 2;
	public static int attrs7f040257Index3 = 3;
	public static int attrs7f040257Index4 = 4;
	public static int attrs7f040257Index5 = 5;
	public static int attrs7f040257Index6 = 6;
	/**
	 * Declared apart from the rest of its group, and 0 by default like the other uninitialized
	 * index fields.
	 */
	public static int attrs7f040087Of11Index0;
	public static int attrs7f040257Index7 = 7;
	public static int attrs7f040087Of11Index1 = 1;
	public static int attrs7f040257Index8 = 8;
	public static int attrs7f040087Of11Index2 = 2;
	public static int attrs7f040257Index9 = 9;
	/**
	 * 29 ids in ascending order; its first two ids are also the first two of attrs7f040055Of6, and
	 * 2130968929 to 2130968934 sit at positions 3 to 8 here.
	 */
	public static int[] attrs7f040055Of29 = new int[] {
		2130968661, 2130968669, 2130968670, 2130968929, 2130968930, 2130968931, 2130968932,
		2130968933, 2130968934, 2130968982, 2130969015, 2130969016, 2130969054, 2130969181, 2130969190, 2130969196,
		2130969197, 2130969201, 2130969221, 2130969246, 2130969385, 2130969530, 2130969587, 2130969606, 2130969607,
		2130969775, 2130969779, 2130969930, 2130969945
	};
	/**
	 * Only one entry, so index 0 is the only valid position; its id is also the first entry of
	 * attrs010100b3Of4.
	 */
	public static int[] attrs010100b3Of1 = new int[] {
		16842931
	};
	public static int[] attrs0101013f = new int[] {
		16843071
	};
	/**
	 * Zero-length array, so attributes obtained with it have no slots and no index can be read;
	 * emptyAttrsCopy is a separate empty array.
	 */
	public static int[] emptyAttrs = new int[] {};
	public static int[] attrs7f040055Of6 = new int[] {
		2130968661, 2130968669, 2130968842, 2130969181, 2130969779, 2130969945
	};
	public static int[] attrs7f0401fd = new int[] {
		2130969085, 2130969228
	};
	public static int[] attrs010100f2 = new int[] {
		16842994, 2130968743, 2130968746, 2130969373, 2130969374, 2130969526, 2130969694,
		2130969705
	};
	/**
	 * Same six ids in the same order as attrs0101011cCopy, but the two are distinct objects, so ==
	 * between them is false while Arrays.equals is true.
	 */
	public static int[] attrs0101011c = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};
	/**
	 * 16843161 is at index 1 here but at index 0 in attrs01010199Of4 and attrs01010199Of1, so an
	 * index for it depends on which array was used to read the attributes.
	 */
	public static int[] attrs010100d0Of2 = new int[] {
		16842960, 16843161
	};
	public static int[] attrs01010199Of4 = new int[] {
		16843161, 16843849, 16843850, 16843851
	};
	public static int[] emptyAttrsCopy = new int[] {};
	public static int[] attrs01010119 = new int[] {
		16843033, 2130969728, 2130969927, 2130969928
	};
	public static int[] attrs01010142 = new int[] {
		16843074, 2130969918, 2130969919, 2130969920
	};
	/**
	 * attrs01010034Of7, Of22 and Of29 all start with 16842804, so index 0 picks the same attribute
	 * in each, but their later entries differ.
	 */
	public static int[] attrs01010034Of7 = new int[] {
		16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
	};
	/**
	 * Its last four ids, 2130969156, 2130969165, 2130969829 and 2130969887, are also the last four
	 * of attrs01010095, at positions 18 to 21 here and 12 to 15 there.
	 */
	public static int[] attrs01010034Of22 = new int[] {
		16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130969032,
		2130969033, 2130969034, 2130969035, 2130969037, 2130969038, 2130969039, 2130969040, 2130969058, 2130969120,
		2130969156, 2130969165, 2130969278, 2130969364, 2130969829, 2130969887
	};
	/**
	 * 127 ids in ascending order, so valid indices run from 0 to 126.
	 */
	public static int[] attrs01010057 = new int[] {
		16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
		2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
		2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
		2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616,
		2130968621, 2130968622, 2130968623, 2130968624, 2130968648, 2130968716, 2130968735, 2130968736, 2130968737,
		2130968738, 2130968739, 2130968748, 2130968749, 2130968788, 2130968799, 2130968855, 2130968856, 2130968857,
		2130968859, 2130968860, 2130968861, 2130968862, 2130968887, 2130968889, 2130968911, 2130968945, 2130969006,
		2130969011, 2130969012, 2130969018, 2130969023, 2130969045, 2130969046, 2130969050, 2130969051, 2130969053,
		2130969196, 2130969215, 2130969369, 2130969370, 2130969371, 2130969372, 2130969375, 2130969376, 2130969377,
		2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969561, 2130969562, 2130969563,
		2130969586, 2130969588, 2130969615, 2130969617, 2130969618, 2130969619, 2130969656, 2130969661, 2130969663,
		2130969664, 2130969716, 2130969717, 2130969792, 2130969855, 2130969857, 2130969858, 2130969859, 2130969861,
		2130969862, 2130969863, 2130969864, 2130969875, 2130969876, 2130969949, 2130969950, 2130969952, 2130969953,
		2130970002, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022, 2130970023, 2130970024,
		2130970025, 2130970026
	};
	public static int[] attrs7f040076 = new int[] {
		2130968694, 2130969685
	};
	/**
	 * Single entry, so only index 0 is valid.
	 */
	public static int[] attrs7f040034 = new int[] {
		2130968628
	};
	public static int[] attrs7f04040e = new int[] {
		2130969614, 2130969679
	};
	public static int[] attrs01010108 = new int[] {
		16843016, 2130968785, 2130968786, 2130968787
	};
	public static int[] attrs010101a5Of5 = new int[] {
		16843173, 16843551, 16844359, 2130968629, 2130969271
	};
	public static int[] attrs01010107 = new int[] {
		16843015, 2130968740, 2130968750, 2130968751
	};
	/**
	 * attrs7f040087Of11 and attrs7f040087Of11Copy come from two separate new int[] expressions
	 * with identical contents, so writing into one leaves the other unchanged, and each has its
	 * own index fields.
	 */
	public static int[] attrs7f040087Of11 = new int[] {
		2130968711, 2130969730, 2130969731, 2130969734, 2130969735, 2130969736, 2130969738,
		2130969741, 2130969742, 2130969743, 2130969745
	};
	public static int[] attrs7f040087Of11Copy = new int[] {
		2130968711, 2130969730, 2130969731, 2130969734, 2130969735, 2130969736, 2130969738,
		2130969741, 2130969742, 2130969743, 2130969745
	};
	/**
	 * 13 entries, read with attrs7f040087Of13Index0 to Index12.
	 */
	public static int[] attrs7f040087Of13 = new int[] {
		2130968711, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735,
		2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969745
	};
	public static int[] attrs7f040043 = new int[] {
		2130968643, 2130968644, 2130968695, 2130968854, 2130969036, 2130969172, 2130969715,
		2130969899
	};
	/**
	 * Seven consecutive ids, from 2130969157 to 2130969163.
	 */
	public static int[] attrs7f040245 = new int[] {
		2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163
	};
	public static int[] attrs01010532 = new int[] {
		16844082, 16844083, 16844095, 16844143, 16844144, 2130969155, 2130969164, 2130969165,
		2130969166, 2130969983
	};
	/**
	 * attrs01010003Of2 is this array without its middle id 16842960, so index 1 selects 16842960
	 * here but 16842961 there.
	 */
	public static int[] attrs01010003Of3 = new int[] {
		16842755, 16842960, 16842961
	};
	public static int[] attrs01010003Of2 = new int[] {
		16842755, 16842961
	};
	public static int[] attrs0101019d = new int[] {
		16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
		16844049, 16844050, 16844051
	};
	/**
	 * Shares only its first id, 16843173, with attrs010101a5Of5.
	 */
	public static int[] attrs010101a5Of2 = new int[] {
		16843173, 16844052
	};
	/**
	 * Read with attrs7f040257Index0 to Index12, which are declared in two separate runs among the
	 * other index fields.
	 */
	public static int[] attrs7f040257 = new int[] {
		2130969175, 2130969176, 2130969274, 2130969366, 2130969463, 2130969466, 2130969537,
		2130969687, 2130969690, 2130969695, 2130969696, 2130969697, 2130969892
	};
	public static int[] attrs7f040429 = new int[] {
		2130969641, 2130969642
	};
	public static int[] attrs7f04003a = new int[] {
		2130968634, 2130969647
	};
	public static int[] attrs010100afOf9 = new int[] {
		16842927, 16842948, 16843046, 16843047, 16843048, 2130969016, 2130969021, 2130969455,
		2130969686
	};
	public static int[] attrs010100b3Of4 = new int[] {
		16842931, 16842996, 16842997, 16843137
	};
	public static int[] attrs010102ac = new int[] {
		16843436, 16843437
	};
	/**
	 * Six entries matching attrs7f04002bIndex0 to Index5; the last five ids are consecutive, from
	 * 2130968953 to 2130968957.
	 */
	public static int[] attrs7f04002b = new int[] {
		2130968619, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957
	};
	public static int[] attrs0101000e = new int[] {
		16842766, 16842960, 16843156, 16843230, 16843231, 16843232
	};
	public static int[] attrs01010002 = new int[] {
		16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
		16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968928,
		2130969208, 2130969209, 2130969539, 2130969683, 2130969955
	};
	public static int[] attrs010100ae = new int[] {
		16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969603,
		2130969769
	};
	public static int[] attrs01010176 = new int[] {
		16843126, 16843465, 2130969550
	};
	public static int[] attrs7f04049a = new int[] {
		2130969754
	};
	public static int[] attrs7f04018b = new int[] {
		2130968971, 2130969024, 2130969257, 2130969258, 2130969629, 2130969766
	};
	public static int[] attrs7f0403d0 = new int[] {
		2130969552, 2130969559
	};
	public static int[] attrs01010034Of29 = new int[] {
		16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968636,
		2130968637, 2130968649, 2130968660, 2130968671, 2130968835, 2130968918, 2130968996, 2130969174, 2130969180,
		2130969189, 2130969210, 2130969284, 2130969612, 2130969613, 2130969653, 2130969654, 2130969655, 2130969774,
		2130969784, 2130969995, 2130970008
	};
	public static int[] attrs010100b2 = new int[] {
		16842930, 16843126, 16843131, 16843362, 2130969587
	};
	/**
	 * Same contents as attrs0101011c, but a separate array, so changing an entry in one does not
	 * change the other.
	 */
	public static int[] attrs0101011cCopy = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};
	/**
	 * Single entry; the same id is first in attrs01010199Of4 and second in attrs010100d0Of2.
	 */
	public static int[] attrs01010199Of1 = new int[] {
		16843161
	};
	public static int[] attrs01010124 = new int[] {
		16843044, 16843045, 16843074, 2130969693, 2130969722, 2130969788, 2130969789, 2130969793,
		2130969910, 2130969911, 2130969912, 2130969960, 2130969972, 2130969973
	};
	public static int[] attrs01010095 = new int[] {
		16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
		16843108, 16843692, 16844165, 2130969156, 2130969165, 2130969829, 2130969887
	};
	/**
	 * Its entries at positions 5 to 10, 2130968929 to 2130968934, appear at positions 3 to 8 in
	 * attrs7f040055Of29, so one index constant cannot serve both arrays.
	 */
	public static int[] attrs010100afOf30 = new int[] {
		16842927, 16843072, 2130968741, 2130968843, 2130968844, 2130968929, 2130968930,
		2130968931, 2130968932, 2130968933, 2130968934, 2130969385, 2130969387, 2130969447, 2130969456, 2130969527,
		2130969528, 2130969587, 2130969775, 2130969777, 2130969778, 2130969930, 2130969934, 2130969935, 2130969936,
		2130969937, 2130969938, 2130969939, 2130969941, 2130969942
	};
	public static int[] attrs01010000 = new int[] {
		16842752, 16842970, 2130969554, 2130969557, 2130969898
	};
	/**
	 * 2130968671 is at index 1 here and at index 11 in attrs01010034Of29.
	 */
	public static int[] attrs010100d4 = new int[] {
		16842964, 2130968671, 2130968672
	};
	/**
	 * Shares its first id, 16842960, with attrs010100d0Of2, so index 0 agrees across the two
	 * arrays but index 1 does not (16842994 here, 16843161 there).
	 */
	public static int[] attrs010100d0Of3 = new int[] {
		16842960, 16842994, 16842995
	};
}
