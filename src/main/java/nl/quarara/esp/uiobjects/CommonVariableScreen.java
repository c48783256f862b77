/*
 * Builds input components for a variable screen from either object metadata or a class's
 * getter/setter mapping. When constructed with ObjectMeta, components come from attribute metadata
 * and key attributes become mandatory. When constructed with a Class, the component type is chosen
 * from each getter's return type. Components and key-label pairs are cached lazily per instance.
 * Copying values between a data object and the screen is delegated to a lazily created
 * CommonUIDataMapper.
 */
package nl.quarara.esp.uiobjects;

import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.CommonUIDataMapper;
import nl.quarara.esp.util.DataMapper;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

/**
 * VariableScreen that works on meta data objects
 *
 */
public class CommonVariableScreen extends VariableScreen
{

    private static final long serialVersionUID = 1L;

    /**
     * Set in both constructors, whereas meta stays null when the screen is constructed from a
     * Class.
     */
    protected DataMapper mapper = null;

    protected ObjectMeta meta = null;
    
    private HashMap inputComponents;

    private HashMap keyLabelPairs;
    
    private CommonUIDataMapper uiDataMapper;

    public CommonVariableScreen( ObjectMeta meta, String name, String defaultLayout ) throws Exception
    {
        super(name, defaultLayout);
        this.meta   = meta;
        mapper      = CommonObjectDataReader.getInstance( meta.getClassType() );
        // Calls the base initialization directly, after meta and mapper are assigned, because this
        // class overrides initialize with an empty body.
        super.initialize();
    }

    public CommonVariableScreen( Class c, String name, String defaultLayout ) throws Exception
    {
        super(name, defaultLayout);
        mapper = CommonObjectDataReader.getInstance( c );
        super.initialize();
    }
    
    public void initialize() throws Exception{
        // OVERRIDE
    }

    public Class getObjectClass() throws Exception{
        return mapper.getDataObjectClass();
    }

    public DataMapper getMapper(){
        return mapper;
    }

    public UIObject createUIObject( String key ) throws Exception
    {
        // A cached component is returned as is; a key that yields no component is not cached, so
        // later calls try again.
        UIObject o = (UIObject)getInputComponentMap().get( key );
        if ( o == null )
        {
            InputComponent ic = null;
            if ( meta != null )
            {
                AttributeMeta am = meta.getAttribute( key );
                ic = getNewInputComponent( am );

                // Any key that appears among the metadata key names is made mandatory.
                String[] keyNames = meta.getKeyNames();
                for ( int i = 0; i < keyNames.length; i++ )
                {
                    if ( keyNames[ i ].equals( key ) )
                    {
                        ic.setMandatory( true );
                    }
                }
            }
            else
            if ( mapper.getDataObjectClass() != null )
            {
                // Without metadata the component type follows the getter's return type, and a key
                // without a getter gives null.
                ic = createInputComponent( key );
            }

            if ( ic != null )
            {
                getInputComponentMap().put( key, ic );
                o = ic;
            }

        }
        return o;
    }

    private HashMap getInputComponentMap()
    {
        if ( inputComponents == null )
        {
            inputComponents = new HashMap();
        }

        return inputComponents;
    }

    private InputComponent createInputComponent( String key )
            throws Exception
    {
        InputComponent ic;
        if ( mapper.hasGetter( key ) )
        {
            Class returnType = mapper.getReturnType( key );
            // Time is tested before Date because java.sql.Time extends java.util.Date and would
            // otherwise get a date selector.
            if ( Time.class.isAssignableFrom( returnType ) )
            {
                ic = new TimeField( key );
            }
            else if ( Date.class.isAssignableFrom( returnType ) )
            {
                ic = new DateSelectionField( key );
            }
            else if ( Boolean.class.isAssignableFrom( returnType ) || returnType == boolean.class )
            {
                ic = new CheckBox( key );
            }
            else if ( Number.class.isAssignableFrom( returnType ) || returnType == int.class || returnType == short.class || returnType == long.class || returnType == double.class || returnType == float.class )
            {
                ic = new NumberField( key, 0L, 23 );
            }
            else
            {
                ic = new Field( key );
            }

            return ic;
        }
        return null;
    }

    private InputComponent getNewInputComponent( AttributeMeta am )
            throws Exception
    {
        InputComponent ic = null;
        // Field and relation attributes map to components; any other attribute kind leaves the
        // result null.
        if ( am instanceof FieldMeta )
        {
            ic = InputComponent.getInputComponent( (FieldMeta)am );
        }
        else
        if ( am instanceof ObjectRelationMeta )
        {
            ic = InputComponent.getInputComponent( (ObjectRelationMeta)am );
        }

        return ic;
    }

    public void deleteUIObject( String objectName )
            throws Exception
    {
    }

    public Map getUIObjectKeyLabelPairs()
            throws Exception
    {
        // Built on the first call and reused afterwards, so later changes to the metadata or the
        // mapper are not reflected.
        if ( keyLabelPairs == null )
        {
            keyLabelPairs = new HashMap();
            if ( meta != null )
            {
                // With metadata, each field or relation attribute name maps to its text key, and
                // other attribute kinds are left out.
                AttributeMeta[] ams = meta.getAttributes();
                for ( int i = 0; i < ams.length; i++ )
                {
                    if ( (ams[ i ] instanceof FieldMeta) || (ams[ i ] instanceof ObjectRelationMeta) )
                    {
                        keyLabelPairs.put( ams[ i ].getName(), ams[ i ].getTextKey() );
                    }
                }
            }
            else
            if ( mapper.getDataObjectClass() != null )
            {
                // Without metadata, only getter keys for which the mapper also reports a setter
                // are listed, each used as its own label.
                String[] getters = mapper.getGetterKeys();
                for ( int i = 0; i < getters.length; i++ )
                {
                    if ( mapper.hasSetter( getters[ i ] ) && (mapper.getParameterType( getters[ i ] ) == mapper.getParameterType( getters[ i ] )) )
                    {
                        keyLabelPairs.put( getters[ i ], getters[ i ] );
                    }
                }
            }
        }
        return keyLabelPairs;
    }
    
    /**
     * Both directions go through the same CommonUIDataMapper, which receives this screen together
     * with the data object.
     */
    public void updateObject( Object object ) throws Exception
    {
        getUiDataMapper().updateObject( object, this );
    }
    public void updateUI( Object object ) throws Exception
    {
        getUiDataMapper().updateUIObject( object, this );
    }
    
    public CommonUIDataMapper getUiDataMapper()
    {
        if ( uiDataMapper == null )
        {
            uiDataMapper = new CommonUIDataMapper();
        }
        
        return uiDataMapper;
    }
}
