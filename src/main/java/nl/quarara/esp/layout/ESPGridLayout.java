package nl.quarara.esp.layout;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * ESPGridLayout is a Layout that behaves like a GridBagLayout: it places components in a grid of cells. Each component
 * can take up one or more cells. Components are displayed in the rectangle of cells specified by the UIObjectDatacontainer's
 * ESPGridLayoutConstraints attribute. <br><br>
 *
 * Rows and columns are numbered beginning with zero. In the ESPGridLayoutConstraints, the upper left corner of this rectangle
 * has grid coordinates column = 0 and row = 0. In general, the upper left corner is given by the constraints column and row
 * values. All components need not have the same size. Each component is associated with an instance of ESPGridLayoutConstraints.
 * Using the ESPGridLayoutConstraints, a component can specify:
 * <ul>
 * <li>how many cells it occupies</li>
 * <li>where in its display area it is placed</li>
 * <li>whether it resizes</li>
 * <li>how much of the extra space it occupies</li>
 * <li>whether it fills its display area if it does not completely occupy it</li>
 * <li>how much space must be around the component's display area</li>
 * <li>how much space must be around the component itself.</li>
 * </ul>
 *
 * The ESPGridLayout adds width and height attributes.
 */
public class ESPGridLayout extends UIObject {
    private static final long serialVersionUID = 3125942773169958536L;
    //constants
    protected static final String tag = "grid-layout";

    private short[] columnWidths;
    private short[] rowHeights;

    /**
     * @return Returns the columnWidths.
     */
    public short[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * @param columnWidths The columnWidths to set.
     */
    public void setColumnWidths(short[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    /**
     * @return Returns the rowHeights.
     */
    public short[] getRowHeights() {
        return rowHeights;
    }

    public String getHeight() {
        return getAttribute("height");
    }

    public void setHeight(int height) {
        setAttribute("height", String.valueOf(height));
    }

    public void setHeight(String height) {
        setAttribute("height", height);
    }

    public String getWidth() {
        return getAttribute("width");
    }

    public void setWidth(int width) {
        setAttribute("width", String.valueOf(width));
    }

    public void setWidth(String width) {
        setAttribute("width", width);
    }

    /**
     * @param rowHeights The rowHeights to set.
     */
    public void setRowHeights(short[] rowHeights) {
        this.rowHeights = rowHeights;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Adds a new UIObject to this ESPGridLayout using 1 cell for the UIOBject.
     *
     * @param object the UIObject to add to this ESPGridLayout
     * @param row    the row of this cell, beginning with 0
     * @param column the column of this cell, beginning with 0
     */
    public void add( UIObject object, int row, int column ) {
        ESPGridLayoutConstraints c = new ESPGridLayoutConstraints( row, column );
        object.setLayoutConstraints( c );
        addUIObject( object );
    }

    /**
     * adds a new UIObject to this ESPGridLayout using multiple cells and behaviour to fill cells
     *
     * @param object the UIObject to add
     * @param row    the row on which to add this UIObject
     * @param column the column on which to add this UIObject
     * @param rowSpan the number of rows this UIObject must fill
     * @param columnSpan the number of columns this UIObject must fill
     * @param fill one of the GRID_FILL_X constants in ESPGridLayoutConstraints
     */
    public void add( UIObject object, int row, int column, int rowSpan, int columnSpan, String fill ) {
        ESPGridLayoutConstraints c = new ESPGridLayoutConstraints( row, column, rowSpan, columnSpan, fill );
        object.setLayoutConstraints( c );
        super.addUIObject( object );
    }

    public void add( UIObject object, int row, int column, int rowSpan, int columnSpan, String fill, String anchor ) {
        ESPGridLayoutConstraints c = new ESPGridLayoutConstraints( row, column, rowSpan, columnSpan, fill, anchor );
        object.setLayoutConstraints( c );
        super.addUIObject( object );
    }

    public void add( UIObject object, int row, int column, int rowSpan, int columnSpan, String fill, double rowWeight, double columnWeight, String anchor ) {
        ESPGridLayoutConstraints c = new ESPGridLayoutConstraints( row, column, rowSpan, columnSpan, fill, rowWeight, columnWeight, anchor );
        object.setLayoutConstraints( c );
        super.addUIObject( object );
    }

    public void add( UIObject object, ESPGridLayoutConstraints gridConstraints ) {
        object.setLayoutConstraints( gridConstraints );
        super.addUIObject( object );
    }

    /* (non-Javadoc)
     * @see nl.quarara.esp.uiobjects.UIObject#addUIObject(nl.quarara.esp.uiobjects.UIObject)
     */
    public void addUIObject( UIObject object ) {
        super.addUIObject( object );
    }
}
