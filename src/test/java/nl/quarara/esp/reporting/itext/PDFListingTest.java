package nl.quarara.esp.reporting.itext;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import nl.quarara.esp.reporting.DataModel;

public class PDFListingTest {

	@Test
	public void listingOfSeveralPagesWithBooleanColumn() throws Exception {
		DataModel model = new DataModel() {
			int row = 0;

			public boolean nextRow() {
				// 150 rows. row is incremented here, before the columns are read, so the values
				// run from row 1 to row 150.
				return row++ < 150;
			}

			public Object getColumnValue(int c) {
				// Column 1 alternates true and false, and column 2 is row × 7: row 3 gives "21".
				return c == 0 ? "row " + row : c == 1 ? Boolean.valueOf(row % 2 == 0) : String.valueOf(row * 7);
			}
		};
		// as AbstractTable.getPDF builds it: labels, widths and column types (0 text, 1 boolean, 2 number)
		PDFListing listing = new PDFListing(3, model, new String[] { "name", "active", "amount" }, new int[] { 70, 20, 40 }, new int[] { 0, 1, 2 });
		listing.setTitle("Listing");
		listing.setSelectionString("active = true");
		PdfReader reader = new PdfReader(listing.getPDF());
		// the selection page plus at least two pages of rows
		assertTrue(reader.getNumberOfPages() > 2);
	}
}
