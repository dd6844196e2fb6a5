/*
 * Gathers the string keys, identifiers, display labels and small code tables shared across the
 * InterTest plug-ins as public static final fields, so callers refer to a name instead of
 * repeating a literal. Most values are literals or concatenations of literals, so the compiler
 * copies their text into each class that reads them. A static initializer pairs the file type
 * labels with their byte codes in two maps, one for each direction of lookup. Several tables are
 * parallel arrays whose positions must stay aligned: operator texts with operator flags, literal
 * patterns with literal type codes, and file type labels with file type codes.
 */
package com.ca.intertest.common;

import java.util.HashMap;

/**
 * Has no instance members and is used only through static references. Reading a field whose value
 * is a compile-time constant, such as CICS, does not initialize the class. The first read of an
 * array, a map or LINEFEED does, and it runs the field initializers and the static block in the
 * order they appear.
 */
public class IConstants {
	// Other
	public final static String DOT_ANY = ".ANY";
	public final static String FILLER = "FILLER";

	// Target types
	public final static String CICS = "CICS";
	public final static String CICS_REGION = "region"; // in
														// IProjectTargetDescription
	public final static String CICS_USERID = "userid"; // in
														// IProjectTargetDescription
	public final static String CICS_FROM_TERMID = "termid"; // in
															// IProjectTargetDescription
	public final static String CICS_SERVER = "CICS_SERVER";
	public final static String CICS_SECURITY = "CICS_SECURITY";
	public final static String BATCH = "BATCH";
	public final static String UEXIT = "UEXIT";
	public final static String BATCH_JOBDSN = "jobdsn";
	public final static String BATCH_JOBSTEP = "jobstep";
	public final static String BATCH_LOCAL = "local";

	// Plugin IDs
	public final static String PLUGIN_ID = "com.ca.intertest";
	/**
	 * Each plug-in id extends PLUGIN_ID by a dot and a suffix, but each is written as a full
	 * literal, so editing PLUGIN_ID or PREFIX does not change them.
	 */
	public final static String PLUGIN_ADMIN_ID = "com.ca.intertest.admin";
	public final static String PLUGIN_BATCH_ID = "com.ca.intertest.batch";
	public final static String PLUGIN_CICS_ID = "com.ca.intertest.cics";
	public final static String FILE_EXTENSION = ".intertest";
	public final static String PLUGIN_ID_TITLE = "CA InterTest";

	/**
	 * PREFIX is PLUGIN_ID plus a trailing dot. Ids built from it with +, such as SERVER_ID,
	 * LIST_BROWSER, VIEW_NEWCOPY, the NATURE_ values and COMMANDS_CICS_SETPASSWRD, are still
	 * compile-time constants. Their text is copied into every class that reads them, so a change
	 * here reaches those classes only after they are recompiled.
	 */
	public final static String PREFIX = "com.ca.intertest.";

	// Plug-in Extension
	public final static String TAG_PARSER = "parser";
	public final static String ATT_CLASS = "class";
	public final static String PP_SECTION_PARSER = "sectionParser";

	// Binary Plug-ins
	public final static String SERVER_ID = PREFIX + "server"; // com.ca.intertest.server

	// DEBUG SERVER
	public final static String DEBUG_SERVER_ID = PREFIX + "debugserver"; // com.ca.intertest.debugserver

	// Servers
	public final static String TOPENTRY = "Intertest";
	public final static String SERVERENTRY = "Server";
	public final static String TEMPLATEENTRY = "Template";
	public final static String NAME = "Name";
	public final static String HOST = "Host";
	public final static String PORT = "Port";
	public final static String USERID = "UserID";
	public final static String PASSWD = "Password";
	public final static String SESSION = "session";
	public final static String UUID = "UUID";
	public final static String SAVE_PASSWD = "SAVE_PASSWD";
	
	public final static String DEFAULT_SERVER = "Default_Server";
	public final static String DEFAULT_SERVER_FILE_NAME = "DEFAULT_SERVER_FILE_NAME";
	public final static String DEFAULT_SERVER_JCL_FILENAME = "DEFAULT_SERVER_JCL_FILENAME";
	public final static String SERVER_LOGIN = "SERVER_LOGIN";
	public final static String SERVER_FILE = "SERVER_FILE";


	// CA InterTest Data View
	public final static String DATAVIEW_MAXLENGTH = "DATAVIEW_MAXLENGTH";
	public final static String DATAVIEW_VARIABLE = "DATAVIEW_VARFIABLE";
	public final static String DATAVIEW_KEYWORD = "DATAVIEW_KEYWORD";
	public final static String DATAVIEW_EXPRESSION = "DATAVIEW_EXPRESSION";
	public final static String DATAVIEW_ASM_VAR_DEFAULT_LENGTH = "DATAVIEW_ASM_VAR_DEFAULT_LENGTH";
	
	/**
	 * Unlike the upper-case keys above, these four values are words with spaces, such as "Watch
	 * Data", rather than text that repeats the field name.
	 */
	public final static String DATAVIEW_WATCH = "Watch Data";
	public final static String DATAVIEW_AUTO = "Auto Data";
	public final static String DATAVIEW_SESSION = "Session Data";
	public final static String DATAVIEW_REGISTER = "Register Data";

	// CA InterTest Core Viewer
	public final static String CORE_MEMLENGTH = "CORE_MEMLENGTH";
	public final static String CORE_TABLEROWCNT = "CORE_TABLEROWCNT";
	public final static String CORE_EXPRESSION = "CORE_EXPRESSION";
	public final static String CORE_PASSWD = "password";
	public final static String CORE_PASSWD_SAVE = "password_save";
	/**
	 * Holds the same text as SAVE_PASSWD, so both names address one key. CORE_PASSWD and
	 * CORE_PASSWD_SAVE are lower-case and distinct from it.
	 */
	public final static String CORE_SAVE_PASSWD = "SAVE_PASSWD";
	
	public final static String MAX_MRU = "MAX_MRU";
	public final static String MRU_COUNT = "MRU_COUNT";
	public final static String MRU_ITEM = "MRU_ITEM_";
	public final static String MRU_CLEAR = "MRU_CLEAR";
	public final static String MRU_DATABASE = "MRU_DATABASE";

	public final static String SIZE_CLEAR = "SIZE_CLEAR";

	public final static String CORE_FIND_STRING = "core_find_string";
	public final static String CORE_FIND_RANGE = "core_find_range";
	public final static String CORE_FIND_TYPE = "core_find_type";
	public final static String CORE_FIND_DIRECTION = "core_find_direction";

	public final static String PROTSYM = "PROTSYM";
	public final static String PROTSYM_LIST = "protsym_list";

	public final static String PROCLIB_LIST = "proclib_list";

	// CA InterTest BatchFiles
	public final static String SOURCE = "SOURCE";
	public final static String MEMBER = "MEMBER";

	// CA InterTest Languages
	public final static String PL1 = "PL/I";
	public final static String COBOL = "COBOL";
	public final static String ASM = "ASM";

	// CA InterTest Batch File
	public final static String FILE_AUTOREFRESH = "FILE_AUTOREFRESH";
	public final static String FILE_LANGUAGE = "FILE_LANGUAGE";
	/**
	 * Aliases PROTSYM, so its value is "PROTSYM" as well. The FILE_ keys after it drop the FILE_
	 * prefix from their values (FILE_ALLRECS is "ALLRECS"), while FILE_AUTOREFRESH and
	 * FILE_LANGUAGE keep it.
	 */
	public final static String FILE_PROTSYM = PROTSYM;
	public final static String FILE_ALLRECS = "ALLRECS";
	public final static String FILE_COMMENT = "COMMENT";
	public final static String FILE_LITERREC = "LITERREC";
	public final static String FILE_TIME = "TIME";
	public final static String FILE_SERVER = "SERVER";

	// Preference property tags
	public final static String PROJECT_TYPE = "PROJECT_TYPE";
	
	public final static String DEFAULT_SERVER_REFRESH_TIME = "DEFAULT_SERVER_REFRESH_TIME";
	public final static String DEFAULT_SERVER_SAVE_PASSWD = "DEFAULT_SERVER_SAVE_PASSWD";
	public final static String DEFAULT_SERVER_PORT = "DEFAULT_SERVER_PORT";
	public final static String LISTENER_PORT = "LISTENER_PORT";
	public final static String DEFAULT_SERVER_CONNECT_TIMEOUT = "DEFAULT_SERVER_CONNECT_TIMEOUT";
	
	/**
	 * Evaluates to "com.ca.intertest.ui.lister", which sits beside the "ui.views." branch used by
	 * VIEW_PREFIX rather than under it.
	 */
	public final static String LIST_BROWSER = PREFIX + "ui.lister";
	public final static String ADDRSIZE = "addrsize";
	public final static String LOGGING = "logging";
	public final static String EXIT_WITHOUT_CONFIRMATION = "EXIT_WITHOUT_CONFIRMATION";

	// UID
	public final static String UID = "uid";

	public final static String INITIAL_CHEATSHEET = "initial_cheatsheet";

	public final static String CSECT = "csect";
	public final static String CSECT_DDNAME = "csect_ddname";
	public final static String CSECT_OFFSET = "csect_offset";
	public final static String CSECT_LENGTH = "csect_length";

	// Resource Monitoring Option Names
	public final static String NUP = "nup";
	/**
	 * The option names are lower case except MXS and MXR. Those two upper-case strings also appear
	 * in CICS_CBP_COREKEYWORDS, so the string "MXS" or "MXR" matches both an option name and a
	 * core keyword.
	 */
	public final static String RNT = "rnt";
	public final static String USH = "ush";
	public final static String ICT = "ict";
	public final static String FOL = "fol";
	public final static String MUS = "mus";
	public final static String MXS = "MXS";
	public final static String MXR = "MXR";
	public final static String TRM = "trm";
	public final static String USR = "usr";

	// Bookshelf names
	public final static String BOOKSHELF_PREFIX = "bookshelf.";
	/**
	 * Each is BOOKSHELF_PREFIX plus the target type text, giving "bookshelf.CICS" and
	 * "bookshelf.BATCH". They repeat the text of CICS and BATCH instead of referring to those
	 * constants.
	 */
	public final static String BOOKSHELF_CICS = BOOKSHELF_PREFIX + "CICS";
	public final static String BOOKSHELF_BATCH = BOOKSHELF_PREFIX + "BATCH";

	// View ids
	public final static String VIEW_PREFIX = "com.ca.intertest.ui.views.";
	/**
	 * Each view id is VIEW_PREFIX plus a lower-case suffix; for example, VIEW_AUTODATA is
	 * "com.ca.intertest.ui.views.autodataview". A startsWith test on VIEW_PREFIX matches these ids
	 * but not VIEW_NEWCOPY or the two platform views below.
	 */
	public final static String VIEW_AUTODATA = VIEW_PREFIX + "autodataview";
	public final static String VIEW_CALLTRACE = VIEW_PREFIX + "calltrace";
	public final static String VIEW_BACKTRACE = VIEW_PREFIX + "backtrace";
	public final static String VIEW_BREAKPOINT = VIEW_PREFIX + "breakpoint";
	public final static String VIEW_DEBUG = VIEW_PREFIX + "debug";
	public final static String VIEW_DATA = VIEW_PREFIX + "dataview";
	public final static String VIEW_DATA_ALL = VIEW_PREFIX + "alldataview";
	public final static String VIEW_SERVER = VIEW_PREFIX + "serverview";
	public final static String VIEW_REGISTER = VIEW_PREFIX + "registerview";
	/**
	 * Built from PREFIX, not VIEW_PREFIX, so its value is "com.ca.intertest.view.NewCopy", with a
	 * singular "view" segment and a capitalised suffix.
	 */
	public final static String VIEW_NEWCOPY = PREFIX + "view.NewCopy";
	public final static String VIEW_SESSION = VIEW_PREFIX + "sessionview";
	/**
	 * These two are ids of views supplied by the Eclipse platform, outside this project's prefix.
	 */
	public final static String VIEW_ERROR_LOG = "org.eclipse.pde.runtime.LogView";
	public final static String VIEW_HELP = "org.eclipse.help.ui.HelpView";

	// Perspective
	public final static String PERSPECTIVE_ID = "com.ca.intertest.perspective";

	// Preference Page
	public final static String PREFERENCEPAGE_ID = "com.ca.intertest.PreferencePage";

	// Icons ids
	public final static String CICS_ICON = "CICS_ICON";
	/**
	 * Each icon id's value repeats its field name exactly, apart from DEBUG_SUSPEND_ICON.
	 */
	public final static String CICS_ICON_32 = "CICS_ICON_32";
	public final static String BANNER_ICON_BREAKPOINT = "BANNER_ICON_BREAKPOINT";
	public final static String BANNER_ICON_CHANNEL = "BANNER_ICON_CHANNEL";
	public final static String BANNER_ICON_COMPOSITE = "BANNER_ICON_COMPOSITE";
	public final static String BANNER_ICON_DISCONNECT = "BANNER_ICON_DISCONNECT";
	public final static String BANNER_ICON_IMPORT_LIST = "BANNER_ICON_IMPORT_LIST";
	public final static String BANNER_ICON_LOAD_PROTSYM = "BANNER_ICON_LOAD_PROTSYM";
	public final static String BANNER_ICON_MEMORY = "BANNER_ICON_MEMORY";
	public final static String BANNER_ICON_NEW_ITEM = "BANNER_ICON_NEW_ITEM";
	public final static String BANNER_ICON_PROJECT_BATCH = "BANNER_ICON_PROJECT_BATCH";
	public final static String BANNER_ICON_PROJECT_CICS = "BANNER_ICON_PROJECT_CICS";
	public final static String BANNER_ICON_SCHEDULING = "BANNER_ICON_SCHEDULING";
	public final static String BANNER_ICON_SELECT_JOB = "BANNER_ICON_SELECT_JOB";
	public final static String BANNER_ICON_SELECT_SYMBOLIC = "BANNER_ICON_SELECT_SYMBOLIC";
	public final static String BANNER_ICON_SERVER = "BANNER_ICON_SERVER";
	public final static String BANNER_ICON_SERVER_EXPORT = "BANNER_ICON_SERVER_EXPORT";
	public final static String BANNER_ICON_SERVER_IMPORT = "BANNER_ICON_SERVER_IMPORT";
	public final static String BANNER_ICON_STORAGE = "BANNER_ICON_STORAGE";
	public final static String BATCH_ICON = "BATCH_ICON";
	public final static String BATCH_ICON_32 = "BATCH_ICON_32";


	// Resource Icons ids
	public final static String ASM_ICON = "ASM_ICON";
	public final static String COB_ICON = "COB_ICON";
	public final static String TRAN_ICON = "TRAN_ICON";
	public final static String TERM_ICON = "TERM_ICON";
	public final static String GENERIC_ICON = "GENERIC_ICON";
	public final static String PLI_ICON = "PLI_ICON";
	public final static String EXPAND_ICON = "EXPAND_ICON";
	public final static String COLLAPSE_ICON = "COLLAPSE_ICON";
	public final static String CA_LOGO_ICON = "CA_LOGO_ICON";
	public final static String UPDATE_ICON = "UPDATE_ICON";
	public final static String DEBUG_ICON = "DEBUG_ICON";
	public final static String DEBUG_STEP_ICON = "DEBUG_STEP_ICON";
	public final static String DEBUG_KILL_ICON = "DEBUG_KILL_ICON";
	public final static String DEBUG_RESUME_ICON = "DEBUG_RESUME_ICON";
	/**
	 * Its value is "SUSPEND_ICON", without the DEBUG_ part of the field name, so code that derives
	 * a key from the field name would not find it.
	 */
	public final static String DEBUG_SUSPEND_ICON = "SUSPEND_ICON";
	public final static String REFRESH_ICON = "REFRESH_ICON";
	public final static String STARTSTOP_ICON = "STARTSTOP_ICON";
	public final static String CORE_ICON = "CORE_ICON";
	public final static String WARNING_ICON = "WARNING_ICON";
	public final static String MONITORED_ICON = "MONITORED_ICON";
	public final static String UNMONITORED_ICON = "UNMONITORED_ICON";
	public final static String MONITOR_ON_ICON = "MONITOR_ON_ICON";
	public final static String MONITOR_OFF_ICON = "MONITOR_OFF_ICON";

	// Marker IDs
	public final static String MARKER_INTERTEST = "com.ca.intertest.intertestmarker";
	/**
	 * The breakpoint subtype ids extend this one with a dot and a suffix, but each is a separate
	 * literal, so changing MARKER_BREAKPOINT leaves them as they are.
	 */
	public final static String MARKER_BREAKPOINT = "com.ca.intertest.breakpoint";
	public final static String MARKER_BREAKPOINT_RBP = "com.ca.intertest.breakpoint.rbp";
	public final static String MARKER_BREAKPOINT_WATCH = "com.ca.intertest.breakpoint.watch";
	public final static String MARKER_BREAKPOINT_UNCONDITIONAL = "com.ca.intertest.breakpoint.unconditional";
	public final static String MARKER_BREAKPOINT_CONDITIONAL = "com.ca.intertest.breakpoint.conditional";
	public final static String MARKER_DATA = "com.ca.intertest.data";
	public final static String MARKER_PROJECT = "com.ca.intertest.project";
	public final static String MARKER_FILE = "com.ca.intertest.file";
	public final static String MARKER_KEEP = "com.ca.intertest.keep";
	public final static String MARKER_MONITOR = "com.ca.intertest.monitor";
	public final static String MONITOR_OPTION = "monitor_option";
	public final static String MONITOR_OPTION_PARM1 = "monitor_option_parm1";
	public final static String MONITOR_OPTION_PARM2 = "monitor_option_parm2";

	/**
	 * Its value is the lower-case "enabled", which is a different key from BREAKPOINT_ENABLED
	 * further down.
	 */
	public final static String MARKER_ENABLED = "enabled";
	// Annotation types IDs
	public final static String MARKER_ANNOTATION_BOOKMARK = "com.ca.intertest.lister."
			+ "bookmark";
	/**
	 * The value is split across + but is still one constant, "com.ca.intertest.lister.task". The
	 * breakpoint annotation ids below are built from MARKER_ANNOTATION_BREAKPOINT instead.
	 */
	public final static String MARKER_ANNOTATION_TASK = "com.ca.intertest.lister."
			+ "task";
	public final static String MARKER_ANNOTATION_BREAKPOINT = "com.ca.intertest.lister."
			+ "breakpoint";
	/**
	 * Evaluates to "com.ca.intertest.lister.breakpoint.unconditional", and the conditional and
	 * watch ids follow the same pattern. MARKER_ANNOTATION_INSTRUCTION_POINTER is a full literal
	 * that does not follow the base.
	 */
	public final static String MARKER_ANNOTATION_BREAKPOINT_LINE = MARKER_ANNOTATION_BREAKPOINT
			+ ".unconditional";
	public final static String MARKER_ANNOTATION_BREAKPOINT_CONDITIONAL = MARKER_ANNOTATION_BREAKPOINT
			+ ".conditional";
	public final static String MARKER_ANNOTATION_BREAKPOINT_WATCH = MARKER_ANNOTATION_BREAKPOINT
			+ ".watch";
	public final static String MARKER_ANNOTATION_INSTRUCTION_POINTER = "com.ca.intertest.lister.pointer";

	public final static String MEMORY_UPDATE = "MEMORY_UPDATE";

	public final static String BREAKPOINT_ENABLED = "BREAKPOINT_ENABLED";
	public final static String BREAKPOINT_ID = "BREAKPOINT_ID";

	/**
	 * These are readable labels with spaces and mixed case rather than keys. TERMINAL_MONITORING
	 * and TRASACTION_MONITORING hold text ending in "Request BP", not "monitoring".
	 */
	public static final String PROGRAM_MONITORING = "Program monitoring";
	public static final String TERMINAL_MONITORING = "Terminal Request BP";
	public static final String TRASACTION_MONITORING = "Transaction Request BP";
	public static final String PROGRAM_RBP = "Program Request BP";

	public final static String PROGRAM_ID = "programid";
	public final static String STMT_NUMBER = "stmtNumber";

	public final static String MONITOR_PGM = "monitor_pgm";
	public final static String MONITOR_ON_LIST = "monitor_on_list";
	public final static String MONITOR_OFF_LIST = "monitor_off_list";
	public final static String EXECUTION_COUNT = "execution_count";
	public final static String DATA_MONITOR = "data_monitor";
	public final static String BACK_TRACE = "back_trace";

	public final static String VERSION = "version";
	public final static String WIDE_REGS = "wide_regs";
	public final static String AFLOAT = "afloat";
	public final static String CLASS_LENGTH = "class_length";
	public final static String STEP_AFTER = "step_after";

	// ZipFile record metadata prefix & xml section prefix
	public final static String ZIP_METADATA = "metadata";
	public final static String ZIP_LISTING = "listing";

	// parameter key in the hash table
	public final static String ITEM_TYPE = "item_type";

	// valid transfer items list
	public final static String ITEM_TRANID = "TRANID";
	public final static String ITEM_TERMID = "TERMID";
	public final static String ITEM_PROGID = "PROGID";

	// SendIntertestRuntimeCommand
	public final static String BREAKPOINT_NAME = "name";
	/**
	 * BREAKPOINT_LABEL is "label", the same text as LABEL further down, so both names address one
	 * key. BREAKPOINT_TYPE's text is "markerType", not a word from its own name.
	 */
	public final static String BREAKPOINT_LABEL = "label";
	public final static String BREAKPOINT_SOURCE = "source";
	public final static String BREAKPOINT_TYPE = "markerType";

	public final static String RBP_TYPE = "rbp_type";

	public final static String CMD = "cmd";
	public final static String DUMMY = "dummy";

	/**
	 * The partition, category and content names all start with two underscores, as do the division
	 * and section names below.
	 */
	public final static String SOURCE_CODE_PARTITIONING = "__source_code_partitioning";
	public final static String SOURCE_CODE_CATEGORY = "__source_code_category";
	public final static String SOURCE_COMMENT_CONTENT = "__comment";
	public final static String SOURCE_OTHER_CONTENT = "__other";
	public final static String SOURCE_CODE_CONTENT = "__code";

	/**
	 * Lists only the comment and code content types; SOURCE_OTHER_CONTENT is declared but is not
	 * an element. Final fixes only the array reference, so a caller that writes an element changes
	 * it for every other reader.
	 */
	public final static String[] SOURCE_CONTENT_TYPES = {
		SOURCE_COMMENT_CONTENT, SOURCE_CODE_CONTENT
	};

	public final static String SOURCE_SECTIONS_CATEGORY = "__source_sections_category";
	public final static String SOURCE_ID_DIVISION = "__id_division";
	public final static String SOURCE_ENV_DIVISION = "__env_division";
	public final static String SOURCE_DATA_DIVISION = "__data_division";
	public final static String SOURCE_PROC_DIVISION = "__proc_division";

	public final static String SOURCE_CSECT = "__csect";
	public final static String SOURCE_DSECT = "__dsect";

	public final static String JCL_stream = "JCL_stream";
	public final static String JCL_jobname = "JCL_jobname";
	public final static String JCL_jobclass = "JCL_jobclass";
	public final static String JCL_jobacctnum = "JCL_jobacctnum";
	public final static String JCL_ussdir = "JCL_ussdir";
	public final static String JCL_java = "JCL_java";
	public final static String JCL_steplib = "JCL_steplib";
	public final static String SKIP_COUNT = "skip_count";
	public final static String STOP_AFTER= "stop_after";
	
	public final static String DROP_MONITORING = "drop_monitoring";
	public final static String SUB_TYPE = "sub_type";
	public final static String GLOBAL = "global";
	public final static String ALL_SECTIONS = "all_sections";

	/**
	 * The comparison keys come in LEFT_ and RIGHT_ pairs around OPERATOR. Each side has a
	 * variable, a value length, a length override, a type and an offset, and the value-length keys
	 * are shortened to "_value_len".
	 */
	public final static String LABEL = "label";
	public final static String LEFT_VARIABLE = "left_variable";
	public final static String LEFT_VALUE_LENGTH = "left_value_len";
	public final static String LEFT_LENGTH_OVERRIDE = "left_length_override";
	public final static String LEFT_TYPE = "left_type";
	public final static String LEFT_OFFSET = "left_offset";
	public final static String OPERATOR = "operator";
	public final static String RIGHT_VARIABLE = "right_variable";
	public final static String RIGHT_VALUE_LENGTH = "right_value_len";
	public final static String RIGHT_LENGTH_OVERRIDE = "right_length_override";
	public final static String RIGHT_TYPE = "right_type";
	public final static String RIGHT_OFFSET = "right_offset";

	// Data view specific
	// Types
	public final static byte TYPE_SYMBOLIC = 1;
	
	// Operators for data views
	public final static String EQUAL_TEXT = "EQ - Equal To";
	/**
	 * Each operator label starts with a two-letter code and " - "; for example, GT_OR_EQUAL_TEXT
	 * starts with "GE".
	 */
	public final static String NOT_EQUAL_TEXT = "NE - Not Equal To";
	public final static String GREATER_THAN_TEXT  = "GT - Greater Than";
	public final static String GT_OR_EQUAL_TEXT = "GE - Greater Than Or Equal To";
	public final static String LESS_THAN_TEXT = "LT - Less Than";
	public final static String LT_OR_EQUAL_TEXT = "LE - Less Than Or Equal To";

	/**
	 * Parallel to OPERATORS_FLAGS: the text at index i pairs with the flag at the same index, so
	 * GT_OR_EQUAL_TEXT at index 3 pairs with flag 4. Reordering, inserting or removing an entry in
	 * one array without the other shifts every later pairing.
	 */
	public final static String[] OPERATOR_TEXTS = {
		EQUAL_TEXT,
		NOT_EQUAL_TEXT, 
		GREATER_THAN_TEXT, 
		GT_OR_EQUAL_TEXT, 
		LESS_THAN_TEXT,
		LT_OR_EQUAL_TEXT
	};

	/**
	 * The flags run from 1 to 6, each being its index plus one, so no entry is 0.
	 */
	public final static byte[] OPERATORS_FLAGS = {
		1,2,3,4,5,6
	};
	
	// Cobol Constants
	public final static String LOW_VALUES = "LOW-VALUES";
	public final static String HIGH_VALUES = "HIGH-VALUES";
	public final static String ZEROES = "ZEROES";
	public final static String SPACES = "SPACES";
	
	/**
	 * A single type code, COBOL_CONSTANTS_TYPE, covers the whole array, unlike LITERALS, which has
	 * a code for each entry.
	 */
	public final static String[] COBOL_CONSTANTS = {
		LOW_VALUES,
		HIGH_VALUES,
		ZEROES,
		SPACES
	};
	
	/**
	 * Declared int while the other type codes are byte; 8 is a constant within byte range, so it
	 * can still be assigned to a byte without a cast. Across the tables, symbolic is 1, keywords
	 * and registers share 2, literals take 3 to 7, and COBOL constants take 8.
	 */
	public static final int COBOL_CONSTANTS_TYPE = 8;
	
	// Literal types
	public final static String LITERAL_CHAR = "C'data'";
	public final static String LITERAL_HEX = "X'hex'";
	public final static String LITERAL_PACKED = "P'packed'";
	public final static String LITERAL_HALFWORD = "H'halfword'";
	public final static String LITERAL_FULLWORD = "F'fullword'";
	
	/**
	 * Parallel to LITERAL_TYPES by index: LITERAL_HEX at index 1 maps to type 4, and
	 * LITERAL_FULLWORD at index 4 maps to 7.
	 */
	public final static String[] LITERALS = {
		LITERAL_CHAR,
		LITERAL_HEX,
		LITERAL_PACKED,
		LITERAL_HALFWORD,
		LITERAL_FULLWORD
	};
	
	/**
	 * Each code is its index plus three, so the literal codes start above TYPE_SYMBOLIC and the
	 * shared code 2.
	 */
	public final static byte[] LITERAL_TYPES = {
		3, 4, 5, 6, 7
	};

	//	CA InterTest Backtrace
	public final static String[] CICS_CBP_COREKEYWORDS = {
		"CMAR"
		,"CSA"
		,"CURR"
		,"CWA"
		,"CWK"
		,"DSA"
		,"ITBE"
		,"LCL"
		,"MXR"
		,"MXS"
		,"OPFL"
		,"PREV"
		,"TAL"
		,"TGT"
		,"TIOA"
		,"TWA"
	};
	
	/**
	 * Both this and CICS_CBP_REGISTERS_TYPE are 2, so the type code alone does not tell a core
	 * keyword from a register name.
	 */
	public static final byte CICS_CBP_COREKEYWORDS_TYPE  = 2;
	
	public final static String[] CICS_CBP_REGISTERS = {
		"R0"
		,"R1"
		,"R2"
		,"R3"
		,"R4"
		,"R5"
		,"R6"
		,"R7"
		,"R8"
		,"R9"
		,"R10"
		,"R11"
		,"R11"
		,"R12"
		,"R13"
		,"R14"
		,"R15"
	};
	
	public static final byte CICS_CBP_REGISTERS_TYPE  = 2;
	
	
	// CA InterTest Settings
	public final static String SETTINGS_DONT_SHOW_WIZARD = "settingsShowWizard";
	public final static String SETTINGS_BATCH_DSN = "settingsBatchDSN";
	public final static String SETTINGS_BATCH_MEMBER = "settingsBatchMember";
	public final static String SETTINGS_BATCH_STEP = "settingsBatchStep";
	public final static String SETTINGS_CONVERT = "settingsConvert";
	public final static String SETTINGS_CONVERT_DSN = "settingsConvertDSN";
	public final static String SETTINGS_CONVERT_MEMBER = "settingsConvertMember";
	public final static String SETTINGS_EDIT_CONVERTED = "settingsEditConverted";
	public final static String SETTINGS_SAVE_CONVERTED = "settingsSaveConverted";
	public final static String SETTINGS_DSN_TYPE = "settingsDSNType";
	public final static String SETTINGS_CICS_SERVER = "settingsCICSServer";
	public final static String SETTINGS_NOTIFY_EOJ = "settingsNotifyEOJ";
	public final static String SETTINGS_FORCE_ASM = "settingsForceASM";
	public final static String SETTINGS_AUTOKEEP = "settingsAutoKeep";
	
	public final static String PROTSYM_ENDEVOR = "protsymEndevor";

	// Internal definitions of Filetypes and their translation from text to byte code
	public final static String[] FILE_TYPE_NAMES = {
		Messages.FileTypePDS, 		// PDS
		Messages.FileTypePanvalet, 	// PANDR2
		Messages.FileTypeLibrarian,	// LIB
		Messages.FileTypeHFS, 		// USS
		Messages.FileTypeDDName, 	// DDN
		Messages.FileTypeEndevor, 	// ENDEVOR
		Messages.FileTypeSEQ	  	// SEQ
	};

	/**
	 * Parallel to FILE_TYPE_NAMES, whose labels come from Messages when the class initializes. The
	 * label at index i gets the code at index i, so Messages.FileTypeHFS at index 3 gets 4. The
	 * codes run from 1 to 7, with no 0. FILE_TYPES must be at least as long as FILE_TYPE_NAMES, or
	 * the static block below throws and the class fails to initialize.
	 */
	public final static byte[] FILE_TYPES = {
		1, //		FILE_TYPE  	= PDS
		2, //		FILE_TYPE  	= PANDR2
		3, //		FILE_TYPE  	= LIB
		4, //		FILE_TYPE  	= USS
		5, //		FILE_TYPE  	= DDN
		6, //		FILE_TYPE  	= ENDEVOR
		7, //		FILE_TYPE  	= SEQ
	};

	/**
	 * Maps label to code. The 7 is only an initial capacity: with the default load factor of 0.75,
	 * the table starts with 8 buckets and a threshold of 6, so it grows once as the seventh entry
	 * goes in.
	 */
	public final static HashMap<String, Byte> FileTypes = new HashMap<String, Byte>(7);
	/**
	 * Maps code to label, the reverse of FileTypes. Both maps are final references to ordinary,
	 * unsynchronized HashMaps, so their contents can still be changed through these fields.
	 */
	public final static HashMap<Byte, String> FileTypesNames = new HashMap<Byte, String>(7);

	static {

		// Fills both maps from the same index on each pass, so each map is the other's inverse. If
		// two Messages labels were equal, FileTypes would keep the code of the later one, while
		// FileTypesNames would still hold both codes.
		for (int i = 0; i< FILE_TYPE_NAMES.length; i++) {
			// FILE_TYPES[i] is a byte that is boxed to Byte as it is stored. Byte.valueOf caches
			// every byte value, and HashMap lookups compare keys with equals in any case.
			FileTypes.put(FILE_TYPE_NAMES[i], FILE_TYPES[i]);
			FileTypesNames.put(FILE_TYPES[i], FILE_TYPE_NAMES[i]);
		}
	}


	// Project nature
	public final static String NATURE_PREFIX = "com.ca.intertest.natures.";
	/**
	 * Built from PREFIX, these equal NATURE_PREFIX followed by intertest, cics and batch; for
	 * example, NATURE_CICS is "com.ca.intertest.natures.cics". NATURE_PREFIX itself is a separate
	 * literal.
	 */
	public final static String NATURE_INTERTEST = IConstants.PREFIX+"natures.intertest";
	public final static String NATURE_CICS = IConstants.PREFIX+"natures.cics";
	public final static String NATURE_BATCH  = IConstants.PREFIX+"natures.batch";

	// Line feed
	public final static String LINEFEED = System.getProperty("line.separator");
	
	// menu contexts
	public final static String CONTEXT_PREFIX = "com.ca.intertest.context.";
	/**
	 * Each context id is CONTEXT_PREFIX plus a suffix; for example, CONTEXT_BATCH is
	 * "com.ca.intertest.context.batch".
	 */
	public final static String CONTEXT_INTERTEST = CONTEXT_PREFIX + "intertest";
	public final static String CONTEXT_CICS = CONTEXT_PREFIX + "cics";
	public final static String CONTEXT_BATCH = CONTEXT_PREFIX + "batch";
	
	// Property tester ids
	public final static String PROPERTY_PREFIX = "com.ca.intertest.property.";
	public final static String PROPERTY_OUTLINE = PROPERTY_PREFIX + "outline";
	/**
	 * PROPERTY_OUTLINE above is "com.ca.intertest.property.outline", but this id is built from
	 * PREFIX rather than PROPERTY_PREFIX, giving "com.ca.intertest.cics.command.password".
	 */
	public final static String COMMANDS_CICS_SETPASSWRD=IConstants.PREFIX
	+ "cics.command.password";

	/**
	 * Its value repeats the field name in upper case, unlike the lower-case keys in nearby
	 * sections.
	 */
	public final static String COMPOSITE = "COMPOSITE";
}
