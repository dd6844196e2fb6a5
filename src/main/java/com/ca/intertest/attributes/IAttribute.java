package com.ca.intertest.attributes;

/**
 * This interface represents the attribute within the tree object paradigm. This
 * is currently just the fields defining the debugging element. For example a
 * symbol may be a tree object with a name like "symbol"; this object will
 * have attributes like dsn, address or float. Many of these attributes are
 * inside the protsyms.
 */
public interface IAttribute {
	
	/**
	 * Language bits; each is a distinct power of two, so they can be ORed together.
	 */
	final public static int COBOL = (1 << 5);
	final public static int ASM = (1 << 4);
	final public static int PL1 = (1 << 7);
	final public static int COMPOSITE = (1 << 2);

	/**
	 * Compiler version codes used by CobVerAttribute's switch; they must stay distinct.
	 */
	final public static int gt_m_cvs = (1);
	final public static int gt_m_c21 = (10);
	final public static int gt_m_c31 = (11);
	final public static int gt_m_c32 = (12);
	final public static int gt_m_c40 = (13);
	final public static int gt_m_370 = (20);
	final public static int gt_m_i12 = (21);
	final public static int gt_m_i21 = (22);
	final public static int gt_m_i22 = (23);
	final public static int gt_m_i31 = (31);
	final public static int gt_m_i32 = (32);
	final public static int gt_m_i33 = (33);
	final public static int gt_m_i34 = (34);
	
	/**
	 * Assembler version codes. Several share values with gt_m_c* and gt_m_fox codes, so each code
	 * is read only in its own field.
	 */
	final public static int gt_m_ono = (0);
	final public static int gt_m_ovs = (1);
	final public static int gt_m_o51 = (2);
	final public static int gt_m_o60 = (3);
	final public static int gt_m_061 = (4);
	final public static int gt_m_o70 = (5);
	final public static int gt_m_o11 = (10);
	final public static int gt_m_o13 = (11);
	final public static int gt_m_o20 = (20);
	final public static int gt_m_o21 = (21);
	final public static int gt_m_o22 = (22);
	final public static int gt_m_o30 = (23);
	final public static int gt_m_o31 = (24);

	// Common fields
	final public static int gt_group = (0x0);
	final public static int gt_dispnm = (0x1);
	final public static int gt_dispp = (0x2);
	final public static int gt_comp3 = (0x3);
	final public static int gt_nmedit = (0x4);
	final public static int gt_comp = (0x5);
	final public static int gt_graph = (0x6);
	final public static int gt_unk = (0xF); // Not a real value... To check if ever used

	// Values of fileinfo.f_langVersion
	final public static int gt_m_fox = (0);
	final public static int gt_m_iev = (1);
	final public static int gt_m_smv = (2);

	final public static int gtp_flg = (1);
	final public static int gtp_alfa = (2);
	final public static int gtp_an = (3);
	final public static int gtp_vlg = (4);
	final public static int gtp_ne = (5);
	final public static int gtp_sr = (6);
	final public static int gtp_ui = (7);
	final public static int gtp_ed = (8);
	final public static int gtp_efp = (9);
	final public static int gtp_ifp = (10);
	final public static int gtp_bin = (11);
	final public static int gtp_id = (12);
	final public static int gtp_snr = (13);
	final public static int gtp_ae = (14);
	final public static int gtp_ren = (15);
	final public static int gtp_dbcs = (16);
	final public static int gtp_rdfn = (17);
	final public static int gtp_natv = (32);
	final public static int gtp_prcp = (48);
	final public static int gtp_hex = (64);
	final public static int gtp_bit = (80); /* ASM bit field */
	final public static int gtp_bfp = (96); /* binary floating point */
	final public static int gtp_asmd = (0);
	final public static int gtp_a = (193);
	final public static int gtp_b = (194);
	final public static int gtp_c = (195);
	final public static int gtp_d = (196);
	final public static int gtp_e = (197);
	final public static int gtp_f = (198);
	final public static int gtp_g = (199);
	final public static int gtp_h = (200);
	final public static int gtp_i = (201);
	final public static int gtp_j = (209);
	final public static int gtp_k = (210);
	final public static int gtp_l = (211);
	final public static int gtp_m = (212);
	final public static int gtp_n = (213);
	final public static int gtp_o = (214);
	final public static int gtp_p = (215);
	final public static int gtp_q = (216);
	final public static int gtp_r = (217);
	final public static int gtp_s = (226);
	final public static int gtp_t = (227);
	final public static int gtp_u = (228);
	final public static int gtp_v = (229);
	final public static int gtp_w = (230);
	final public static int gtp_x = (231);
	final public static int gtp_y = (232);
	final public static int gtp_z = (233);

	/*----------------------------------------------------------------------
	 * sgetdsty format
	 *
	 * |0|1|2|3|4|5|6|7| setsgflg   possible levels in which to declare sg item
	 *  | | | | | | | |
	 *  | | | | | | | +-- not defined
	 *  | | | | | | |
	 *  | | | | | | +---- not defined
	 *  | | | | | |
	 *  | | | | | +------ not defined
	 *  | | | | |
	 *  | | | | +-------- subgroup in variable length, dependency must be procedure
	 *  | | | +---------- subgroup in variable length, dependency must be control
	 *  | | +------------ subgroup in variable length, dependency must be based
	 *  | +-------------- subgroup in variable length, dependency must be static
	 *  +---------------- subgroup in variable length, dependency must be automatic
	 *----------------------------------------------------------------------

	*----------------------------------------------------------------------
	* sgetvtyp format
	*
	* |0|1|2|3|4|5|6|7| setvlfl
	*  | | | | | | | |
	*  | | | | | | | +-- vlg top node
	*  | | | | | | |
	*  | | | | | | +---- vlg created by depending spec
	*  | | | | | |
	*  | | | | | +------ vlg created by occurs only
	*  | | | | |
	*  | | | | +-------- not defined
	*  | | | +---------- not defined
	*  | | +------------ not defined
	*  | +-------------- vlg is a pointer vlg
	*  +---------------- not defined
	*----------------------------------------------------------------------

	*----------------------------------------------------------------------
	* sgetualg format
	*
	* |0|1|2|3|4|5|6|7| setualg
	*  | | | | | | | |
	*  | | | | | | | +-- unaligned
	*  | | | | | | |
	*  | | | | | | +---- not defined
	*  | | | | | |
	*  | | | | | +------ not defined
	*  | | | | |
	*  | | | | +-------- not defined
	*  | | | +---------- not defined
	*  | | +------------ not defined
	*  | +-------------- not defined
	*  +---------------- not defined
	*----------------------------------------------------------------------

	*----------------------------------------------------------------------
	* sgetvtyp format
	*
	* |0|1|2|3|4|5|6|7| setvbtl
	*  | | | | | | | |
	*  | | | | | | | +-- bottom level value or bottom node value
	*  | | | | | | |
	*  | | | | | | +---- not defined
	*  | | | | | |
	*  | | | | | +------ not defined
	*  | | | | |
	*  | | | | +-------- not defined
	*  | | | +---------- not defined
	*  | | +------------ not defined
	*  | +-------------- not defined
	*  +---------------- not defined
	*----------------------------------------------------------------------
	*/

	 /*
	  *----------------------------------------------------------------------
	  * sgetvtyp format
	  *
	  * |0|1|2|3|4|5|6|7| setvtch
	  *  | | | | | | | |
	  *  | | | | | | | +-- literal within vlg (value)
	  *  | | | | | | |
	  *  | | | | | | +---- top node too deep (no value)
	  *  | | | | | |
	  *  | | | | | +------ not defined
	  *  | | | | |
	  *  | | | | +-------- not defined
	  *  | | | +---------- not defined
	  *  | | +------------ not defined
	  *  | +-------------- not defined
	  *  +---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetvtyp format
	  *
	  * |0|1|2|3|4|5|6|7| setvbtt
	  *  | | | | | | | |
	  *  | | | | | | | +-- bottom tag found
	  *  | | | | | | |
	  *  | | | | | | +---- not defined
	  *  | | | | | |
	  *  | | | | | +------ not defined
	  *  | | | | |
	  *  | | | | +-------- not defined
	  *  | | | +---------- not defined
	  *  | | +------------ not defined
	  *  | +-------------- not defined
	  *  +---------------- not defined
	  *----------------------------------------------------------------------
	  */

	/*----------------------------------------------------------------------
	 * sgetvtyp format
	 *
	 * |0|1|2|3|4|5|6|7| setvbtp
	 *  | | | | | | | |
	 *  | | | | | | | +-- bottom node placed on standard protsym
	 *  | | | | | | |
	 *  | | | | | | +---- not defined
	 *  | | | | | |
	 *  | | | | | +------ not defined
	 *  | | | | |
	 *  | | | | +-------- not defined
	 *  | | | +---------- not defined
	 *  | | +------------ not defined
	 *  | +-------------- not defined
	 *  +---------------- not defined
	 *----------------------------------------------------------------------
	 */

	/*----------------------------------------------------------------------
	 * sgetvtyp format
	 *
	 * |0|1|2|3|4|5|6|7| setvbrb
	 *  | | | | | | | |
	 *  | | | | | | | +-- dependee placed in gtbsvttb as value
	 *  | | | | | | |
	 *  | | | | | | +---- dependee placed in gtbsvttb as bottom nodes
	 *  | | | | | |
	 *  | | | | | +------ not defined
	 *  | | | | |
	 *  | | | | +-------- not defined
	 *  | | | +---------- not defined
	 *  | | +------------ not defined
	 *  | +-------------- not defined
	 *  +---------------- not defined
	 *----------------------------------------------------------------------
	 */

	 /*----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrped
	  *  | | | | | | | |
	  *  | | | | | | | |-- real procedure depen xsb in zu to remove
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrctl
	  *  | | | | | | | |
	  *  | | | | | | | |-- control depen xsb in xz to remove
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrsdb
	  *  | | | | | | | |
	  *  | | | | | | | |-- stated depends on in xf and xz to remove
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrsim
	  *  | | | | | | | |
	  *  | | | | | | | |-- similar to tentative removal (no removal at all)
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrren
	  *  | | | | | | | |
	  *  | | | | | | | |-- procedure dependee to remove
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrprs
	  *  | | | | | | | |
	  *  | | | | | | | |-- procedure dependee used to stored predecessor vlg's
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrrte
	  *  | | | | | | | |
	  *  | | | | | | | |-- part of remote rte field to remove to prevent dependency problems
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*----------------------------------------------------------------------
	  * sgetremt format
	  *
	  * |0|1|2|3|4|5|6|7| setrltb
	  *  | | | | | | | |
	  *  | | | | | | | |-- xsb dependee within a subgroup where xz must adjust
	  *  | | | | | | |
	  *  | | | | | | |---- not defined
	  *  | | | | | |
	  *  | | | | | |------ not defined
	  *  | | | | |
	  *  | | | | |-------- not defined
	  *  | | | |---------- not defined
	  *  | | |------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	/*----------------------------------------------------------------------
	 * sgetztuc format
	 *
	 * |0|1|2|3|4|5|6|7| setpadj
	 *  | | | | | | | |
	 *  | | | | | | | +-- not defined
	 *  | | | | | | |
	 *  | | | | | | +---- dependee is procedure
	 *  | | | | | |
	 *  | | | | | +------ dependee is control
	 *  | | | | |
	 *  | | | | +-------- dependee is based
	 *  | | | +---------- dependee is static
	 *  | | +------------ dependee is automatic
	 *  | |-------------- not defined
	 *  |---------------- not defined
	 *----------------------------------------------------------------------
	 */

	 /*----------------------------------------------------------------------
	  * sgetztuc format
	  *
	  * |0|1|2|3|4|5|6|7| setcxme
	  *  | | | | | | | |
	  *  | | | | | | | +-- not defined
	  *  | | | | | | |
	  *  | | | | | | +---- not defined
	  *  | | | | | |
	  *  | | | | | +------ not defined
	  *  | | | | |
	  *  | | | | +-------- not defined
	  *  | | | +---------- not defined
	  *  | | +------------ not defined
	  *  | |-------------- dependee is internal sg vlg dependee
	  *  |---------------- dependee is external sg vlg dependee
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetztuc format
	  *
	  * |0|1|2|3|4|5|6|7| setcdtp
	  *  | | | | | | | |
	  *  | | | | | | | +-- not defined
	  *  | | | | | | |
	  *  | | | | | | +---- dependee is procedure pointer
	  *  | | | | | |
	  *  | | | | | +------ dependee is control pointer
	  *  | | | | |
	  *  | | | | +-------- dependee is based pointer
	  *  | | | +---------- dependee is static pointer
	  *  | | +------------ dependee is automatic pointer
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 /*
	  *----------------------------------------------------------------------
	  * sgetuctp format
	  *
	  * |0|1|2|3|4|5|6|7| setucem
	  *  | | | | | | | |
	  *  | | | | | | | +-- condition item has value false within uc
	  *  | | | | | | |
	  *  | | | | | | +---- not defined
	  *  | | | | | |
	  *  | | | | | +------ not defined
	  *  | | | | |
	  *  | | | | +-------- not defined
	  *  | | | +---------- not defined
	  *  | | +------------ not defined
	  *  | |-------------- not defined
	  *  |---------------- not defined
	  *----------------------------------------------------------------------
	  */

	 final public static int sgetvtbi = (4);			/* value addr of protsym  */
	 /**
	  * From here on the bit values are grouped per flag field; the same value shows up under
	  * different names, so a value means something only together with its field.
	  */
	 final public static int sgetvtde = (8);			/* vlg top node too deep  */
	 final public static int sgetvtch = (16);			/* literal within vlg	  */
	 final public static int sgetvtbt = (32);			/* bottom tag found	  */
	 final public static int sgetvtpi = (64);			/* pointer vlg item	  */
	 final public static int sgetvtgr = (128);			/* vlg top node		  */
	 final public static int sgetvptr = (0);			/* procedure pointer.	  */
	 final public static int sgetvdvl = (1);			/* vlg created by  depe	  */
	 final public static int sgetvdfp = (2);			/* vlg pointer used for read forward pointers	 */
	 final public static int sgetvdcx = (4);			/* dependee is internal sg (used by memdump) */
	 final public static int sgetvdex = (8);			/* dependee is external sg (used by memdump) */
	 final public static int sgetvdvz = (16);			/* vlg occurs created by depen */
	 final public static int sgetvdad = (32);			/* vlg used for auto depen decr size */
	 final public static int sgetualg = (64);			/* unaligned item	  */
	 final public static int sgetvtpc = (80);			/* control pointer.	  */
	 final public static int sgetlbit = (128);			/* low bit set in 4 byte binary item */
	 final public static int sgetbtyp = (1);			/* base pointer.	  */
	 final public static int sgetftyp = (2);			/* full word pointer.	  */
	 final public static int sgetatyp = (4);			/* automatic pointer.	  */
	 final public static int sgetztyp = (8);			/* static pointer.	  */
	 final public static int sgetrtyp = (16);			/* procedure pointer.	  */
	 final public static int sgetmtyp = (32);			/* control pointer.	  */
	 final public static int sgetctyp = (64);			/* control pointer.	  */
	 /**
	  * Storage class codes used by DstypAttribute's switch. Every case there must stay unique, so
	  * no two of the codes it matches may be equal.
	  */
	 final public static int gtp_lufd = (2);			/* level under file defn  */
	 final public static int gtp_lusd = (16);			/* level under sort defn  */
	 final public static int gtp_lucd = (32);			/* level under comm defn  */
	 final public static int gtp_ldws = (64);			/* level in working stor  */
	 final public static int gtp_ldil = (80);			/* level in linkage secti */
	 final public static int gtp_ldrd = (96);			/* level in record defn.  */
	 final public static int gtp_fd = (128);			/* file definition entry  */
	 final public static int gtp_sd = (144);			/* sort	definition entry   */
	 final public static int gtp_cd = (160);			/* communication defn ent */
	 final public static int gtp_sreg = (192);			/* special	    register  */
	 final public static int gtp_rd = (224);			/* record	 definition   */
	 final public static int gtp_in = (240);			/* 	    index name      */
	 final public static int gtp_lulc = (1);			/* level under local stor */
	 final public static int gtp_88 = (3);				/* level 88		  */
	 final public static int gtp_stat = (4);			/* pl/I static		  */
	 final public static int gtp_auto = (5);			/* pl/I automatic	  */
	 final public static int gtp_base = (6);			/* pl/I based		  */
	 final public static int gtp_cont = (7);			/* pl/I controlled	  */
	 final public static int gtp_asm = (8);				/* assembler aware only   */
	 final public static int gtp_sgnn = (0);			/* unsigned numeric  	  */
	 final public static int gtp_sgnl = (1);			/* leading signee  	  */
	 final public static int gtp_sgnt = (2);			/* trailing depen signee  */
	 final public static int gtp_sgns = (4);			/* trailing signee  	  */
	 final public static int gtp_sign = (8);			/* combined sign cmp or d */
	 final public static int gtp_decm = (128);			/* decimal attribute	  */
	 /**
	  * Bits tested by FlAttribute.
	  */
	 final public static int gt_dsctb = (32);			/* dsect begin		  */
	 final public static int gt_bl = (128);				/* bl/blw/blx structure   */
	 final public static int gt_flparg = (64);			/* argument list	  */
	 final public static int gt_flpindex = (32);		/* index dep item in xf/xz*/
	 final public static int gt_flpvlc = (16);			/* vlc dep exists in xf/xz*/
	 final public static int gt_flpoccur = (8);			/* occurs type in xf/xz	  */
	 final public static int gt_flpsbl = (4);			/* subordinate to locflg  */
	 final public static int gt_flp88 = (2);			/* level 88 in sg.	  */
	 final public static int gt_flblx = (1);			/* bl/blw structure(ext)  */
	 /**
	  * Bits tested by Fl2Attribute.
	  */
	 final public static int gt_rena1 = (128);			/* name1 in renames 	  */
	 final public static int gt_rena2 = (64);			/* name2 in renames 	  */
	 final public static int gt_ndxby = (32);			/* indexed by flag	  */
	 final public static int gt_odepo = (16);			/* depending on flag	  */
	 final public static int gt_redef = (8);			/* redefines flag	  */
	 final public static int gt_nflgl = (128);			/* link entry for open	  */
	 final public static int gt_nflgd = (64);			/* asm dsect entry	  */
	 final public static int gt_nflgs = (8);			/* addressed with setoffs */
	 final public static int gt_nflgp = (4);			/* possible bl/xf/xz 	  */
	
	/**
	 * Type ids returned by getType; each attribute class returns a distinct one.
	 */
	final public static int STRINGATTRIBUTE	 = 1;
	final public static int ASMVERATTRIBUTE	 = 2;
	final public static int BOOLEANATTRIBUTE	= 3;
	final public static int CALENDARATTRIBUTE= 4;
	final public static int	DECIMALATTRIBUTE	= 5;
	final public static int	HEXATTRIBUTE		= 6;
	final public static int	HEXBOOLEANATTRIBUTE	= 7;
	final public static int	INTATTRIBUTE		= 8;
	final public static int	LANGUAGEATTRIBUTE	= 9;
	final public static int	OPTVERATTRIBUTE	 = 10;
	final public static int	DPTYPATTRIBUTE		= 11;
	final public static int	DSTYPATTRIBUTE		= 12;
	final public static int	SIGNATTRIBUTE		= 13;
	final public static int	FLATTRIBUTE		 = 14;
	final public static int	FL2ATTRIBUTE		= 15;
	final public static int	NFLGATTRIBUTE		= 16;
	final public static int	COBVERATTRIBUTE	 = 17;
	final public static int	PVDTPATTRIBUTE		= 18;
	final public static int	USAGATTRIBUTE		= 19;

	public static final String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	/**
	 * Parsed value as set by the last setValue.
	 */
	public Object getValue();

	/**
	 * Parses the raw string, stores the result and returns the parsed value.
	 */
	public Object setValue(String object);

	public String getTitle();

	public String getName();

	public String toString(String format);

	public int getType();

}
