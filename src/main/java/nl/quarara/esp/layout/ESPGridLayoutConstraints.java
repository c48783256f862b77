/*
 * Holds one component's grid position, spans, weights, fill and anchor for a GridBagLayout, and
 * converts them between three forms: constructor arguments, a string attribute map, and a
 * java.awt.GridBagConstraints. Fill and anchor are kept as decimal strings of the
 * GridBagConstraints integer constants, which is how they travel through the attribute map.
 * storeAttributes writes every key that the map-based constructor reads back; insets and padding
 * are never written. getGridBagConstraints parses the two strings back into ints when the layout
 * needs them.
 */
package nl.quarara.esp.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.Serializable;
import java.util.HashMap;

import nl.quarara.esp.uiobjects.UIObjectDatacontainer;

public class ESPGridLayoutConstraints implements LayoutConstraints, Serializable {
	private static final long serialVersionUID = 1456082222910620733L;
	/**
	 * Attribute-map keys; storeAttributes writes each of them and the map-based constructor reads
	 * each one back.
	 */
	public static final String GRID_COLUMN = "grid-column";
    public static final String GRID_ROW = "grid-row";
    public static final String GRID_ROW_SPAN = "grid-row-span";
    public static final String GRID_COLUMN_SPAN = "grid-column-span";
    public static final String GRID_FILL = "grid-fill";
    public static final String GRID_ROW_WEIGHT = "grid-row-weight";
    public static final String GRID_COLUMN_WEIGHT = "grid-column-weight";
    public static final String GRID_ANCHOR = "grid-anchor";
    
    /**
     * Fill values are the GridBagConstraints int constants turned into decimal strings, so they
     * can sit in the string attribute map and be parsed back by getGridBagConstraints.
     */
    public static final String GRID_FILL_HORIZONTAL = Integer.toString( GridBagConstraints.HORIZONTAL );
    public static final String GRID_FILL_VERTICAL = Integer.toString( GridBagConstraints.VERTICAL );
    public static final String GRID_FILL_BOTH = Integer.toString( GridBagConstraints.BOTH );
    public static final String GRID_FILL_NONE = Integer.toString( GridBagConstraints.NONE );
    
    /**
     * Anchor values follow the same int-as-string scheme as the fill values.
     */
    public static final String GRID_ANCHOR_NORTH = Integer.toString( GridBagConstraints.NORTH );
    public static final String GRID_ANCHOR_NORTHEAST = Integer.toString( GridBagConstraints.NORTHEAST );
    public static final String GRID_ANCHOR_NORTHWEST = Integer.toString( GridBagConstraints.NORTHWEST );
    public static final String GRID_ANCHOR_WEST = Integer.toString( GridBagConstraints.WEST );
    public static final String GRID_ANCHOR_SOUTH = Integer.toString( GridBagConstraints.SOUTH );
    public static final String GRID_ANCHOR_SOUTHEAST = Integer.toString( GridBagConstraints.SOUTHEAST );
    public static final String GRID_ANCHOR_SOUTHWEST = Integer.toString( GridBagConstraints.SOUTHWEST );
    public static final String GRID_ANCHOR_EAST = Integer.toString( GridBagConstraints.EAST );
    public static final String GRID_ANCHOR_CENTER = Integer.toString( GridBagConstraints.CENTER );
    
    /**
     * These defaults only survive through the two-int constructor; every other constructor
     * overwrites all of them except insets and the two pads.
     */
    private int row = 0;
    private int column = 0;
    private int rowSpan = 1;
    private int columnSpan = 1;
    private String fill = GRID_FILL_NONE;
    private double rowWeight = 1.0d;
    private double columnWeight = 1.0d;
    private String anchor = GRID_ANCHOR_NORTHWEST;
    /**
     * One pixel of space on each side and zero padding; no constructor or setter changes these,
     * and storeAttributes does not write them.
     */
    private Insets insets = new Insets( 1, 1, 1, 1 );
    private int padColumn = 0;
    private int padRow = 0;

    /**
     * Keeps every other field default: spans of 1, weights of 1.0, no fill and a northwest anchor.
     */
    public ESPGridLayoutConstraints( int row, int column ) {
        this.row = row;
        this.column = column;
    }
    
    /**
     * Anchors west, unlike the northwest used by the two-int and map-based constructors; both
     * weights are 1.0.
     */
    public ESPGridLayoutConstraints( int row, int column, int rowSpan, int columnSpan, String fill ) {
        initialize( row, column, rowSpan, columnSpan, fill, 1.0d, 1.0d, GRID_ANCHOR_WEST );
    }
    
    public ESPGridLayoutConstraints( int row, int column, int rowSpan, int columnSpan, String fill, String anchor ) {
        initialize( row, column, rowSpan, columnSpan, fill, 1.0d, 1.0d, anchor );
    }
    
    public ESPGridLayoutConstraints( int row, int column, int rowSpan, int columnSpan, String fill, double rowWeight, double columnWeight, String anchor ) {
        initialize( row, column, rowSpan, columnSpan, fill, rowWeight, columnWeight, anchor );
    }
    
    /**
     * Spans below 1 are raised to 1, so a span of 0 or -2 becomes 1; row, column, weights and the
     * two strings are stored as given.
     */
    private void initialize( int row, int column, int rowSpan, int columnSpan, String fill, double rowWeight, double colWeight, String anchor ) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        if ( this.rowSpan < 1 ) {
            this.rowSpan = 1;
        }
        this.columnSpan = columnSpan;
        if ( this.columnSpan < 1 ) {
            this.columnSpan = 1;
        }
        this.fill = fill;
        this.rowWeight = rowWeight;
        this.columnWeight = colWeight;
        this.anchor = anchor;
    }
    
    /**
     * The attribute map must mark the object as GridBag constrained; otherwise an Exception is
     * thrown naming the object's tag and name.
     */
    public ESPGridLayoutConstraints( UIObjectDatacontainer object ) throws Exception {
        HashMap attributes = object.getAttributes();
        String type = ( String ) attributes.get( LayoutConstraints.CONSTRAINT_TYPE );
        if ( !type.equals( LayoutConstraints.CONSTRAINT_GRIDBAG ) ) {
            throw new Exception( "No GridBagConstraints defined for Object " + object.getTag() + " " + object.getName() );
        }
        // Missing or unparsable numbers fall back to defaults, so a row of "x" gives 0 and an
        // absent column span gives 1. A span of "0" stays 0, because initialize and its raising to
        // 1 are not used here.
        row = getIntValue((String) attributes.get( ESPGridLayoutConstraints.GRID_ROW ), 0);
        column = getIntValue((String) attributes.get( ESPGridLayoutConstraints.GRID_COLUMN ), 0);
        rowSpan = getIntValue((String) attributes.get( ESPGridLayoutConstraints.GRID_ROW_SPAN ), 1) ;
        columnSpan = getIntValue((String) attributes.get( ESPGridLayoutConstraints.GRID_COLUMN_SPAN ), 1);
        rowWeight = getDoubleValue((String) attributes.get( ESPGridLayoutConstraints.GRID_ROW_WEIGHT ), 1.0d);
        columnWeight = getDoubleValue((String) attributes.get( ESPGridLayoutConstraints.GRID_COLUMN_WEIGHT ), 1.0d);
        // A missing fill means horizontal here, not the NONE that the field declares.
        fill = (String) attributes.get( ESPGridLayoutConstraints.GRID_FILL );
        if ( fill == null ) {
            fill = ESPGridLayoutConstraints.GRID_FILL_HORIZONTAL;
        }
        anchor = (String) attributes.get( ESPGridLayoutConstraints.GRID_ANCHOR );
        if ( anchor == null ) {
            anchor = ESPGridLayoutConstraints.GRID_ANCHOR_NORTHWEST;
        }
    }
    
    
    /* (non-Javadoc)
     * @see nl.quarara.esp.layout.LayoutConstraints#storeAttributes(java.util.HashMap)
     */
    public void storeAttributes( HashMap attributes ) {
        // The GridBag type marker goes in first; the map-based constructor checks it before
        // reading anything else. Numbers are written as strings, so a column weight of 1.0 becomes
        // "1.0".
        attributes.put( LayoutConstraints.CONSTRAINT_TYPE, LayoutConstraints.CONSTRAINT_GRIDBAG );
        attributes.put( ESPGridLayoutConstraints.GRID_COLUMN, String.valueOf( column ) );
        attributes.put( ESPGridLayoutConstraints.GRID_COLUMN_SPAN, String.valueOf( columnSpan ) );
        attributes.put( ESPGridLayoutConstraints.GRID_ROW, String.valueOf( row ) );
        attributes.put( ESPGridLayoutConstraints.GRID_ROW_SPAN, String.valueOf( rowSpan ) );
        attributes.put( ESPGridLayoutConstraints.GRID_COLUMN_WEIGHT, String.valueOf( columnWeight ) );
        attributes.put( ESPGridLayoutConstraints.GRID_ROW_WEIGHT, String.valueOf( rowWeight ) );
        attributes.put( ESPGridLayoutConstraints.GRID_FILL, fill );
        attributes.put( ESPGridLayoutConstraints.GRID_ANCHOR, anchor );
    }
    
    /**
     * @return Returns the column.
     */
    public int getColumn() {
        return column;
    }
    
    /**
     * @return Returns the colspan.
     */
    public int getColumnSpan() {
        return columnSpan;
    }
    /**
     * @return Returns one of the _FILL constants.
     */
    public String getFill() {
        return fill;
    }
    /**
     * @return Returns the row.
     */
    public int getRow() {
        return row;
    }
    /**
     * @return Returns the rowspan.
     */
    public int getRowSpan() {
        return rowSpan;
    }
    /**
     * @param column The column to set.
     */
    public void setColumn( int column ) {
        this.column = column;
    }
    /**
     * @param columnSpan The colspan to set.
     */
    public void setColumnSpan( int columnSpan ) {
        // Stored as given; unlike initialize, this does not raise values below 1.
        this.columnSpan = columnSpan;
    }
    /**
     * @param fill The fill to set.
     */
    public void setFill( String fill ) {
        this.fill = fill;
    }
    /**
     * @param row The row to set.
     */
    public void setRow( int row ) {
        this.row = row;
    }
    /**
     * @param rowSpan The rowspan to set.
     */
    public void setRowSpan( int rowSpan ) {
        this.rowSpan = rowSpan;
    }
    
    public GridBagConstraints getGridBagConstraints() {
        // Fill and anchor must hold decimal integer strings, such as the _FILL and _ANCHOR
        // constants, because both are parsed here.
        int filler =  new Integer(fill).intValue();
        // Column becomes gridx and row becomes gridy, and spans and weights follow the same
        // x-then-y order. For example, row 2, column 1 and column span 3 give gridx 1, gridy 2 and
        // gridwidth 3.
        GridBagConstraints gc = new GridBagConstraints(
                column, row, columnSpan, rowSpan, columnWeight, rowWeight, new Integer(anchor).intValue(), filler, insets, padColumn, padRow);
        
        return gc;
    }

    /**
     * @return Returns the anchor.
     */
    public String getAnchor() {
        return anchor;
    }

    /**
     * @return Returns the columnWeight.
     */
    public double getColumnWeight() {
        return columnWeight;
    }

    /**
     * @return Returns the rowWeight.
     */
    public double getRowWeight() {
        return rowWeight;
    }

    /**
     * @param anchor The anchor to set.
     */
    public void setAnchor( String anchor ) {
        this.anchor = anchor;
    }

    /**
     * @param columnWeight The columnWeight to set.
     */
    public void setColumnWeight( double columnWeight ) {
        this.columnWeight = columnWeight;
    }

    /**
     * @param rowWeight The rowWeight to set.
     */
    public void setRowWeight( double rowWeight ) {
        this.rowWeight = rowWeight;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException both on null and on text such as "12a", so
     * both cases land in the catch and return the default.
     */
    private int getIntValue( String s, int defaultValue ) {
        try {
            return Integer.parseInt( s );
        } catch ( Exception e ) {
            // missing or not a number: use the default
        }
        return defaultValue;
    }
    
    /**
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on bad
     * text; catching Exception covers both.
     */
    private double getDoubleValue( String s, double defaultValue ) {
        try {
            return Double.parseDouble( s );
        } catch ( Exception e ) {
            // missing or not a number: use the default
        }
        return defaultValue;
    }
}
