/*
 * Builds an HTML report page and writes it to a file. An instance collects body rows in a list and
 * keeps a header, a CSS block and a footer as strings, while the static helpers return tag
 * fragments that callers join into row text. CSS must be set before the header, because
 * addHtmlHeader copies the current css string into the header at that moment and later CSS changes
 * do not reach it. saveHtml writes the header, the rows and the footer in that order, building a
 * default header or footer first when none was set.
 */
package mxb.projects.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import mxb.projects.wsagenda.R;

public class HtmlCreator {
	public static final String tag="HtmlCreator"; 
	
	// CSS stili
	public static final String CLASS_BODY="body";
	/**
	 * Each CLASS_ value is used both as a selector in the default stylesheet built by addHtmlCSS
	 * and as a class attribute by the fragment helpers, so renaming one changes both sides;
	 * CLASS_BODY is put on the body tag by addHtmlHeader.
	 */
	public static final String CLASS_DIV_HEAD1="divhead1";
	public static final String CLASS_DIV_HEAD2="divhead2";
	public static final String CLASS_DIV_HEAD3="divhead3";
	public static final String CLASS_DIV_TEXT="divtext";
	public static final String CLASS_DIV_HIGHLIGHT="divhighlight";
	/**
	 * In the default CSS this class carries page-break-after: always, which is what
	 * getHtml_setPageBreak relies on.
	 */
	public static final String CLASS_DIV_PAGEBREAK="divpagebreak";
	
	public static final String CLASS_TAB_STD="tabstd";
	public static final String CLASS_TAB_TRASP="tabtrasp";

	public static final String CLASS_DIV_SIMPLE_CONTAINER="divsimplecontainer";
	/**
	 * The floating container is position:relative and both inner classes are absolute at top-left,
	 * with the foreground at z-index 10, so a foreground div stacks over a background div inside
	 * the same container.
	 */
	public static final String CLASS_DIV_FLOATING_CONTAINER="divflcontainer";
	public static final String CLASS_DIV_FLOATING_BACKGROUND="divflbg";
	public static final String CLASS_DIV_FLOATING_FOREGROUND="divflfg";
	
	public static final String CLASS_TD_HEAD1="tdhead1";
	
	public static final String CLASS_TD_TXT="tdtxt";
	
	public static final String CLASS_TD_CALENDAR_MONTH_HEADER="tdcalmonthhead";
	public static final String CLASS_TD_CALENDAR_DAY_CELL="tdcaldaycell";
	public static final String CLASS_TD_CALENDAR_DAY_OTHER_MONTH_CELL="tdcaldayothercell";
	public static final String CLASS_TD_CALENDAR_SHIFT_CELL="tdcalshiftcell";
	public static final String CLASS_TD_CALENDAR_DAY_INFO_CELL="tdcaldayinfocell";
	public static final String CLASS_TD_CALENDAR_DATA_CELL="tdcaldatacell";
	public static final String CLASS_TD_NOTE_PRIORITY_CELL="tdnoteprio";
	public static final String CLASS_TD_NOTE_DATA_CELL="tdnotedata";
	public static final String CLASS_TD_SHIFT_LIST_DATA_CELL="tdshiftlistdata";
	public static final String CLASS_TD_CALENDAR_WEEKDAYS_HEADER="tdcalweekdayshead";
	public static final String CLASS_TD_CALENDAR_CELL="tdcalcell";
	public static final String CLASS_TAB_CALENDAR_MONTH="tabcalendarmonth";
	
	// stringhe di tag html
	public static final String TAG_CLOSE_BOLD="</b>";
	public static final String TAG_OPEN_BOLD="<b>";
	public static final String TAG_CLOSE_CENTER="</center>";
	public static final String TAG_OPEN_CENTER="<center>";
	
	//	allineamenti
	public static final String ALIGN_CENTER="center";
	/**
	 * Alignment values are written as align or valign attribute text by getHtml_openTd;
	 * ALIGN_CENTER and ALIGN_VERTICAL_CENTER hold the same string.
	 */
	public static final String ALIGN_RIGHT="right";
	public static final String ALIGN_LEFT="left";
	public final static String ALIGN_VERTICAL_BOTTOM = "bottom";
	public final static String ALIGN_VERTICAL_CENTER = "center";
	public final static String ALIGN_VERTICAL_TOP = "top";
	
	/**
	 * Used only to read app string resources for the default title and author.
	 */
	private final Context context;
	/**
	 * header, css and footer stay null until their add methods build them; saveHtml tests header
	 * with isEmpty and footer with a null check.
	 */
	String header = null;
	String css = null;
	String footer = null;
	/**
	 * Body rows in insertion order, each already passed through ConversionTools.parseForHtml;
	 * while it is empty saveHtml writes nothing and returns null.
	 */
	private final ArrayList<String> strings;
	
	public HtmlCreator(Context home_context){
		context=home_context;
		strings = new ArrayList<String>();
	}

	public void addHtmlHeader(final String document_title, final String author){
		String doctitle = document_title;
		String docauthor = null;
		if (doctitle == null) 
			doctitle = context.getResources().getString(R.string.gen_app_title);
		if (author == null) 
			docauthor = context.getResources().getString(R.string.gen_app_email);
		else
			docauthor = author;
		// Builds the default stylesheet when none exists, so the header never embeds the text
		// "null" in place of CSS.
		if(css == null)
			addHtmlCSS(null, null, false);
		// The header declares utf-8 and ends with the opening body tag, so rows written after it
		// land inside the body; title and author are inserted exactly as given.
		header = "<html>\r\n" +
		"<title>"+doctitle+"</title>\r\n" +
		"<META HTTP-EQUIV=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n" +
		"<META NAME=\"copyright\" CONTENT=\"copyright "+docauthor+"\">\r\n" +
		"<META NAME=\"description\" CONTENT=\"\">\r\n" +
		"<META HTTP-EQUIV=\"content-language\" CONTENT=\"it\">\r\n" +
		"<META NAME=\"keywords\" CONTENT=\"\">\r\n" +
		"<META NAME=\"owner\" CONTENT=\"\">\r\n" +
		"<META NAME=\"robots\" CONTENT=\"Index, Follow\">\r\n" +
		"<META NAME=\"verify-v1\" CONTENT=\"v1\">\r\n" +
		"<META NAME=\"y_key\" CONTENT=\"y-key\">\r\n" +
		"<META NAME=\"autore\" CONTENT=\""+docauthor+"\">\r\n"+
		"<META NAME=\"viewport\" CONTENT=\"width=device-width\">\r\n"+css+"\r\n"+"</head>\r\n"+
		"<body class=\""+CLASS_BODY+"\">\r\n";
	}
	/**
	 * A null argument gives the default closing tags. A given string is kept, and the closing tags
	 * are appended only when it lacks "</html>" in any letter case: "Fine" becomes
	 * "Fine<br><br></body></html>", while text ending in "</HTML>" is left unchanged.
	 */
	public void addHtmlFooter(final String footer_string){
		if(footer_string==null) footer="<br><br></body></html>";
		else{
			footer = footer_string;
			if(!footer.toLowerCase().contains("</html>")) 
				footer += "<br><br></body></html>";
		}
	}
	/**
	 * When keep_default_css is true or css_string is null, css is reset to the full default
	 * stylesheet, with body_params_string inserted at the start of the body rule (null inserts
	 * nothing). Any css_string is then appended, and the block is closed with </style>.
	 */
	public void addHtmlCSS(final String css_string, final String body_params_string, boolean keep_default_css){
		if(keep_default_css || css_string == null){
			css = "<style type=\"text/css\">\r\n"+"HTML { height: 100%; margin: 0; }" +
			"body { "+((body_params_string==null)? "":body_params_string)+" height: 100%; margin: 2; padding: 4px; "+
			"font-size:10pt; font-family:Arial, Helvetica, sans-serif; font-style:normal; font-weight:normal; "+
			"text-decoration: none; background: transparent; line-height: normal; letter-spacing: normal;"+
			"}\r\n"+
			"td { padding: 1px; font-size:9.5pt; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; "+
			"line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_HEAD1+" { font-size:24pt; background: #FFFFCC; padding-top: 3px; padding-bottom: 3px; padding-left: 2px; padding-right: 2px; border: #000000 1px solid; box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"-moz-box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"-webkit-box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"border-radius: 12px 12px 0px 0px; -moz-border-radius: 12px 12px 0px 0px; -webkit-border-radius: 12px 12px 0px 0px; font-family:"+
			"Arial, Helvetica, sans-serif; color:#0000CC; font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; "+
			"letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_HEAD2+" { font-size:18pt; font-family:Arial, Helvetica, sans-serif; color:#990000; "+
			"font-style:normal; font-weight:bold; text-decoration: none; "+
			"line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_HEAD3+" { font-size:14.0pt; font-family:Arial, Helvetica, sans-serif; color:#0092C3; "+
			"font-style:normal; font-weight:bold; text-decoration: none; "+
			"line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_TEXT+" { "+
			" font-size:12.5pt; background: #EEEEEE; padding-top: 3px; padding-bottom: 3px; padding-left: 10px; padding-right: 10px; border: #000000 1px solid; box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"-moz-box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"-webkit-box-shadow: 3px 3px 18px #FFCCCC inset; "+
				"border-radius: 0px 0px 12px 12px; -moz-border-radius: 0px 0px 12px 12px; -webkit-border-radius: 0px 0px 12px 12px; "+
			"font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; "+
			"line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_HIGHLIGHT+" { font-size:12.5pt; font-family:Arial, Helvetica, sans-serif; "+
			"color:#FF3333; font-style:normal; font-weight:bold; text-decoration: none; "+
			"line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_DIV_PAGEBREAK+" { page-break-after: always; }\r\n"+
			"."+CLASS_DIV_SIMPLE_CONTAINER+" { background: #FFFFFF; padding-top: 3px; padding-bottom: 3px; "+
				"padding-left: 2px; padding-right: 2px; border: #000000 1px solid; }\r\n"+
			"."+CLASS_DIV_FLOATING_CONTAINER+" { position:relative; }\r\n"+
			"."+CLASS_DIV_FLOATING_BACKGROUND+" { width: 100%; position: absolute; top: 0; left: 0; }\r\n"+
			"."+CLASS_DIV_FLOATING_FOREGROUND+" { width: 100%; position: absolute; top: 0; left: 0; z-index: 10; }\r\n"+			
			"."+CLASS_TAB_STD+"{ background: trasparent; padding: 1px; border: #000000 1px solid; font-size:9.5pt; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TAB_TRASP+"{ background: trasparent; padding: 0px; border: transparent; font-size:9.5pt; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_HEAD1+" { font-size:18pt; text-align: center; padding: 4px; font-family:Arial, Helvetica, sans-serif; "+
			"color:#0000CC; font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; "+
			"letter-spacing: normal }\r\n"+
			"."+CLASS_TD_TXT+" { font-size:16pt; padding: 4px; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_MONTH_HEADER+" { font-size:20pt; text-align: center; padding: 4px; font-family:Arial, Helvetica, sans-serif; "+
			"color:#0000CC; font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; "+
			"letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_CELL+" { font-size:9.5pt; min-height:120px; width:14%; text-align:center; vertical-align:top; padding:0px; border: #000000 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_SHIFT_CELL+" { font-size:12pt; padding: 1px; width:100%; word-wrap:break-word; overflow:hidden; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_DAY_CELL+" { font-size:16pt; min-height:20px; width: 100%; overflow:hidden; word-wrap:break-word; text-align:right; vertical-align:top; padding:1px; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_DAY_OTHER_MONTH_CELL+" { font-size:16pt; min-height:20px; width: 100%; overflow:hidden; word-wrap:break-word; text-align:right; vertical-align:top; padding:1px; font-family:Arial, Helvetica, sans-serif; color:#CCCCCC; "+
			"font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TAB_CALENDAR_MONTH+" { page-break-inside: avoid; "+
			"border-spacing:0px; background: trasparent; padding: 1px; border: transparent; font-size:9.5pt; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal"+
			"}\r\n"+
			"."+CLASS_TD_CALENDAR_DAY_INFO_CELL+" { font-size:12pt; width:100%; word-wrap:break-word; text-align:center; vertical-align:bottom; padding:0px; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_CALENDAR_DATA_CELL+" { font-size:12pt; width:100%; word-wrap:break-word; text-align:center; vertical-align:bottom; padding:1px; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration: none; line-height: normal; letter-spacing: normal }\r\n"+
			"."+CLASS_TD_NOTE_PRIORITY_CELL+" { font-size:22pt; padding:1px; width:10%; text-align:center; vertical-align:center; border-bottom:1px solid black; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:bold; text-decoration:none; line-height:normal; letter-spacing:normal }\r\n"+
			"."+CLASS_TD_NOTE_DATA_CELL+" { font-size:18pt; padding:4px; width:10%; border-bottom:1px solid black; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration:none; line-height:normal; letter-spacing:normal }\r\n"+
			"."+CLASS_TD_SHIFT_LIST_DATA_CELL+" { font-size:18pt; padding:4px; width:10%; border:0px solid black; font-family:Arial, Helvetica, sans-serif; color:#000000; "+
			"font-style:normal; font-weight:normal; text-decoration:none; line-height:normal; letter-spacing:normal }\r\n"+
			"."+CLASS_TD_CALENDAR_WEEKDAYS_HEADER+" { font-size:16pt; text-align: center; padding: 1px; "+
			"background: #ECECEC; border: #000000 1px solid; font-family:Arial, Helvetica, sans-serif; "+
			"color:#0000CC; font-style:normal; font-weight:bold; text-decoration: none; line-height: normal; "+
			"letter-spacing: normal }\r\n";
		}
		// With keep_default_css false, an earlier css has its trailing </style> cut off first, so
		// repeated calls pile rules into one style block: a call with "a{}" then one with "b{}"
		// gives the style tag, then a{}b{}, then </style>.
		if(css_string != null){
			if(css == null)
				css = "<style type=\"text/css\">\r\n";
			else if(css.endsWith("</style>"))
				css = css.substring(0, css.length() - "</style>".length());
			css += css_string;
		}
		// Appended on every path, including the default-only one, so css always ends with a closed
		// style tag.
		css += "</style>";
	}
	/**
	 * Each row goes through ConversionTools.parseForHtml with the false flag before it is stored,
	 * and so does row text assembled from the getHtml_ fragments.
	 */
	public void addHtmlRow(final String row_string){
		strings.add(ConversionTools.parseForHtml(row_string, false));
	}

	public static String getHtml_openDiv(final String div_class, final String div_params_string){
		// The params string is appended verbatim after the class attribute, a null one adds
		// nothing, and the tag ends with CRLF.
		return "<div class=\""+div_class+"\" "+((div_params_string==null)? "":div_params_string)+">"+"\r\n";
	}
	/**
	 * A null params string gives border, cellspacing and cellpadding of 0; a non-null one replaces
	 * those defaults instead of adding to them.
	 */
	public static String getHtml_openTable(final String table_class, final String table_params_string){
		if(table_params_string==null) 
			return "<table class=\""+table_class+"\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"+"\r\n";
		else 
			return "<table class=\""+table_class+"\" "+table_params_string+">"+"\r\n";
	}
	/**
	 * The three numeric attributes are always written after the params, e.g. ("tabstd", null, 1,
	 * 0, 2) gives <table class="tabstd"  border="1" cellspacing="0" cellpadding="2"> followed by
	 * CRLF.
	 */
	public static String getHtml_openTable(final String table_class, final String table_params_string, int border, int cellspacing, int cellpadding){
		return "<table class=\""+table_class+"\" "+((table_params_string==null)? "":table_params_string)
		+ " border=\""+border+"\" cellspacing=\""+cellspacing+"\" cellpadding=\""+cellpadding+"\">"+"\r\n";
	}
	public static String getHtml_openTr(final String tr_class){
		// A null class gives a bare tag; unlike the close helpers, no line break follows.
		return  (tr_class==null)? "<tr>" : "<tr class=\""+tr_class+"\">";
	}
	public static String getHtml_openTd(final String td_class){
		return  (td_class==null)? "<td>" : "<td class=\""+td_class+"\">";
	}
	public static String getHtml_openTd(final String td_class, final String td_params_string){
		// Params follow the class attribute; with a null class only the params are written inside
		// the tag.
		return  (td_class==null)? "<td "+((td_params_string==null)? "":td_params_string)+">" : "<td class=\""+td_class+"\" "+((td_params_string==null)? "":td_params_string)+">";
	}
	/**
	 * The builder collects the attributes in colspan, align, valign order.
	 */
	public static String getHtml_openTd(final String td_class, int colspan, final String align, final String valign){
		String table_params_string = "";
		// colspan is written only above 1, so 0 or 1 adds nothing. For example ("tdtxt", 3,
		// ALIGN_CENTER, null) gives <td class="tdtxt" colspan="3" align="center">.
		if(colspan > 1) table_params_string = " colspan=\""+colspan+"\"";
		if(align != null) table_params_string += " align=\""+align+"\"";
		if(valign != null) table_params_string += " valign=\""+valign+"\"";
		return  (td_class==null)? "<td "+table_params_string+">" : "<td class=\""+td_class+"\""+table_params_string+">";
	}
	
	public static String getHtml_closeTable(){
		return "</table>"+"\r\n";
	}
	public static String getHtml_closeTd(){
		return "</td>"+"\r\n";
	}
	public static String getHtml_closeTr(){
		return "</tr>"+"\r\n";
	}
	/**
	 * Closes a cell and its row at once, for a row that holds a single cell.
	 */
	public static String getHtml_closeTdTr(){
		return "</td></tr>"+"\r\n";
	}
	public static String getHtml_closeDiv(){
		return "</div>"+"\r\n";
	}

	/**
	 * A null or empty argument yields &nbsp;, so the break div is never empty.
	 */
	public static String getHtml_setPageBreak(final String page_break_string){
		// The page break text is inserted as given and is not passed through parseForHtml, unlike
		// cell contents.
		return "<div class=\""+CLASS_DIV_PAGEBREAK+"\">"+(TextUtils.isEmpty(page_break_string) ? "&nbsp;" : page_break_string)+"</div>"+"\r\n";
	}
	// da notare che la stringa HTML deve contenere già le formattazioni necessarie (brakes "\r\n")
	public static String getHtml_td(final String td_class, final String td_parameters, final String contents){
		// Only the contents go through parseForHtml; the class and parameters are written into the
		// tag unchanged.
		return getHtml_openTd(td_class, td_parameters)+ConversionTools.parseForHtml(contents, false)+getHtml_closeTd();
	}
	public static String getHtml_td(final String td_class, int colspan, final String align, final String valign, final String contents){
		return getHtml_openTd(td_class, colspan, align, valign)+ConversionTools.parseForHtml(contents, false)+getHtml_closeTd();
	}
	// da notare che la stringa HTML deve contenere già le formattazioni necessarie (brakes "\r\n")
	public static String getHtml_tr_td(final String td_class, final String contents){
		// Wraps one cell in its own row with no row class, so each call yields a complete row with
		// CRLF after both the cell and the row.
		return getHtml_openTr(null)+getHtml_openTd(td_class)+ConversionTools.parseForHtml(contents, false)+getHtml_closeTd()+getHtml_closeTr();
	}
	public static String getHtml_bold(final String contents){
		// Contents are inserted unchanged; a null argument gives <b>null</b> by Java string
		// concatenation.
		return TAG_OPEN_BOLD+contents+TAG_CLOSE_BOLD;
	}
	/**
	 * Returns null without touching storage when no rows were added. The returned path joins
	 * path_str and the file name with "/" as given, not the absolute path that FileTools resolves.
	 */
	public String saveHtml(String path_str, String file_name_str){
		String file_path_name=null;
		int i=0;
		if(strings!=null&&strings.size()!=0){
			if(file_name_str==null) file_name_str="wsa_report.html";
			if(path_str==null) path_str="MxbRoot/WSAgenda/reports";
			try {
				String extstorpath = FileTools.getAbsolutePath(path_str);
				// The directory is created at the path FileTools.getAbsolutePath returns, where the
				// file is opened.
				File root =  new File(extstorpath); 
				root.mkdirs(); 
				File file = new File(extstorpath, file_name_str); 
				if (!file.exists())
					file.createNewFile();
				// FileWriter without an append flag truncates the file, so an existing report with
				// the same name is overwritten.
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				try {
					// The header is built here only when empty, so a custom header set beforehand
					// is kept; addHtmlHeader also builds the default CSS if none was set.
					if(TextUtils.isEmpty(header)) addHtmlHeader(null, null);
					output.append(header+"\r\n");
					for(i=0;i<strings.size();i++)
						output.append(strings.get(i)+"\r\n");
					if(footer==null) addHtmlFooter(null);
					output.append(footer);
				} finally {
					// Closing in finally releases the writer even when an append throws; the
					// IOException is then printed in the catch and the method still returns the
					// path.
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			file_path_name = path_str+"/"+file_name_str;
		}
		return file_path_name;
	}
}
