/*
 * Renders the rows of a DataModel as a paged PDF table using iText, either into a file or into a
 * byte array. Callers set columns, fonts, borders, colours, page size and orientation through the
 * constructors and setters. Every setting is read only when getPDF runs fillStream, so all setters
 * must be called before that. fillStream can first write a selection-criteria page. It then pulls
 * rows from the model in chunks, and each chunk becomes its own table with repeating title and
 * header rows. A page event stamps a centred page counter on each page and fills in the total page
 * count when the document closes.
 */
package nl.quarara.esp.reporting.itext;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;

import nl.quarara.esp.reporting.DataModel;
import nl.quarara.esp.reporting.itext.images.CheckImage;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.TranslationHelper;

/**
 * Holds both the render settings and the row source. getColumnSizes may replace columnSizes with a
 * padded array during rendering, so that field can change as a side effect of getPDF.
 */
public class PDFListing {
    /**
     * Page size codes read by getPageRectangle. A0 to A5 are 0 to 5 and LETTER is 10; any other
     * value passed to setPageSize falls back to A4.
     */
    public static final short A0=0;
    public static final short A1=1;
    public static final short A2=2;
    public static final short A3=3;
    public static final short A4=4;
    public static final short A5=5;
    public static final short LETTER=10;

    /**
     * Alignment codes stored in columnAlignMents and passed unchanged to setHorizontalAlignment.
     * They therefore rely on matching iText's Element.ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT
     * values of 0, 1 and 2.
     */
    public static final short ALIGN_LEFT = 0;    
    public static final short ALIGN_CENTER = 1;    
    public static final short ALIGN_RIGHT = 2;    

	/**
	 * Font family codes for setHeaderFontType. They affect only the column labels and the
	 * timestamp; the data cell font is built from baseFontName instead.
	 */
	public static final int FONT_TYPE_COURIER = Font.COURIER;    
	public static final int FONT_TYPE_HELVETICA = Font.HELVETICA;    
	public static final int FONT_TYPE_SYMBOL = Font.SYMBOL;    
	public static final int FONT_TYPE_TIMES_ROMAN = Font.TIMES_ROMAN;    
	public static final int FONT_TYPE_ZAPFDINGBATS = Font.ZAPFDINGBATS;    

	/**
	 * Style flags for setHeaderFontStyle. The same style also goes into the 8-point timestamp
	 * font.
	 */
	public static final int FONT_STYLE_BOLD=Font.BOLD;
	public static final int FONT_STYLE_BOLDITALIC=Font.BOLDITALIC;
	public static final int FONT_STYLE_ITALIC=Font.ITALIC;
	public static final int FONT_STYLE_NORMAL=Font.NORMAL;
	public static final int STRIKETHRU=Font.STRIKETHRU;
	public static final int FONT_STYLE_UNDEFINED=Font.UNDEFINED;
	public static final int FONT_STYLE_UNDERLINE=Font.UNDERLINE;

	/**
	 * Default point size for both the data cell font and the header font.
	 */
	public static final int FONT_SIZE_DEFAULTSIZE=9;
    
	
	
   /**
    * Page margins in points passed to the Document. fillStream adds 5 to the bottom margin, which
    * also moves the page counter baseline drawn 10 points below document.bottom().
    */
   short margeTop = 10;
   short margeBottom = 10;
   short margeLeft = 10;
   short margeRight = 10;

	/**
	 * Row source that fillStream reads only forward. It makes one nextRow call per printed row,
	 * plus one final call that returns false.
	 */
	private DataModel model;
	private String title;
	private String[] columnHeaderLabels;
	private int[] columnSizes;
	private int[] columnAlignMents;
	/**
	 * Sets the column count of every listing table. Shorter label, size and alignment arrays are
	 * padded with an empty label, width 70 and left alignment.
	 */
	private int numberOfColumns;

	private boolean displayColumnHeaders = true;
	private boolean displayTitle = true;

	/**
	 * With portrait false the default is A4 landscape, because getPageRectangle rotates the
	 * rectangle whenever portrait is false.
	 */
	private short pageSize = A4;
	private boolean portrait = false;

	/**
	 * Name passed to BaseFont.createFont with WINANSI encoding and no embedding, so it must name a
	 * font iText can resolve.
	 */
	private String baseFontName = "Helvetica";	
	private int baseFontSize = FONT_SIZE_DEFAULTSIZE;
	
	private int headerFontType = Font.HELVETICA;
	private int headerFontStyle = Font.NORMAL;
	private int headerFontSize = FONT_SIZE_DEFAULTSIZE;
	private Color headerFontColor = Color.BLACK;
	private Color headerBackgroundColor = new Color(236,234,219);
	private Color tableBorderColor = Color.black;
	private float tableBorderWidth = 1f;


	private Color headerBorderColor = new Color(128,128,128);
	/**
	 * A null per-side colour leaves that side at headerBorderColor. All four sides are set here,
	 * so headerBorderColor shows only on sides whose colour is set to null.
	 */
	private Color headerBorderColorTop = new Color(128,128,128);
	private Color headerBorderColorRight = new Color(225,222,205);
	private Color headerBorderColorBottom = new Color(225,222,205);
	private Color headerBorderColorLeft = new Color(225,222,205);

	/**
	 * When true, the matching side is switched off on header cells through disableBorderSide,
	 * whatever its width or colour.
	 */
	private boolean disableTableHeaderBorderTop = true;
	private boolean disableTableHeaderBorderRight = false;
	private boolean disableTableHeaderBorderLeft = false;
	private boolean disableTableHeaderBorderBottom = false;

	private float headerBorderWidth = 0.5f;
	/**
	 * Float.MIN_VALUE marks a side width as unset. fillStream applies a per-side width only when
	 * it differs from this marker; otherwise the side keeps headerBorderWidth. With the defaults,
	 * header cells are 0.5 points wide on each side except a 2-point bottom line.
	 */
	private float headerBorderWidthTop = Float.MIN_VALUE;
	private float headerBorderWidthRight = Float.MIN_VALUE;
	private float headerBorderWidthBottom = 2f;
	private float headerBorderWidthLeft = Float.MIN_VALUE;


	private Color tableCellBackgroundColor = Color.white;
	/**
	 * Background for rows whose zero-based counter within a chunk is even, which includes the
	 * first data row. Odd rows use tableCellBackgroundColor.
	 */
	private Color tableCellEvenRowBackgroundColor = new Color(250,248,243);
	private Color tableCellBorderColor = new Color(128,128,128);
	private Color tableCellBorderColorTop = new Color(225,222,205);
	private Color tableCellBorderColorRight = new Color(225,222,205);
	private Color tableCellBorderColorBottom = new Color(225,222,205);
	private Color tableCellBorderColorLeft = new Color(225,222,205);

	private boolean disableTableCellBorderTop = true;
	private boolean disableTableCellBorderRight = false;
	private boolean disableTableCellBorderLeft = false;
	private boolean disableTableCellBorderBottom = false;

	private float tableCellBorderWidth = 0.5f;
	/**
	 * Uses the same Float.MIN_VALUE convention as the header widths. The left width is also
	 * reapplied per row, because the row loop zeroes it after the first column.
	 */
	private float tableCellBorderWidthTop = Float.MIN_VALUE;
	private float tableCellBorderWidthRight = Float.MIN_VALUE;
	private float tableCellBorderWidthBottom = 0.5f;
	private float tableCellBorderWidthLeft = 0.5f;
	
	/**
	 * Text for the optional first page. When it is null or empty, no selection page is produced
	 * and the listing starts on page one.
	 */
	private String selectionString;

	/**
	 * Leaves columnSizes and columnAlignMents null, so every column gets relative width 70 and
	 * left alignment unless the setters supply values.
	 */
	public PDFListing(int numberOfColumns, DataModel model, String[] columnHeaderLabels) {
		this.numberOfColumns=numberOfColumns;
		this.model = model;
		this.columnHeaderLabels = columnHeaderLabels;
	}

	/**
	 * Sizes are relative weights for PdfPTable.setWidths, not points. An array shorter than
	 * numberOfColumns is padded by getColumnSizes.
	 */
	public PDFListing(int numberOfColumns, DataModel model, String[] columnHeaderLabels, int[] columnSizes) {
		this.numberOfColumns=numberOfColumns;
		this.model = model;
		this.columnHeaderLabels = columnHeaderLabels;
		this.columnSizes = columnSizes;
	} 
	
	public PDFListing(int numberOfColumns, DataModel model, String[] columnHeaderLabels, int[] columnSizes, int[] columnAlignMents) {
		this.numberOfColumns=numberOfColumns;
		this.model = model;
		this.columnHeaderLabels = columnHeaderLabels;
		this.columnSizes = columnSizes;
		this.columnAlignMents = columnAlignMents;
	} 
	
	/**
	 * Renders into the given file through fillStream. FileOutputStream truncates any existing
	 * content first.
	 */
	public void getPDF(File file) throws Exception {
		FileOutputStream stream = new FileOutputStream(file);
		fillStream(stream);
		stream.flush();
		stream.close();
	}

	/**
	 * Renders into an in-memory buffer. The array is read after fillStream has closed the
	 * document, so it holds the finished output.
	 */
	public byte[] getPDF() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		fillStream(stream);
		return stream.toByteArray();
	}


	/**
	 * Builds the document in one pass. It sets up fonts and the page counter event, optionally
	 * writes the selection page, then loops over row chunks until the model has no more rows.
	 * Finally it closes the document, which triggers onCloseDocument.
	 */
	private void fillStream(OutputStream stream) throws Exception {  
	  	TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
	  	         
		// The bottom margin gets 5 extra points. With default margins document.bottom() is 15, so
		// the counter baseline at bottom() minus 10 sits 5 points above the page edge.
		com.lowagie.text.Document document = new Document(this.getPageRectangle(), margeLeft, margeRight, margeTop, margeBottom + 5);        
		PdfWriter writer = PdfWriter.getInstance(document, stream);
		// open the document
		document.open();

		// This BaseFont serves both the data cells and the footer text drawn by the page event.
		BaseFont baseFont = BaseFont.createFont(baseFontName, BaseFont.WINANSI, false);
        Font headerFont =  new Font(this.headerFontType,headerFontSize,this.headerFontStyle, headerFontColor);	
        // Fixed 8-point variant of the header font, used only for the timestamp line under the
        // title.
        Font smallFont = new Font(this.headerFontType,8,this.headerFontStyle, headerFontColor);
        Font tableCellFont = new Font(baseFont, baseFontSize); 
		// 100 by 15 point placeholder that every page references for the total page count. Its
		// content is written only in onCloseDocument, once the count is known.
		PdfTemplate tpl = writer.getDirectContent().createTemplate(100, 15);
		tpl.setBoundingBox(new Rectangle(0,0, 100, 15));
		// Translated once here and captured by the anonymous event, which runs later inside
		// document.add, newPage and close.
		final String pageText = ESPTranslationContext.getTranslationHelper().translate("page");		
		final String fromText = ESPTranslationContext.getTranslationHelper().translate("from");		
		
		writer.setPageEvent(new PdfPageEventHelper() {
		    // Draws "page N from " centred at textBase. It then places the shared template right
		    // after that text, so the total appears on every page once the template is filled.
		    public void onEndPage(PdfWriter writer, Document document) {
		        try {
		        PdfContentByte cb = writer.getDirectContent();
		        cb.saveState();
		        PdfPTable foot = new PdfPTable(3);
		        foot.setTotalWidth(document.right()-document.left());
		        foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin()+25, cb);
		        String text = pageText + " " +writer.getPageNumber()+" "+fromText+" "; 
		        
		        // Width of the label in points. It is used to centre the label and to put the
		        // template directly after its last character.
		        float textSize = baseFont.getWidthPoint(text, baseFontSize);
		        float textBase = document.bottom() - 10;
		        cb.beginText();
		        cb.setFontAndSize(baseFont, baseFontSize);

		        // put the alignment and coordinates here
		        float adjust = baseFont.getWidthPoint("0", baseFontSize); 

		        // Both the text and the template shift left by the width of one "0". Example on A4
		        // landscape with default margins: the span is 842 - 10 - 10 = 822. For textSize 40
		        // and adjust 5, the text starts at (822 - 40) / 2 - 5 = 386 and the template at
		        // 386 + 40 = 426. The x value is measured from the page edge, not from the left
		        // margin.
		        cb.setTextMatrix((document.right()-document.left() - textSize) / 2 - adjust, textBase);
		        cb.showText(text);

		        cb.endText();
		        // total page count is written into the template when the document closes
		        cb.addTemplate(tpl, ((document.right()-document.left() - textSize) / 2) + textSize - adjust, textBase);
		        cb.restoreState();
		        } catch (Exception e) {
		            throw new ExceptionConverter(e);
		        }
		    }	    
		    // Runs during document.close. By then the writer's page number is already one past the
		    // last page, hence the minus one. The digits use a fixed size of 9 rather than
		    // baseFontSize.
		    public void onCloseDocument(PdfWriter writer, Document document) {
		        tpl.beginText();
		        tpl.setFontAndSize(baseFont, 9);
		        tpl.setTextMatrix(0, 0);
		        tpl.showText("" + (writer.getPageNumber() - 1));
		        tpl.endText();
		    }
		});		
		
		// Without a context locale, the JVM default locale formats the stamp as a long date with a
		// medium time.
		Locale locale = ESPTranslationContext.getLocale();
		DateFormat dateFormatter;
		if (locale==null) {
			dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		} else {
			dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM,locale);
		}		
        // Formatted once, so the title block on every page and on the selection page shows the
        // same moment.
        String timeStamp = dateFormatter.format(new java.sql.Timestamp(System.currentTimeMillis()));
        
		if (selectionString!=null && selectionString.length()>0) {
			
			String selectionCriteriaText = firstToUpper(translationHelper.translate("selection-criteria")); 			
	
			// Seven columns let the criteria row split 1 : 5 : 1 (label, text, empty filler) while
			// the title rows span all seven.
			PdfPTable datatable = new PdfPTable(7); 			
	        datatable.setWidthPercentage(100);				
	        
			if (displayTitle && title!=null) {

				// Padding 0 and no border make the title and timestamp plain lines. The
				// right-aligned timestamp gets 3 points of bottom padding below it.
				datatable.getDefaultCell().setPadding(0);				
		        datatable.getDefaultCell().setColspan(7);
			   	datatable.getDefaultCell().setBorder(Rectangle.NO_BORDER);	
				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		        datatable.addCell(title);	        

				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				datatable.getDefaultCell().setPaddingBottom(3);
		        datatable.addCell(new Phrase(timeStamp,smallFont));
			}

		    // Only the top edge stays on. This gives a 1-point rule above the criteria row, with
		    // 10 points of padding above and below the text.
		    datatable.getDefaultCell().setBorder(Rectangle.BOX);	        
		  	datatable.getDefaultCell().disableBorderSide(Rectangle.LEFT);
	  		datatable.getDefaultCell().disableBorderSide(Rectangle.RIGHT);
  			datatable.getDefaultCell().disableBorderSide(Rectangle.BOTTOM);		  	
	        datatable.getDefaultCell().setBorderWidth(1);
	        datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
	        datatable.getDefaultCell().setPaddingLeft(0);
	        datatable.getDefaultCell().setPaddingTop(10);
	        datatable.getDefaultCell().setPaddingBottom(10);
	        
	        datatable.getDefaultCell().setColspan(1);
	        datatable.addCell(new Phrase(selectionCriteriaText+":",tableCellFont));
	        datatable.getDefaultCell().setColspan(5);
	        datatable.addCell(new Phrase(selectionString,tableCellFont));
	        datatable.getDefaultCell().setColspan(1); 
	        datatable.addCell("");
	        
			// newPage puts the listing on a fresh page after the selection summary.
			document.add(datatable);
			document.newPage();
		}

		// Set once the model runs out of rows. Both loops then end after the current table is
		// added; Integer.MAX_VALUE only bounds the chunk count.
		boolean ready = false;
		// Each pass builds one PdfPTable of at most 4800 data rows and adds it to the document.
		// All chunks share the same layout and header rows.
		for (int z=0; !ready && z < Integer.MAX_VALUE; z++) {   	
	        PdfPTable datatable = new PdfPTable(numberOfColumns); 			
	        datatable.setWidths(getColumnSizes());
	        datatable.setWidthPercentage(100);
			// Header row count for setHeaderRows: 2 for title plus timestamp and 1 for the column
			// labels, so 0 to 3.
			int headers=0;	
			
			int alignment=0;
			// Last alignment pushed into the default cell. The -1 start forces the first
			// comparison to apply, and the value carries over from the labels into the data rows
			// of the same chunk.
			int currentAllignment = -1;
			        
			if (displayTitle && title!=null) {
				// Title and timestamp each span every column, forming two full-width borderless
				// header rows.
				datatable.getDefaultCell().setPadding(0);			
	        	datatable.getDefaultCell().setColspan(numberOfColumns);	        
	        	datatable.getDefaultCell().setBorder(Rectangle.NO_BORDER);	
	        	datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
	        	datatable.addCell(title);
	        	headers++;
				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
				datatable.getDefaultCell().setPaddingBottom(3);
	        	datatable.addCell(new Phrase(timeStamp,smallFont));
	        	headers++;	        	
			} 
			
			// Styles the default cell for column labels: background, padding, border sides, widths
			// and colours. The per-side calls below override the general width and colour for
			// individual sides.
			if (displayColumnHeaders && columnHeaderLabels!=null) {
		        datatable.getDefaultCell().setBackgroundColor(this.headerBackgroundColor);	        
		        datatable.getDefaultCell().setColspan(1);
				datatable.getDefaultCell().setPaddingTop(2);
				datatable.getDefaultCell().setPaddingRight(3);
				datatable.getDefaultCell().setPaddingBottom(5);
				datatable.getDefaultCell().setPaddingLeft(3);
				datatable.getDefaultCell().setBorder(Rectangle.BOX);
		      	if (disableTableHeaderBorderTop) {
		      		datatable.getDefaultCell().disableBorderSide(Rectangle.TOP);		  	
		      	}      	
				if (disableTableHeaderBorderRight) {
		      		datatable.getDefaultCell().disableBorderSide(Rectangle.RIGHT);		  	
		      	}      	
				if (disableTableHeaderBorderBottom) {
		      		datatable.getDefaultCell().disableBorderSide(Rectangle.BOTTOM);		  	
		      	}      	
				if (disableTableHeaderBorderLeft) {
		      		datatable.getDefaultCell().disableBorderSide(Rectangle.LEFT);		  	
		      	}      	

		      	    
				datatable.getDefaultCell().setBorderWidth(this.headerBorderWidth);
				if (headerBorderWidthTop!=Float.MIN_VALUE)
				datatable.getDefaultCell().setBorderWidthTop(headerBorderWidthTop);
				if (headerBorderWidthRight!=Float.MIN_VALUE)
				datatable.getDefaultCell().setBorderWidthRight(headerBorderWidthRight);
				if (headerBorderWidthBottom!=Float.MIN_VALUE)
				datatable.getDefaultCell().setBorderWidthBottom(headerBorderWidthBottom);				
				if (headerBorderWidthLeft!=Float.MIN_VALUE)
				datatable.getDefaultCell().setBorderWidthLeft(headerBorderWidthLeft);					
		
				datatable.getDefaultCell().setBorderColor(headerBorderColor);
				if (headerBorderColorTop!=null)
				datatable.getDefaultCell().setBorderColorTop(headerBorderColorTop);
				if (headerBorderColorRight!=null)
				datatable.getDefaultCell().setBorderColorRight(headerBorderColorRight);
				if (headerBorderColorBottom!=null)
				datatable.getDefaultCell().setBorderColorBottom(headerBorderColorBottom);
				if (headerBorderColorLeft!=null)
				datatable.getDefaultCell().setBorderColorLeft(headerBorderColorLeft);						
		
				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
	  			datatable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
				
				// Missing labels print as empty cells, so the label row always has numberOfColumns
				// cells and stays one row.
				for (int i=0; i< numberOfColumns; i++) {
					String label = (columnHeaderLabels==null?"":(columnHeaderLabels.length <= i?"":columnHeaderLabels[i]));
					
					if (columnAlignMents!=null && columnAlignMents.length > i) {
						alignment = columnAlignMents[i]; 
					} else {
						alignment = ALIGN_LEFT;
					}
					
					if (alignment!=currentAllignment) {
						currentAllignment = alignment;
						datatable.getDefaultCell().setHorizontalAlignment(currentAllignment);
					}				
					datatable.addCell(new Phrase(new Chunk(label,headerFont)));
					// After the first label, the left width drops to 0. Only the first column
					// draws a left edge; each later cell relies on its neighbour's right edge.
					if (i==0) datatable.getDefaultCell().setBorderWidthLeft(0);
				}
				// All labels share one row, so the counter rises by one.
				headers++;				

			}
			
			// The first headers rows repeat at the top of every page this table spans.
			datatable.setHeaderRows(headers);	
			// For every chunk after the first, the header rows are skipped where the chunk starts,
			// so it continues directly under the previous one. They still reappear on later pages.
			datatable.setSkipFirstHeader(z>0);
	
			// Switches the default cell to data styling by resetting background, colspan, padding
			// and borders. The vertical centring from the label block, when that block ran, stays
			// in effect.
			datatable.getDefaultCell().setBackgroundColor(this.tableCellBackgroundColor);	        
	        datatable.getDefaultCell().setColspan(1);
	        datatable.getDefaultCell().setPadding(3);
	       	datatable.getDefaultCell().setBorder(Rectangle.BOX);	        
		  	if (disableTableCellBorderTop) {
		  		datatable.getDefaultCell().disableBorderSide(Rectangle.TOP);		  	
		  	}      	
			if (disableTableCellBorderRight) {
		  		datatable.getDefaultCell().disableBorderSide(Rectangle.RIGHT);		  	
		  	}      	
			if (disableTableCellBorderBottom) {
		  		datatable.getDefaultCell().disableBorderSide(Rectangle.BOTTOM);		  	
		  	}      	
			if (disableTableCellBorderLeft) {
		  		datatable.getDefaultCell().disableBorderSide(Rectangle.LEFT);		  	
		  	}      	
	       
	      	
			datatable.getDefaultCell().setBorderWidth(this.tableCellBorderWidth);
			if (tableCellBorderWidthTop!=Float.MIN_VALUE)
			datatable.getDefaultCell().setBorderWidthTop(tableCellBorderWidthTop);
			if (tableCellBorderWidthRight!=Float.MIN_VALUE)
			datatable.getDefaultCell().setBorderWidthRight(tableCellBorderWidthRight);
			if (tableCellBorderWidthBottom!=Float.MIN_VALUE)
			datatable.getDefaultCell().setBorderWidthBottom(tableCellBorderWidthBottom);				
			if (tableCellBorderWidthLeft!=Float.MIN_VALUE)
			datatable.getDefaultCell().setBorderWidthLeft(tableCellBorderWidthLeft);
			
			datatable.getDefaultCell().setBorderColor(tableCellBorderColor);
			if (tableCellBorderColorTop!=null)
			datatable.getDefaultCell().setBorderColorTop(tableCellBorderColorTop);
			if (tableCellBorderColorRight!=null)
			datatable.getDefaultCell().setBorderColorRight(tableCellBorderColorRight);
			if (tableCellBorderColorBottom!=null)
			datatable.getDefaultCell().setBorderColorBottom(tableCellBorderColorBottom);
			if (tableCellBorderColorLeft!=null)
			datatable.getDefaultCell().setBorderColorLeft(tableCellBorderColorLeft);	
	        
			// r counts rows within this chunk. Because the cap of 4800 is even, the stripe pattern
			// continues across chunks. Example: overall row 0 gets the even-row colour, row 1 gets
			// tableCellBackgroundColor, and overall row 4800 is r = 0 of the next chunk, even
			// again.
			for (int r=0; r < 4800 && !ready; r++) { 
				datatable.getDefaultCell().setBackgroundColor(r % 2 == 1?tableCellBackgroundColor:tableCellEvenRowBackgroundColor);
				// The background is set before nextRow is checked. On an empty model, the first
				// chunk is added holding header rows only.
				if (!model.nextRow()) {
					ready = true;
					break;
				} 

				// Restores the left width zeroed after column 0 of the previous row, so this row's
				// first cell draws its left edge.
				datatable.getDefaultCell().setBorderWidthLeft(tableCellBorderWidthLeft);
				for (int c=0; c < numberOfColumns;c++) {
					Object value = model.getColumnValue(c);
			
					if (columnAlignMents!=null && columnAlignMents.length > c) {
						alignment = columnAlignMents[c]; 
					} else {
						alignment = ALIGN_LEFT;
					}					
					// Data cells use 1 point of top padding and 3 of bottom padding, overriding
					// the uniform 3 set above.
					datatable.getDefaultCell().setPaddingTop(1);
					datatable.getDefaultCell().setPaddingBottom(3);
					
					if (alignment!=currentAllignment) {
						currentAllignment = alignment;
						datatable.getDefaultCell().setHorizontalAlignment(currentAllignment);
					}
					// A Boolean true renders the check image and false renders an empty cell. Any
					// other value prints through String.valueOf, so a null value shows as the text
					// "null".
					if (value instanceof Boolean)  {					
						if (((Boolean)value).booleanValue()) {
							// A PdfPCell added directly does not take the default cell's settings.
							// Background, paddings, and border colours and widths are therefore
							// copied from it by hand.
							PdfPCell cell = new PdfPCell(CheckImage.getImageInstance(),false);
							cell.setBackgroundColor(datatable.getDefaultCell().getBackgroundColor());
						 	cell.setPaddingTop(datatable.getDefaultCell().getPaddingTop());
					        cell.setPaddingBottom(datatable.getDefaultCell().getPaddingBottom());
						 	cell.setPaddingLeft(datatable.getDefaultCell().getPaddingLeft());
					        cell.setPaddingRight(datatable.getDefaultCell().getPaddingRight());
						 	
							cell.setBorderColorBottom(datatable.getDefaultCell().getBorderColorBottom());
							cell.setBorderColorTop(datatable.getDefaultCell().getBorderColorTop());
							cell.setBorderColorLeft(datatable.getDefaultCell().getBorderColorLeft());
							cell.setBorderColorRight(datatable.getDefaultCell().getBorderColorRight());

							cell.setBorderWidthBottom(datatable.getDefaultCell().getBorderWidthBottom());
							cell.setBorderWidthTop(datatable.getDefaultCell().getBorderWidthTop());
							cell.setBorderWidthLeft(datatable.getDefaultCell().getBorderWidthLeft());
							cell.setBorderWidthRight(datatable.getDefaultCell().getBorderWidthRight());
							
							 
						 	// The check image is centred and bottom-aligned whatever the column
						 	// alignment.
						 	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
						 	cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
							datatable.addCell(cell);

						} else {
							datatable.addCell(new Phrase(String.valueOf(""), tableCellFont));	
						} 
					} else {
						datatable.addCell(new Phrase(String.valueOf(value), tableCellFont));
					}
					if (c==0) datatable.getDefaultCell().setBorderWidthLeft(0);
				}   	
			}  
			// Each chunk is added once it is full or the model ends, before the next chunk is
			// built.
			document.add(datatable);
		}
		// Closing fires onCloseDocument, which writes the total page count into the shared
		// template.
		document.close();
	}

	/**
	 * Pads a missing or short columnSizes with 70 per column and stores the result back in the
	 * field, so later calls return the same array. Example: {9, 4} with 3 columns becomes {9, 4,
	 * 70}, and null with 2 columns becomes {70, 70}, giving equal widths. A longer array is
	 * returned unchanged.
	 */
	private int[] getColumnSizes() {
		
		if (columnSizes==null || columnSizes.length < numberOfColumns) {
			int[] sizes = new int[numberOfColumns];
			for (int i=0; i<sizes.length;i++){				
				sizes[i] = (columnSizes!=null && columnSizes.length > i?columnSizes[i]:70); 
			}
			columnSizes=sizes;
		}		
		return columnSizes;
	}

	/**
	 * Maps pageSize to an iText rectangle, using A4 for unknown codes, and rotates it unless
	 * portrait is set. Example: the A4 code with portrait false gives 842 by 595 points.
	 */
	private Rectangle getPageRectangle() {
		Rectangle rectangle;
		
		switch (this.pageSize) {
		case A0: 
			rectangle= PageSize.A0;		
			break;
		case A1: 
			rectangle= PageSize.A1;		
			break;			
		case A2: 
			rectangle= PageSize.A2;		
			break;			
		case A3: 
			rectangle= PageSize.A3;		
			break;			
		case A4: 
			rectangle= PageSize.A4;		
			break;			
		case A5: 
			rectangle= PageSize.A5;		
			break;						
		case LETTER: 
			rectangle= PageSize.LETTER;		
			break;									
		default:
			rectangle= PageSize.A4;
			break;
		}

		return this.portrait ? rectangle : rectangle.rotate();
	}

	
	/**
	 * Writes the same field as setBaseFontName.
	 */
	public void setBaseFontType(String fontName) {
		this.baseFontName = fontName;
	}
	

	/**
	 * Sizes the data cell font and the page counter label. The total count in the template stays
	 * at 9 points.
	 */
	public void setBaseFontSize(int size) {
		this.baseFontSize = size;
	}

	/**
	 * Also applies to the 8-point timestamp font.
	 */
	public void setHeaderFontStyle(int fontStyle) {
		this.headerFontStyle=fontStyle;		
	}


	
	public void setHeaderFontType(int fontType) {
		this.headerFontType=fontType;		
	}


	/**
	 * Applies to the column labels only; the timestamp size is fixed at 8.
	 */
	public void setHeaderFontSize(int headerFontSize) {
		this.headerFontSize=headerFontSize;		
	}

	/**
	 * Writes the same field as setHeaderFontColor.
	 */
	public void setHeaderTextColor(Color color) {
		this.headerFontColor=color;				
	}

	public void setHeaderBackgroundColor(Color headerColor) {
		this.headerBackgroundColor = headerColor;		
	}


	/**
	 * Takes one ALIGN_ constant per column. Columns beyond the array's length stay left-aligned.
	 */
	public void setColumnAlignMents(int[] columnAllignments) {
		this.columnAlignMents = columnAllignments;		
	}

	public void setTitle(String string) {
		this.title=string;
	}

	/**
	 * Labels beyond numberOfColumns are ignored and missing ones print empty. Null suppresses the
	 * label row entirely.
	 */
	public void setColumnHeaderLabels(String[] labels) {
		this.columnHeaderLabels=labels;
	}

	/**
	 * Relative weights. getColumnSizes may later replace this array with a padded copy.
	 */
	public void setColumnSizes(int[] sizes) {
		this.columnSizes=sizes;
	}

	public void setDisplayColumnHeaders(boolean b) {
		this.displayColumnHeaders=b;
	}

	/**
	 * The title block appears only when this is true and a title is set, both on the listing and
	 * on the selection page.
	 */
	public void setDisplayTitle(boolean b) {
		this.displayTitle=b;
	}

	/**
	 * Margins are in points; fillStream adds 5 more to the bottom.
	 */
	public void setMargeBottom(short i) {
		this.margeBottom=i;
	}

	public void setMargeLeft(short i) {
		this.margeLeft=i;
	}

	public void setMargeRight(short i) {
		this.margeRight=i;
	}

	public void setMargeTop(short i) {
		this.margeTop=i;
	}

	public void setModel(DataModel model) {
		this.model=model;
	}

	/**
	 * Takes one of the page size codes; unknown values render A4.
	 */
	public void setPageSize(short size) {
		this.pageSize = size;
	}

	/**
	 * False gives landscape pages.
	 */
	public void setPortrait(boolean b) {
		this.portrait=b;
	}

	/**
	 * A non-empty string adds a first page with the translated selection-criteria label followed
	 * by this text.
	 */
	public void setSelectionString(String string) {
		this.selectionString = string;
	}

	public void setBaseFontName(String string) {
		this.baseFontName = string;
	}

	/**
	 * Switches off the bottom edge of header cells when true. The next three setters work the same
	 * way for the other sides.
	 */
	public void setDisableTableHeaderBorderBottom(boolean disableTableHaderBorderBottom) {
		this.disableTableHeaderBorderBottom = disableTableHaderBorderBottom;
	}

	public void setDisableTableHeaderBorderLeft(boolean disableTableHaderBorderLeft) {
		this.disableTableHeaderBorderLeft = disableTableHaderBorderLeft;
	}

	public void setDisableTableHeaderBorderRight(boolean disableTableHaderBorderRight) {
		this.disableTableHeaderBorderRight = disableTableHaderBorderRight;
	}

	public void setDisableTableHeaderBorderTop(boolean disableTableHaderBorderTop) {
		this.disableTableHeaderBorderTop = disableTableHaderBorderTop;
	}

	/**
	 * Colour for every header side whose per-side colour is null.
	 */
	public void setHeaderBorderColor(Color headerBorderColor) {
		this.headerBorderColor = headerBorderColor;
	}

	public void setHeaderBorderColorBottom(Color headerBorderColorBottom) {
		this.headerBorderColorBottom = headerBorderColorBottom;
	}

	public void setHeaderBorderColorLeft(Color headerBorderColorLeft) {
		this.headerBorderColorLeft = headerBorderColorLeft;
	}

	public void setHeaderBorderColorRight(Color headerBorderColorRight) {
		this.headerBorderColorRight = headerBorderColorRight;
	}

	public void setHeaderBorderColorTop(Color headerBorderColorTop) {
		this.headerBorderColorTop = headerBorderColorTop;
	}

	/**
	 * Width for every header side whose per-side width is Float.MIN_VALUE.
	 */
	public void setHeaderBorderWidth(float headerBorderWidth) {
		this.headerBorderWidth = headerBorderWidth;
	}

	/**
	 * Pass Float.MIN_VALUE to fall back to headerBorderWidth; the other per-side header width
	 * setters follow the same rule.
	 */
	public void setHeaderBorderWidthBottom(float headerBorderWidthBottom) {
		this.headerBorderWidthBottom = headerBorderWidthBottom;
	}

	public void setHeaderBorderWidthLeft(float headerBorderWidthLeft) {
		this.headerBorderWidthLeft = headerBorderWidthLeft;
	}

	public void setHeaderBorderWidthRight(float headerBorderWidthRight) {
		this.headerBorderWidthRight = headerBorderWidthRight;
	}

	public void setHeaderBorderWidthTop(float headerBorderWidthTop) {
		this.headerBorderWidthTop = headerBorderWidthTop;
	}

	/**
	 * Writes the same field as setHeaderTextColor.
	 */
	public void setHeaderFontColor(Color headerFontColor) {
		this.headerFontColor = headerFontColor;
	}

	/**
	 * These are the data-cell versions of the header border setters, with the same null and
	 * Float.MIN_VALUE fallback rules.
	 */
	public void setDisableTableCellBorderBottom(boolean disableTableCellBorderBottom) {
		this.disableTableCellBorderBottom = disableTableCellBorderBottom;
	}

	public void setDisableTableCellBorderLeft(boolean disableTableCellBorderLeft) {
		this.disableTableCellBorderLeft = disableTableCellBorderLeft;
	}

	public void setDisableTableCellBorderRight(boolean disableTableCellBorderRight) {
		this.disableTableCellBorderRight = disableTableCellBorderRight;
	}

	public void setDisableTableCellBorderTop(boolean disableTableCellBorderTop) {
		this.disableTableCellBorderTop = disableTableCellBorderTop;
	}

	public void setTableCellBorderColor(Color tableCellBorderColor) {
		this.tableCellBorderColor = tableCellBorderColor;
	}

	public void setTableCellBorderColorBottom(Color tableCellBorderColorBottom) {
		this.tableCellBorderColorBottom = tableCellBorderColorBottom;
	}

	public void setTableCellBorderColorLeft(Color tableCellBorderColorLeft) {
		this.tableCellBorderColorLeft = tableCellBorderColorLeft;
	}

	public void setTableCellBorderColorRight(Color tableCellBorderColorRight) {
		this.tableCellBorderColorRight = tableCellBorderColorRight;
	}

	public void setTableCellBorderColorTop(Color tableCellBorderColorTop) {
		this.tableCellBorderColorTop = tableCellBorderColorTop;
	}

	public void setTableCellBorderWidth(float tableCellBorderWidth) {
		this.tableCellBorderWidth = tableCellBorderWidth;
	}

	public void setTableCellBorderWidthBottom(float tableCellWidthBottom) {
		this.tableCellBorderWidthBottom = tableCellWidthBottom;
	}

	/**
	 * Reapplied at the start of every data row, so it sets only the first column's left edge.
	 */
	public void setTableCellBorderWidthLeft(float tableCellWidthLeft) {
		this.tableCellBorderWidthLeft = tableCellWidthLeft;
	}

	public void setTableCellBorderWidthRight(float tableCellWidthRight) {
		this.tableCellBorderWidthRight = tableCellWidthRight;
	}

	public void setTableCellBorderWidthTop(float tableCellWidthTop) {
		this.tableCellBorderWidthTop = tableCellWidthTop;
	}

	/**
	 * Used for odd-numbered rows within a chunk, counting from zero.
	 */
	public void setTableCellBackgroundColor(Color tableCellBackgroundColor) {
		this.tableCellBackgroundColor = tableCellBackgroundColor;
	}

	/**
	 * Used for even-numbered rows, which include the first data row.
	 */
	public void setTableCellEvenRowBackgroundColor(Color tableCellEvenRowBackgroundColor) {
		this.tableCellEvenRowBackgroundColor = tableCellEvenRowBackgroundColor;
	}


	/**
	 * Upper-cases only the first character, so "selection criteria" becomes "Selection criteria".
	 * Null or empty text comes back unchanged.
	 */
	private String firstToUpper(String text) {
		if (text != null && text.length()>0) {
			return Character.toUpperCase(text.charAt(0)) + text.substring(1);
		} else {
			return text;
		}
	}



	/**
	 * Demo that renders 80 rows of one fixed sample record in 12 columns to a file, then exits.
	 */
	public static void main(String[] args) throws Exception{
		
		String[] header = {  "Clock #",
							 "Trans Type", 
							 "Cusip", 
							 "Long Name", 
							 "Quantity",
							 "Fraction Price",
							 "Settle Date",
							 "Portfolio",
							 "ADP Number",
							 "Account ID",
							 "Reg Rep ID",
							 "Amt To Go "}; 
	
		String[] bogusData = {"M0065920", "SL", "FR86000P", "PCGOLD", "119000", "96 06", "2001-08-13", "4350", "6011648299", "FLFLMTGP", "153", "119000.00"};
	
		// Twelve relative widths, one per header label; their length sets numberOfColumns.
		int[] headerwidths = {9,4,8,10,8,11,9,7,9,10,4,10};

		// nextRow post-increments row, so values 0 to 79 return true and the 81st call sees 80 and
		// returns false. Column 0 shows the already incremented counter, 1 to 80.
		DataModel model = new DataModel() {
			int row = 0;
			public boolean nextRow() {
				return row++ < 80;
			}
			public Object getColumnValue(int i) {
				return i == 0 ? String.valueOf(row) : bogusData[i];
			}
		}; 
	

		PDFListing pdfListing = new PDFListing(headerwidths.length,model,header,headerwidths);
		pdfListing.setTitle("Hello World");
		pdfListing.setDisplayColumnHeaders(true);
		pdfListing.setPortrait(true);
		pdfListing.setDisplayTitle(true);
		pdfListing.setHeaderBorderColor(Color.BLUE);
		pdfListing.setHeaderBackgroundColor(Color.RED);
		pdfListing.setHeaderTextColor(Color.YELLOW);
		pdfListing.setHeaderFontStyle(PDFListing.FONT_STYLE_BOLDITALIC);
		pdfListing.setHeaderBorderWidth(2f);
		pdfListing.setTableCellBackgroundColor(Color.ORANGE);
		pdfListing.setTableCellEvenRowBackgroundColor(Color.YELLOW);
		// The output path comes from the esp.pdflisting.file system property, defaulting to
		// OrderForm.pdf in the temp directory.
		pdfListing.getPDF(new File(System.getProperty("esp.pdflisting.file", new File(System.getProperty("java.io.tmpdir"), "OrderForm.pdf").getPath())));
		System.exit(0);
	}

}
