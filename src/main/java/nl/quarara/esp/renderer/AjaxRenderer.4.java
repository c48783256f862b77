package nl.quarara.esp.renderer;

import java.util.ArrayList;
import java.util.Iterator;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Chart;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.ExternalWebContentPanel;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.HTMLEditor;
import nl.quarara.esp.uiobjects.HTMLPanel;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.ImageAction;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.OutputAction;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.Portal;
import nl.quarara.esp.uiobjects.Portlet;
import nl.quarara.esp.uiobjects.ProgressBar;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.TogglePanel;
import nl.quarara.esp.uiobjects.ToolBar;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.TreePanel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.VariableScreen;
import nl.quarara.esp.uiobjects.WebExtension;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.TranslationHelper;

/**
 * Renders UIObjects as HTML.
 */
public class AjaxRenderer extends Renderer
{
    protected void renderContent( UIObject parent, UIObject object, Renderer.Buffer buffer )
    {
        BufferImpl bufferImpl = (BufferImpl) buffer;
        int size = bufferImpl.size();
        try
        {
            String tag = object.getTag();
            if ( tag.equals( "label" ) )
                renderLabel( parent, (Label) object, buffer );
            else if ( tag.equals( "field" ) )
                renderField( parent, (Field) object, buffer );
            else if ( tag.equals( "action" ) )
                renderAction( parent, (Action) object, buffer );
            else if ( tag.equals( "output-action" ) )
                renderOutputAction( (OutputAction) object, buffer );
            else if ( tag.equals( "output-field" ) )
                renderOutputField( parent, (OutputField) object, buffer );
            else if ( tag.equals( "check-box" ) )
                renderCheckBox( parent, (CheckBox) object, buffer );
            else if ( tag.equals( "selection-field" ) )
                renderComboBox( parent, (ComboBox) object, buffer );
            else if ( object.getTag().equals( "reference-field" ) )
                renderReferenceField( parent, (ReferenceField) object, buffer, false );
            else if ( tag.equals( "float-bar" ) )
                renderFloatBar( (FloatBar) object, buffer );
            else if ( tag.equals( "field-group" ) )
                renderFieldGroup( (FieldGroup) object, buffer );
            else if ( tag.equals( "header" ) )
                renderHeader( object, buffer );
            else if ( tag.equals( "menu-item" ) )
                renderMenuItem( parent, (MenuItem) object, buffer );
            else if ( tag.equals( "image" ) )
                renderImage( (Image) object, buffer );
            else if ( tag.equals( "message" ) )
                renderMessage( (Message) object, buffer );
            else if ( tag.equals( "button-bar" ) )
                renderButtonBar( parent, (ButtonBar) object, buffer );
            else if ( tag.equals( "table" ) )
                renderTable( parent, (Table) object, buffer );
            else if ( tag.equals( "context-menu" ) )
                ;
            else if ( tag.equals( "panel" ) )
                renderPanel( parent, object, buffer );
            else if ( tag.equals( "screen" ) )
                renderScreen( (Screen) object, buffer );
            else if ( tag.equals( "window" ) )
                renderWindow( (Window) object, buffer );
            else if ( tag.equals( "absolute-layout" ) )
                renderAbsoluteLayout( parent, (AbsoluteLayout) object, buffer );
            else if ( tag.equals( "variable-screen" ) )
                renderVariableScreen( parent, (VariableScreen) object, buffer );
            else if ( tag.equals( "tool-bar" ) )
                renderToolBar( parent, (ToolBar) object, buffer );
            else if ( tag.equals( "tabbed-panel" ) )
                renderTabbedPanel( (TabbedPanel) object, buffer );
            else if ( tag.equals( "radio-group" ) )
                renderRadioGroup( parent, (RadioGroup) object, buffer );
            else if ( tag.equals( "grid-layout" ) )
                renderGridLayout( parent, (ESPGridLayout) object, buffer );
            else if ( tag.equals( "text-area" ) )
                renderTextArea( parent, (TextArea) object, buffer );
            else if ( tag.equals( "html-editor" ) )
                renderHTMLEditor( parent, (HTMLEditor) object, buffer );
            else if ( tag.equals( "tree" ) )
                renderTree( (Tree) object, buffer );
            else if ( tag.equals( "tree-panel" ) )
                renderTreePanel( parent, (TreePanel) object, buffer );
            else if ( tag.equals( "work-pane" ) )
                renderWorkPane( object, buffer );
            else if ( tag.equals( "toggle-panel" ) )
                renderTogglePanel( parent, (TogglePanel) object, buffer );
            else if ( tag.equals( "menu" ) )
                renderMenu( parent, (Menu) object, buffer );
            else if ( tag.equals( "menu-bar" ) )
                renderMenuBar( (MenuBar) object, buffer );
            else if ( tag.equals( "task-bar" ) )
                renderTaskBar( (TaskBar) object, buffer );
            else if ( tag.equals( "main-bar" ) )
                renderMainBar( (MainBar) object, buffer );
            else if ( tag.equals( "hideable-panel" ) )
                renderHideablePanel( parent, (HideablePanel) object, buffer );
            else if ( tag.equals( "login-panel" ) )
                renderLoginPanel( object, buffer );
            else if ( tag.equals( "image-action" ) )
                renderImageAction( (ImageAction) object, buffer );
            else if ( tag.equals( "portlet" ) )
                renderPortlet( parent, (Portlet) object, buffer );
            else if ( tag.equals( "portal" ) )
                renderPortal( parent, (Portal) object, buffer );
            else if ( tag.equals( "dialog" ) )
                ;
            else if ( tag.equals( "toggle-action" ) )
                renderToggleButton( parent, (ToggleAction) object, buffer );
            else if ( tag.equals( "toggle-group" ) )
                renderToggleButtonGroup( object, buffer );
            else if ( tag.equals( "span" ) )
                renderSpan( object, buffer );
            else if ( tag.equals( "progress-bar" ) )
                renderProgressBar( (ProgressBar) object, buffer );
            else if ( tag.equals( "redirectAction" ) )
                ; // RedirectAction not rendered
            else if (tag.equals("html-panel"))
            	renderHTMLPanel(parent, (HTMLPanel) object, buffer);
            else if (tag.equals("iFrame"))
                renderExternalHTMLContentPanel(parent,(ExternalWebContentPanel) object, buffer);
            else if ( tag.equals( "chart" ) )
                renderChart( parent, (Chart) object, buffer );
            else if ( tag.equals( "web-extension" ) )
                renderWebExtension( parent, (WebExtension) object, buffer );
            else
                rendererExtensionPoint( parent, object, buffer );
        }
        catch ( Throwable t )
        {
            bufferImpl.setSize( size );
            renderException( object, buffer, t );
        }
    }
    
    
    private void renderVariableScreen( UIObject parent, VariableScreen variableScreen, Renderer.Buffer buffer ) throws Exception
    {
        boolean variableScreenisEditable =  variableScreen.getEditable();
        boolean variableScreenIsInEditMode =  variableScreenisEditable && variableScreen.isInEditMode(); 
        
        if ( variableScreenisEditable )
        {
            // render edit toolbar:
            render( variableScreen, variableScreen.getEditToolBar(), buffer );
        }
        
        buffer.append( "\n<!-- start variable screen -->" );
        
        // start context menu:
        if ( variableScreenIsInEditMode && variableScreen.getEditContextMenu() != null  )
        {
            buffer.append( "\n<div " );
            appendContextMenuAttribute( variableScreen, buffer );
            buffer.append( ">" );
        }

        // render main variable screen div:
        buffer.append( "\n<div" );
        buffer.append( " class=\"variableScreen\"" );
        buffer.append( " id=\"" );
        buffer.append( variableScreen.getId() );
        buffer.append( "\"" );
        if ( variableScreenIsInEditMode )
        {
            buffer.append( " resizable=\"true\"" );
            buffer.append( " onmousemove=\"mouseMoveOnVariableScreen(event);\"" );
            buffer.append( " onmousedown=\"mouseDownOnVariableScreen(event);\"" );
        }
       
        buffer.append( " name=\"" );
        buffer.append( escapeHtml( variableScreen.getName() ) );
        buffer.append( "\"" );

        buffer.append( " style=\"" );
        if ( !variableScreenIsInEditMode )
            buffer.append( "border-color:transparent;" );
        
        String width = variableScreen.getWidth();
        String height = variableScreen.getHeight();
       
        if ( ( width != null ) || ( height != null ) )
        {
            if ( width != null )
            {
                buffer.append( "width:" );
                buffer.append( getPixelString( width ) );
                buffer.append( ";" );
            }
            if ( height != null )
            {
                buffer.append( "height:" );
                buffer.append( getPixelString( height ) );
                buffer.append( ";" );
            }
        }
        buffer.append( "\"" );
        
        buffer.append( ">" );
        
        // render contents of variable screen:
        ArrayList uiObjectsinVarScreen = variableScreen.getUIObjects();
        Iterator iterator = uiObjectsinVarScreen.iterator();
        
        UIObject uiObject;
        
        while ( iterator.hasNext() )
        {
            uiObject = ( UIObject ) iterator.next();
    
            if (  !( uiObject instanceof ContextMenu ) 
                && !( uiObject instanceof VariableScreen.EditToolBar ) )
            {
                render( variableScreen, uiObject, buffer );
            }
        }
        
        // close div:
        buffer.append( "\n</div>\n<!-- end variable screen -->\n" );
        
        // close context menu:
        if ( variableScreenisEditable && variableScreenIsInEditMode  )
        {
           buffer.append( "</div>\n" );             
        }
        
        addInstruction( "removeEventHandler(document,'keydown',moveAbsleByKeys);" );
        
    }
    
    private void renderAbsoluteLayout( UIObject parent, AbsoluteLayout layout, Renderer.Buffer buffer )
    {
        
        TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
        
        ArrayList uiObjectsinLayout = layout.getUIObjects();        
        
        boolean locked = layout.isLocked();
        boolean isSelectionWindow =  "selectionwindow".equals( layout.getName() );
        
        String width;
        String height;
        
        width = layout.getWidth();
        height = layout.getHeight();
        
        // render main layout div:
        buffer.append( "\n<div" );
        buffer.append( " id=\"" );
        buffer.append( layout.getId() );
        buffer.append( "\"" );
        buffer.append( " class=\"absLayout\"" );
        buffer.append( " espoid=\"" );
        buffer.append( layout.getId() );
        buffer.append( "\"" );
        buffer.append( " esptag=\"" );
        buffer.append( "absolute-layout" );
        buffer.append( "\"" );
        
        // render espContextMenu attribute:
        appendContextMenuAttribute( layout, buffer );
        
        buffer.append( " style=\"" );
        if ( width != null && width.trim().length() > 0 )
        {
            buffer.append( "width:" );
            buffer.append( getPixelString( width ) );
            buffer.append( ";" );
        }
        if ( height != null && height.trim().length() > 0 )
        {
            buffer.append( "height:" );
            buffer.append( getPixelString( height ) );
            buffer.append( ";" );
        }
        if ( isSelectionWindow )
            buffer.append( "overflow:auto;" );
        
        if ( "$root".equals( layout.getName() ) )
        {
            buffer.append( "border-color:transparent;" );
        }
        buffer.append( "\"" );
        
        buffer.append( " name=\"" );
        buffer.append( escapeHtml( layout.getName() ) );
        buffer.append( "\"" );

        String selector = layout.getAttributeValue( layout, "selector" );
        
        if ( selector != null && selector.trim().length() > 0 )
        {
            buffer.append( " selector=\"" );
            buffer.append( escapeHtml( selector ) );
            buffer.append( "\"" );
        }
        
        if ( isSelectionWindow )
        {
            buffer.append( " selector=\"selectionwindow\"" );
        }
        
        buffer.append( ">" );
        
        boolean absLayoutElementisHidden;
        boolean absLayoutElementisRequired;
        
        Iterator iterator = uiObjectsinLayout.iterator();
        while ( iterator.hasNext() )
        {
            String attributeValue;

            UIObject absLayoutElement = ( UIObject ) iterator.next();
            
            absLayoutElementisHidden = "true".equals( absLayoutElement.getAttribute( "hidden" ) );
            absLayoutElementisRequired = "true".equals( absLayoutElement.getAttribute( "required" ) );
            if ( !absLayoutElementisRequired )
            {
                if ( absLayoutElement instanceof InputComponent )
                {
                    absLayoutElementisRequired = "true".equals( ( (InputComponent) absLayoutElement ).getAttribute( "mandatory" ) );
                }
            }
                      
            String cssClass = layout.getAttributeValue( absLayoutElement, "cssClass" );
            
            if ( ( absLayoutElementisHidden & locked )
                || ( absLayoutElement instanceof ContextMenu ) )
            {
                // hidden objects in locked layouts and context menus are not shown
                continue;
            }
            
            buffer.append( "\n\t<div id=\"" );
            buffer.append( absLayoutElement.getId() );
            buffer.append( "\"" );
            buffer.append( " esptag=\"" );
            buffer.append( "absle" );
            buffer.append( "\"" );
            buffer.append( " espoid=\"" );
            buffer.append( absLayoutElement.getId() );
            buffer.append( "\"" );
            buffer.append( " name=\"" );
            buffer.append( escapeHtml( absLayoutElement.getName() ) );
            buffer.append( "\"" );
            
            buffer.append( " style=\"" );
            if ( isSelectionWindow )
            {
                buffer.append( "padding:2px 3px 2px 3px;" );
            }
            else
            {
                buffer.append( "position:absolute;" );
            }
            
            attributeValue = layout.getLeft( absLayoutElement );
            if ( attributeValue != null
            	&& attributeValue.trim().length() > 0 )
            {
                buffer.append( "left:" );
                buffer.append( getPixelString( attributeValue ) );
                buffer.append( ";" );
            }
            attributeValue = layout.getTop( absLayoutElement );
            if ( attributeValue != null 
            		&& attributeValue.trim().length() > 0 )
            {
                buffer.append( "top:" );
                buffer.append( getPixelString( attributeValue ) );
                buffer.append( ";" );
            }
           
            
            // Nested layouts and labeled input components get no width and height here
            if ( absLayoutElement instanceof AbsoluteLayout == false && !isLabeledInputComponent( absLayoutElement )  )
            {
                attributeValue = layout.getWidth( absLayoutElement );
                
                if ( attributeValue != null && attributeValue.trim().length() > 0 )
                {
                    buffer.append( "width:" );
                    buffer.append( getPixelString( attributeValue ) );
                    buffer.append( ";" );
                }

                attributeValue = layout.getHeight( absLayoutElement );
                if ( attributeValue != null 
                     && attributeValue.trim().length() > 0 )
                {
                    buffer.append( "height:" );
                    buffer.append( getPixelString( attributeValue ) );
                    buffer.append( ";" );
                }
            }
            
            buffer.append( "\"" );
            
            buffer.append( " class=\"absle" );
            if ( !locked )
                buffer.append( " absle-edit" );
            if ( absLayoutElement instanceof Label )
            {
                if ( isSelectionWindow )
                {
                    if ( ( ( Label ) absLayoutElement ).getName().startsWith( "###" ) )
                        buffer.append( " absle-action" );
                    else
                        buffer.append( " absle-element" );    
                }
                else
                    buffer.append( " absle-label" );
            }
            else if ( absLayoutElement instanceof AbsoluteLayout )
            {
                String customLabel = layout.getCustomLabel( absLayoutElement );
                if ( customLabel != null && customLabel.trim().length() > 0 )
                    buffer.append( " absle-absLayoutBorder" );
                else
                    buffer.append( " absle-absLayout" );
            }
            else if ( absLayoutElement instanceof TabbedPanel )
            {
                buffer.append( " absle-tabbedPanel" );
            }
            if ( absLayoutElementisHidden )
            { 
                buffer.append( " absle-hidden" );
            }
            
            if ( !locked && !isSelectionWindow )
            {
                if ( !( absLayoutElement instanceof AbsoluteLayout ) ) // no required border for absolute layouts
                {
                    if ( absLayoutElementisRequired )
                        buffer.append( " absle-required" );    
                }
            }
            buffer.append( "\"" );
            
            if ( !locked )
            {
                if ( !isSelectionWindow )
                {
                    buffer.append( " tabindex=\"1\" onfocus=\"markAbsleAsSelected(event, this);\" onblur=\"unmarkAbsleAsSelected(event, this);\"" );
                    
                    if ( !( absLayoutElement instanceof AbsoluteLayout ) )
                    {
                        String label = layout.getAttributeValue( absLayoutElement.getName(), "label" );
                        buffer.append( " espContextMenu=\"" );
                        if ( !absLayoutElementisRequired )
                        {
                            buffer.append( "{" );
                            buffer.append( "'images/cross.png'," );
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "delete" ) );
                            buffer.append( "'," );
                            buffer.append( "'absle'," );
                            buffer.append( "'deleteAbsleFromScreen('#targetId');'," );
                            buffer.append( "''," );
                            buffer.append( "''," );
                            buffer.append( "''" );
                            buffer.append( "}" );
                            buffer.append( "," );
                        }
                        buffer.append( "{" );
                        buffer.append( "'images/pencil.png'," );
                        if ( label != null && label.trim().length() > 0 )
                        {
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "change-label" ) );
                            buffer.append( "'," );
                        }
                        else
                        {
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "add-label" ) );
                            buffer.append( "'," );
                        }
                        buffer.append( "'absle'," );
                        buffer.append( "'editLabel('lbl#targetId');'," );
                        buffer.append( "''," );
                        buffer.append( "''," );
                        buffer.append( "''" );
                        buffer.append( "}" );
                        if ( isLabeledInputComponent( absLayoutElement ) )
                        {
                            buffer.append( "," );
                            buffer.append( "{" );
                            buffer.append( "'images/arrow_branch.png'," );
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "switch-label-on-top" ) );
                            buffer.append( "'," );
                            buffer.append( "'absle'," );
                            buffer.append( "'switchLabelPosition('#targetId');'," );
                            buffer.append( "''," );
                            buffer.append( "''," );
                            buffer.append( "''" );                        
                            buffer.append( "}" );
                        }
                        buffer.append( "\"" );
                        buffer.append( " espContextMenuUnique=\"true\"" );
                    }
                }
                if ( isSelectionWindow
                     && "###createNewLabel".equals( absLayoutElement.getName() ) )
                {
                    buffer.append( " onmousedown=\"mouseDownOnAbsle(event, '###createNewLabel');\"" );                    
                }
                else
                {
                    buffer.append( " onmousedown=\"mouseDownOnAbsle(event);\"" );
                }
                buffer.append( " onmouseover=\"mouseOverOnAbsle(event);\"" );
                buffer.append( " onmouseout=\"mouseOutOnAbsle(event);\"" );
                buffer.append( " onmousemove=\"mouseMoveOnAbsle(event);\"" );
                String[] otherAttributes = new String[] { 
                								"label", 
                                                "dragable", 
                                                "resizable", 
                                                "includeTargets", 
                                                "excludeTargets" 
                                                };
                attributeValue = "";
                for ( int i = 0 ; i < otherAttributes.length ; i++ )
                {
                	attributeValue = layout.getAttributeValue( absLayoutElement, otherAttributes[ i ] );
                	if ( attributeValue != null )
                	{
                		if ( attributeValue.trim().length() > 0 )
                		{
                			buffer.append( " " );
                			buffer.append( otherAttributes[ i ] );
                			buffer.append( "=\"" );
                			if ( "includeTargets".equals( otherAttributes[ i ] )
                			     && absLayoutElementisRequired
                			     && attributeValue.indexOf( ",selectionwindow" ) > -1 )
                			{
                				attributeValue = attributeValue.substring( 0, attributeValue.indexOf( ",selectionwindow" ) );
                			}    
                			buffer.append( escapeHtml( attributeValue ) );
                			buffer.append( "\"" );
                		}
                	}
                }
            }
            
            buffer.append( ">" );
           
            if ( absLayoutElement instanceof AbsoluteLayout )
            {
                buffer.append( "<table" );
                if ( cssClass != null && cssClass.trim().length() > 0 )
                {
                    buffer.append( " class=\"" + escapeHtml( cssClass ) + "\"" );
                }
                buffer.append( " cellspacing=\"0\" cellpadding=\"0\">" );
                buffer.append( "<tr class=\"p-t\"><td class=\"p-tl\" ><div/></td><td class=\"p-tm\">" );
                String customLabel = layout.getCustomLabel( absLayoutElement );
                if ( customLabel != null && customLabel.trim().length() > 0 )
                {
                    buffer.append( "<div class=\"legend\"><span class=\"pre\">&nbsp;</span><span class=\"text\">" );
                    buffer.append( replaceLineEndsWithBreaks( escapeHtml( customLabel ) ) );
                    buffer.append( "</span><span class=\"post\">&nbsp;</span></div>" );
                }
                buffer.append( "</td><td class=\"p-tr\" ><div/></td></tr>" );
                buffer.append( "<tr class=\"p-m\"><td class=\"p-ml\"></td><td class=\"p-mm\">" );
                width = getPixelString( layout.getWidth( absLayoutElement ) );
                height = getPixelString( layout.getHeight( absLayoutElement ) );
                buffer.append( "<div class=\"p-content\" style=\"width:" + width + ";height:" + height + ";\">" );
                renderAbsoluteLayoutContent( parent, layout, buffer, isSelectionWindow, absLayoutElement );
                buffer.append( "</div>" );
                renderPanelPostContent( layout, buffer );
            }
            else
            {
                renderAbsoluteLayoutContent( parent, layout, buffer, isSelectionWindow, absLayoutElement );
            }
            
            // close div:
            buffer.append( "</div>" );
        }
        
        // close main div:
        buffer.append( "\n</div>" );
    }

    private static String escapeHtml( String value )
    {
        if ( value == null )
            return null;
        StringBuilder sb = new StringBuilder( value.length() );
        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            switch ( c )
            {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

}
