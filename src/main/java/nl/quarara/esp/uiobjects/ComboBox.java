/*
 * Presents a selection field whose choices are Option children kept in the component's UI object
 * list, with the chosen value held in _selectedValue. Options come from field metadata, parallel
 * label/value arrays or ready-made Option objects, and go through addOption, which selects an
 * option when it is flagged selected or when nothing is selected yet. Every change of selection
 * funnels into setSelectedOptionValue. That method copies the value into the inherited value and
 * into each option's "selected" attribute, then fires "onChange". A value matching no option gets
 * a temporary option labelled with the value and an invalid tag, both dropped when a different
 * value is chosen. updateField applies a submitted request value, matched first by option value
 * and then by label.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.vegas.input.InputOption;
import nl.quarara.vegas.meta.FieldMeta;

public class ComboBox extends InputComponent
{

    private static final long serialVersionUID = 8197160462995416189L;

    /**
     * Temporary option added by setSelectedOptionValue for a value that no real option has; it
     * stays non-null only while that value is the requested one.
     */
    private Option invalidOption;

    /**
     * The first field is the single source for getValue and getSelectedOptionValue; the second is
     * only stored and returned, and only the four-argument constructor uses its value to pick the
     * initial selection.
     */
    private String _selectedValue = null, defaultOptionValue;

    public static final String tag = "selection-field";

    public static final String TYPE_TEXT = "text";

    public static final String ATTRIBUTE_WIDTH = "width";

    public static final String ATTRIBUTE_SIZE = "size";

    public ComboBox( FieldMeta meta )
    {
        // Uses the metadata's default value to choose which option starts selected.
        this( meta, meta.getDefaultValue() );
    }

    public ComboBox( FieldMeta meta, String defaultValue )
    {
        super( meta.getTextKey(), meta.getType(), meta.getName() );
        super.setCommonMetaProperties( meta );
        InputOption[] io = meta.getInputOptions();
        for ( int i = 0; i < io.length; i++ )
        {
            boolean selected;
            selected = defaultValue != null && defaultValue.equals( io[i].getValue() ); // should we do a trim() on both sides?
            String v = io[i].getValue();
            String tk = io[i].getTextKey();
            // An empty or null text key falls back to the value for the label, and an empty value
            // falls back to the text key, so an input option with text key "" and value "NL"
            // becomes label "NL", value "NL".
            addOption( tk != null && tk.length() != 0 ? tk : v, v != null && v.length() != 0 ? v : tk, selected );
        }
    }

    public ComboBox()
    {
        setWidth( "200" );
    }

    public ComboBox( Option[] options )
    {
        setWidth( "200" );
        for ( int i = 0; i < options.length; i++ )
            addOption( options[i] );
    }

    /**
     * Creates a ComboBox with an initial label
     * @param label
     */
    public ComboBox( String label )
    {
        super( label );
        setWidth( "200" );
    }

    /**
     * Creates a ComboBox with an initial label and the given options
     * @param label
     */
    public ComboBox( String label, Option[] options )
    {
        super( label );
        setWidth( "200" );
        for ( int i = 0; i < options.length; i++ )
            addOption( options[i] );
    }

    /**
     * @param optionLabels
     * @param optionValues
     * @param defaultOptionValue: will be used as default value.
     * Set defaultOptionValue==null to have no default.
     */
    public ComboBox( String label, String[] optionLabels, String[] optionValues, String defaultOptionValue )
    {
        super( label );
        setWidth( "200" );

        this.defaultOptionValue = defaultOptionValue;

        // Empty or missing values are rejected before any option is added, so a box built this way
        // never starts without choices.
        if ( optionValues == null )
            throw new RuntimeException( "No option values provided (optionValues == null)!" );
        else
        if ( optionValues.length == 0 )
            throw new RuntimeException( "No option values provided (optionValues.length==0)!" );

        // The default must equal one of the values exactly, otherwise construction fails before
        // any option exists.
        if ( defaultOptionValue != null )
        {
            boolean ok = false;
            for ( int i = 0; !ok && optionValues.length > i; i++ )
                ok = defaultOptionValue.equals( optionValues[i] );
            if ( !ok )
                throw new RuntimeException( "Default value is not part "
                        + "of provided option values!" );
        }

        for ( int i = 0; i < optionValues.length; i++ )
        {
            boolean selected = defaultOptionValue != null && defaultOptionValue.equals( optionValues[i] ); // should we do a trim() on both sides?
            String v = optionValues[i];
            // The label falls back to the value when the labels array is null, too short or holds
            // null there, so labels {"A"} with values {"a","b"} give options A/a and b/b.
            String tk = optionLabels != null && optionLabels.length > i && optionLabels[i] != null ? optionLabels[i]
                    : v;
            addOption( tk != null && tk.length() != 0 ? tk : v, v != null && v.length() != 0 ? v : tk, selected );
        }

    }

    /**
     * Returns the value, set by setDefaultOptionValue
     */
    public String getDefaultOptionValue()
    {
        return defaultOptionValue;
    }

    public void setDefaultOptionValue( String defaultOptionValue )
    {
        this.defaultOptionValue = defaultOptionValue;
    }

    public void setWidth( String width )
    {
        // The width is stored as a string attribute; the plain and label-only constructors set it
        // to "200".
        setAttribute( ATTRIBUTE_WIDTH, width );
    }

    public void setSize( String size )
    {
        setAttribute( ATTRIBUTE_SIZE, size );
    }

    public ComboBox addOption( Option option )
    {
        return addOption( option, false );
    }

    public ComboBox addOption( Option option, boolean selected )
    {
        addUIObject( option );
        // The first option added to an empty box becomes selected, and a later option replaces it
        // only when flagged selected.
        if ( (_selectedValue == null) | selected )
        {
            setValueAsString( option.getValue() );
        }
        return this;
    }

    public void removeOption( Option option )
    {
        removeUIObject( option, false );
    }

    public void clearOptions()
    {
        removeUIObjects( Option.class, false );
    }

    public Option addOption( String label, String value )
    {
        Option option = new Option( label, value );
        addOption( option, false );
        return option;
    }

    public Option addOption( String label, String value, boolean selected )
    {
        Option option = new Option( label, value );
        addOption( option, selected );
        return option;
    }

    public ComboBox addFieldValidator( FieldValidator validator )
    {
        addUIObject( validator );
        return this;
    }

    public String getTag()
    {
        return tag;
    }

    public void updateField( Map parameterMap ) throws Exception
    {
        // Parameters are String arrays keyed by this component's id; only the first submitted
        // value is used.
        String[] values = (String[])parameterMap.get( getId() );
        if ( values != null )
            if ( values.length > 0 )
            {
                // An unchanged value is skipped so no onChange is fired.
                if ( !equal( _selectedValue, values[0] ) )
                {
                    Option option = getOptionByValue( values[0] );
                    if ( option == null )
                        option = getOptionByLabel( values[0] );
                    // When neither the value nor the label matches, option is null and
                    // setSelectedOption throws IllegalArgumentException.
                    setSelectedOption( option );
                }
            }
    }

    /**
     * Returns the value of the current selected option.
     * 
     * @return
     */
    public String getSelectedOptionValue()
    {
        return _selectedValue;
    }

    public void setSelectedOption( Option option )
    {
        // Membership is checked by object identity, so an Option equal in value but not held by
        // this box is rejected.
        if ( !canBeSelected( option ) )
        {
            throw new IllegalArgumentException( "Development error: Option does not belong to this ComboBox!" );
        }
        setSelectedOptionValue( option.getValue() );
    }

    public Option getSelectedOption()
    {
        // Returns the first option carrying the selected value, or null when none does.
        return getOptionByValue( getSelectedOptionValue() );
    }

    public ArrayList getOptions()
    {
        return getUIObjects( Option.class, false );
    }

    public void setSelectedOptionValue( String newOptionValue )
    {
        // Setting the current value again is a no-op, so listeners hear only real changes.
        if ( !equal( newOptionValue, _selectedValue ) )
        {
            Option option = getOptionByValue( newOptionValue );
            if ( (option == null) || !canBeSelected( option ) )
            {
                invalidOption = new Option( newOptionValue, newOptionValue );
                addOption( invalidOption );
                setInvalidTag();
            }
            // The selected value only changes when a real, owned option matches.
            if ( (option != null) && canBeSelected( option ) )
                _selectedValue = newOptionValue;
            // Marks exactly the option whose value equals the selection as selected="true" and all
            // others "false".
            checkOption( _selectedValue );
            super.setValueAsString( _selectedValue );
            // A leftover invalid option is removed as soon as a different value is requested,
            // which also clears the invalid tag.
            if ( (invalidOption != null) && !invalidOption.getValue().equals( newOptionValue ) )
            {
                removeOption( invalidOption );
                invalidOption = null;
                removeInvalidTag();
            }
            try
            {
                // Listener failures are rethrown unchecked because this method declares no checked
                // exceptions.
                notifyListeners( "onChange" );
            }
            catch ( Exception e )
            {
                throw new RuntimeException( e );
            }
        }
    }

    public void setSelectedOptionName( String name ) throws Exception
    {
        Iterator iterator = getOptions().iterator();
        while ( iterator.hasNext() )
        {
            Option option = (Option)iterator.next();
            // The first option with an equal name is selected; if no name matches, the selection
            // stays as it was.
            if ( option.getName().equals( name ) )
            {
                setSelectedOption( option );
                break;
            }
        }
    }

    public void add( Action action )
    {
        addUIObject( action );
    }

    protected boolean canBeSelected( Option option )
    {
        int i;
        ArrayList list = this.getUIObjects();
        for ( i = 0; i < list.size(); i++ )
        {
            UIObject object = (UIObject)list.get( i );
            // Only children tagged "option" count, so validators and actions in the same list are
            // never selectable.
            if ( object.getTag().equals( "option" ) )
                if ( (Option)object == option )
                    return true;
        }
        return false;
    }

    public String getValue()
    {
        return _selectedValue;
    }

    public Option getOptionByValue( String value )
    {
        ArrayList list = getUIObjects();
        Option op = null;
        for ( int i = 0; i < list.size(); i++ )
        {
            UIObject object = (UIObject)list.get( i );
            if ( object != null && equal( "option", object.getTag() ) )
            {
                op = (Option)object;
                // Comparison goes through equal, so a null value finds an option whose value is
                // also null.
                if ( op != null && equal( op.getValue(), value ) )
                    return op;
            }
        }
        return null;
    }

    public Option getOptionByLabel( String label )
    {
        ArrayList list = getUIObjects();

        Option op = null;
        for ( int i = 0; i < list.size(); i++ )
        {
            UIObject object = (UIObject)list.get( i );
            if ( object != null && equal( "option", object.getTag() ) )
            {
                op = (Option)object;
                if ( op != null && equal( op.getLabel(), label ) )
                    return op;
            }
        }
        return null;
    }

    protected void checkOption( String value )
    {
        // Reads option children through the tag-based lookup rather than the unfiltered list that
        // getOptionByValue scans.
        ArrayList list = this.getUIObjects( "option", true );
        for ( int i = 0; i < list.size(); i++ )
        {
            Option op = (Option)list.get( i );
            if ( op.getValue().equals( value ) )
                op.setAttribute( "selected", String.valueOf( true ) );
            else
                op.setAttribute( "selected", String.valueOf( false ) );
        }
    }

    public void setValue()
    {
        ArrayList list = this.getUIObjects();
        int i;
        // Prefers the first option whose trimmed value is empty; with values "x", " " and "y" the
        // " " option is selected.
        for ( i = 0; i < list.size(); i++ )
            if ( list.get( i ) instanceof Option )
                if ( ((Option)list.get( i )).getValue().trim().equals( "" ) )
                {
                    setSelectedOption( (Option)list.get( i ) );
                    return;
                }
        // Without a blank option, the first option of any value is selected.
        for ( i = 0; i < list.size(); i++ )
            if ( list.get( i ) instanceof Option )
            {
                setSelectedOption( (Option)list.get( i ) );
                return;
            }
        // With no options at all, only the inherited value is cleared to "", bypassing the
        // selection logic, so no onChange fires.
        super.setValueAsString( "" );
    }

    public void setValueAsString( String value )
    {
        // Routes every value assignment, including the one inside addOption, through the selection
        // rules.
        this.setSelectedOptionValue( value );
    }

    /**
     * This method needs to handle null!!
     * @param a Object
     * @param b Object
     * @return a==b || (a!=null&&a.equals(b));
     */
    private boolean equal( Object a, Object b )
    {
        return (a == b) || (a != null && a.equals( b ));
    }

    /**
     * Checks if a combobox has an option with the name of the option provided.
     * @param option the option whose name is checked
     * @return true if found otherwise false
     */
    public boolean hasOption( Option option )
    {
        String optionName = option.getName();
        // Matches by name, not identity, so a different Option object with the same name counts as
        // present.
        return getUIOBjectByName( Option.class, optionName ) != null;
    }

    public int getLabelWidth()
    {
        String width = getAttribute( "label-width" );
        // A missing attribute yields 0; a non-numeric attribute makes parseInt throw
        // NumberFormatException.
        return width == null ? 0 : Integer.parseInt( width );
    }

    public ComboBox setLabelWidth( int width )
    {
        setAttribute( "label-width", String.valueOf( width ) );
        return this;
    }

}
