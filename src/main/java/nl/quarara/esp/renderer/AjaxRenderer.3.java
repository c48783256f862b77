package nl.quarara.esp.renderer;

import java.util.StringTokenizer;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.ExternalWebContentPanel;
import nl.quarara.esp.uiobjects.Portlet;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.UIObject;

public class AjaxRenderer extends Renderer {
  protected static String mainScript;
  
  protected String getMainJavaScript()
  {
    if (mainScript == null)
        mainScript = getMatchingJavaScript(getClass());
    return mainScript;
  }
  /**
   * Renders the AJAX engine JavaScript and the script includes
   *
   * @param buffer Buffer to render the JavaScript into
   */
  protected void appendJavaScript(BufferImpl buffer)
  {
    String url = getScreen().getESPInstructionSet().getInstruction("url", "");
    String cid = getScreen().getESPInstructionSet().getInstruction("cid", "");

    buffer.appendln("<SCRIPT>");
    buffer.appendln("<!--");	
    buffer.appendln();
    
    buffer.appendln("var httpNB = getNewXMLHttpRequest();");
    buffer.appendln("var httpB = getNewXMLHttpRequest();");
    buffer.append("var url = '"); buffer.append(url);buffer.appendln("';");
    buffer.append("var query = '?"); buffer.append("esp_cid"); buffer.append("="); buffer.append(cid); buffer.appendln("';");

    buffer.appendln("\n///////////////  AJAX ENGINE //////////////////////////");
    buffer.appendln("var activeElementId;");
    buffer.appendln("var activeElementValue;");
    buffer.appendln("var lastEventId;");
    buffer.appendln("var lastEventType;");
    buffer.appendln("var lastEventDate;");
    buffer.appendln("var params;");
    buffer.appendln("var updates;");
    buffer.appendln("var resetFocus;");  

    
    buffer.appendln("\nfunction keyValue(key,value){");
    buffer.appendln(" this.key = key;");
    buffer.appendln(" this.value = value;");
    buffer.appendln("}");
    
    
    buffer.appendln("\nfunction setParm(key,value){//alert(key + '=' + value);");
    buffer.appendln(" try {");
    buffer.appendln("  value=value.replace('&quot;','\"');");
    buffer.appendln(" } catch (e) {}");
    buffer.appendln(" if(params==null)");
    buffer.appendln("  params=new Array();");
    buffer.appendln(" for(var i = 0 ; i < params.length; i++){");
    buffer.appendln("  if (params[i].key==key){");
    buffer.appendln("  \tparams[i].value=value;");
    buffer.appendln("  \tupdates = 'true';");
    buffer.appendln("  \treturn;");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" params[params.length] = new keyValue(key,value);");
    buffer.appendln(" updates = 'true';");
    buffer.appendln("}");

    buffer.appendln("\nfunction getParm(key){//alert(key + ' ' + value);");
    buffer.appendln(" if(params==null)");
    buffer.appendln("  return null;");
    buffer.appendln(" for(var i = 0 ; i < params.length; i++){");
    buffer.appendln("  if (params[i].key==key){");
    buffer.appendln("  \treturn params[i].value;");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" return null;");
    buffer.appendln("}");
    
    buffer.appendln();
    buffer.appendln("\nfunction setActiveElement(id,value){");
    buffer.appendln("  updateParams();");
    buffer.appendln("  activeElementId = id;");
    buffer.appendln("  activeElementValue = value;");
    buffer.appendln("}");
    buffer.appendln();
    buffer.appendln("\nfunction updateParams(){");
    buffer.appendln(" var input = document.getElementById('i'+activeElementId);");
    buffer.appendln(" if (input != null && input.value != activeElementValue){");
    buffer.appendln("  setParm(activeElementId,input.value);");
    buffer.appendln("  activeElementValue = input.value;");
    buffer.appendln(" }");
    buffer.appendln("}");
    // IE6 gets the parameters in the URL, other browsers send them in the POST body
    if(getBrowser().indexOf("MSIE 6")>-1){
	    buffer.appendln("\nfunction getURLPlusQuery(id,event) {");
	    buffer.appendln( " var urlPlus = url + query ;");
    } else {
        buffer.appendln("\nfunction getURLPlusQuery(id,event) {");
        buffer.appendln(" return url + query + getParameters(id,event);");
        buffer.appendln("}");
        buffer.appendln("\nfunction getParameters(id,event) {");
        buffer.appendln(" var urlPlus = '';");
    }	 
    buffer.appendln(" if (id)");
    buffer.appendln("  urlPlus = urlPlus.concat('&event='+event+'&id='+id);");
    buffer.appendln(" if (activeElementId)");
    buffer.appendln("  urlPlus = urlPlus.concat('&esp_focus='+activeElementId);");
    buffer.appendln(" if (contentArea){");
    buffer.appendln("  urlPlus = urlPlus.concat('&esp_contentArea_scrollLeft='+contentArea.scrollLeft);");
    buffer.appendln("  urlPlus = urlPlus.concat('&esp_contentArea_scrollTop='+contentArea.scrollTop);");
    buffer.appendln(" }");
    buffer.appendln(" updateParams();");
    buffer.appendln(" if (params){");
    buffer.appendln("  for(var i = 0 ; i < params.length; i++)");
    buffer.appendln("  \turlPlus = urlPlus.concat('&'+params[i].key+'='+ encodeURIComponent(params[i].value));");
    buffer.appendln("  if (updates == 'true')");
    buffer.appendln("   urlPlus = urlPlus.concat('&updates=true');");
    buffer.appendln(" }");
    buffer.appendln(" return urlPlus;");
    buffer.appendln("}");    
    
    buffer.appendln();
    buffer.appendln("function invokeAction(id,messageType,messageLabel,download) {//alert('invokeAction ' + (wait?'wait ':'') + (download?'download':''));");
    buffer.appendln(" if (wait)");
    buffer.appendln("  return;");
    buffer.appendln(" if (message(messageType,messageLabel)){");
    buffer.appendln("  if (download && download != '' && download != 'false'){//alert('-->submitform 1');");
    buffer.appendln("   submitform(id);");
    buffer.appendln("  } else if (getParm('multipart') == 'true'){//alert('-->submitform 2');");
    buffer.appendln("   submitform(id);");
    buffer.appendln("  } else{//alert('-->doPost');");
    buffer.appendln("   doPost(id,'action',true);");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln("}");
    buffer.appendln();
    buffer.appendln("function submitform(id){");
    buffer.appendln(" startWait(true);");
    buffer.appendln(" var form = document.espForm;");
    buffer.appendln(" form.method='POST';");
    buffer.appendln(" updates='true';");
    buffer.appendln(" if (getParm('multipart') == 'true'){");
    buffer.appendln("  form.enctype='multipart/form-data';");
    buffer.appendln(" }else{");
    buffer.appendln("  form.enctype='application/x-www-form-urlencoded';");
    buffer.appendln(" }");
    buffer.appendln(" form.action=getURLPlusQuery(id,'action')+'&returntype=nothing';");
    buffer.appendln(" form.target='navframe';");
    buffer.appendln(" setTimeout(\"document.espForm.submit()\",100);");
    buffer.appendln(" params = null;");
    buffer.appendln(" updates = 'false';");
    buffer.appendln(" postSubmit(id);");
    buffer.appendln("}");
    buffer.appendln("function invalidate(){");
    buffer.appendln(" if (refresh == false){");
    buffer.appendln("  postSubmit('invalidate');");
    buffer.appendln(" }");
    buffer.appendln("}");
    buffer.appendln("function postSubmit(id){");
    buffer.appendln(" var url = getURLPlusQuery(id,'post-action')+'&returntype=xml';");
    buffer.appendln(" var http = httpB;");
    buffer.appendln(" http.open('POST',url,true);");
    buffer.appendln(" http.setRequestHeader('Content-Type','application/x-www-form-urlencoded; charset=utf-8');");
    buffer.appendln(" setCallbackHandler(http);");
    buffer.appendln(" http.send(null);");
    buffer.appendln("}");
    
    buffer.appendln();
    buffer.appendln("function message(type,message){");
    buffer.appendln(" if  (type==null || type=='' || type==\"alert\" || (type == \"prompt\" && prompt(message,\"\")) || (type==\"confirm\" && confirm(message))) { ");
    buffer.appendln("  if (type == \"alert\")");
    buffer.appendln("   alert(message);");
    buffer.appendln("  return true;");
    buffer.appendln(" } else {");
    buffer.appendln("  if (type == \"error\")");
    buffer.appendln("   alert(message);");
    buffer.appendln("  return false;");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    buffer.appendln("function invokeActionOnEnter(evt,id,messageType,messageLabel,download) {");
    buffer.appendln(" evt = (evt) ? evt : event;");
    buffer.appendln(" var charCode = (evt.charCode)?evt.charCode:((evt.which)?evt.which:evt.keyCode);");
    buffer.appendln(" if (charCode == 13 || charCode == 3) {");
    buffer.appendln("  invokeAction(id,messageType,messageLabel,download);");
    buffer.appendln("  blockEvents(evt);");
    buffer.appendln("  return false;");
    buffer.appendln(" } else {");
    buffer.appendln("  return true;");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    buffer.appendln("function openNewBrowserWindowOnEnter(evt,page,id,attributes) {");
    buffer.appendln(" evt = (evt) ? evt : event;");
    buffer.appendln(" var charCode = (evt.charCode)?evt.charCode:((evt.which)?evt.which:evt.keyCode);");
    buffer.appendln(" if (charCode == 13 || charCode == 3) {");
    buffer.appendln("  newBrowser=window.open(page,id,attributes);");
    buffer.appendln("  blockEvents(evt);");
    buffer.appendln("  return false;");
    buffer.appendln(" } else {");
    buffer.appendln("  return true;");
    buffer.appendln(" }");
    buffer.appendln("}");    
    
    buffer.appendln();
    buffer.appendln("function broadcastEvent(id,event) {//alert('broadcastEvent ' + id + ' ' + event + '!' );");
    buffer.appendln(" if (event == 'onChange'){");
    buffer.appendln("  var input = document.getElementById('i'+id);");
    buffer.appendln("  if (input != null && input.value == activeElementValue)");
    buffer.appendln(" \treturn;//value not changed no action needed!");
    buffer.appendln("  updateParams();");
    buffer.appendln(" }");
    buffer.appendln(" lastEventId = id;");
    buffer.appendln(" lastEventType = event;");
    buffer.appendln(" lastEventDate = new Date();");
    buffer.appendln(" doPost(id,event,false);//alert('ok ' + id + ' ' + event + '!' );");
    buffer.appendln("}");

    buffer.appendln();
    buffer.appendln("function doPost(id,event,block) {//alert('doPost '+ (block?'block ':''));");
    buffer.appendln(" if (id && id.startsWith('#')){");
    buffer.appendln("  id = id.substr(1);");
    buffer.appendln("  resetFocus = false;");
    buffer.appendln(" }else{");
    buffer.appendln("  resetFocus = true;");
    buffer.appendln(" }");

    buffer.appendln(" if (block)startWait();");
    buffer.appendln(" var http = block?httpB:httpNB;");
    if(getBrowser().indexOf("MSIE 6")>-1){
	    buffer.appendln(" http.open('POST', getURLPlusQuery(id,event)+'&returntype=xml',true);//alert(getURLPlusQuery(id,event));");
	    buffer.appendln(" http.setRequestHeader('Content-Type','text/xml;charset=utf-8');");
	    buffer.appendln(" setCallbackHandler(http);");
	    buffer.appendln(" http.send(null);");
    } else { 
	    buffer.appendln(" http.open('POST', url, true);");
	    buffer.appendln(" var parms = query.substr(1) + getParameters(id,event) +'&returntype=xml';");		
	    buffer.appendln(" http.setRequestHeader('Content-Type','application/x-www-form-urlencoded;charset=utf-8');");
	    buffer.appendln(" http.setRequestHeader('Content-length', parms.length);");
	    buffer.appendln(" http.setRequestHeader('Connection', 'close');");
	    buffer.appendln(" setCallbackHandler(http);");
	    buffer.appendln(" http.send(parms);");
    }
    buffer.appendln(" params=null;");
    buffer.appendln("}");    
    buffer.appendln("function setCallbackHandler(http){");
    buffer.appendln(" http.onreadystatechange = (http==httpNB)?handleNonBlockingResponse:handleBlockingResponse;");
    buffer.appendln("}");    
    
    buffer.appendln();
    buffer.appendln("function handleBlockingResponse(){");
    buffer.appendln(" try {");
    buffer.appendln("  if(httpB.readyState == 4 && httpB.status == 200){");
    buffer.appendln("    modifyHTML(httpB,true);");
    buffer.appendln("  }");
    buffer.appendln(" } catch (e) {");
    buffer.appendln("  alert(e);");
    buffer.appendln("  stopWait();");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    buffer.appendln();
    buffer.appendln("function handleNonBlockingResponse(){");
    buffer.appendln(" var now = new Date()");
    buffer.appendln(" if(httpNB.readyState == 4 && httpNB.status == 200)");
    buffer.appendln("  if ((lastEventType == 'onChange' || lastEventType == 'onBlur') && (now.getTime() - lastEventDate.getTime()) < 125)");
    buffer.appendln("   setTimeout('modifyHTML(httpNB,false)', (125 - (now.getTime()-lastEventDate.getTime())) );");
    buffer.appendln("  else");
    buffer.appendln("   modifyHTML(httpNB,false);");
    buffer.appendln("}");
 
    buffer.appendln();
    buffer.appendln("function modifyHTML(http,unlock) {");
    buffer.appendln(" var xmlDocument = http.responseXML;");
    buffer.appendln(" if(xmlDocument){");
    buffer.appendln("  var parms = xmlDocument.getElementsByTagName(\"parm\");");
    buffer.appendln("  for(var i = 0 ; i < parms.length; i++){");
    buffer.appendln("   var name = parms[i].getAttribute(\"name\");");
    buffer.appendln("   var value = parms[i].getAttribute(\"value\");");
    buffer.appendln("   setParm(name,value);");
    buffer.appendln("  }");
    buffer.appendln("  updates='false';");
    buffer.appendln("  var items = xmlDocument.getElementsByTagName(\"item\");");
    buffer.appendln("  for(var i = 0 ; i < items.length; i++){");
    buffer.appendln("   var id = items[i].getAttribute(\"id\");");
    buffer.appendln("   var elm = document.getElementById(id);");
    buffer.appendln("   if (elm==null && items[i].getAttribute('isMainWindow')){");
    buffer.appendln("    deactivateCurrentActiveWindow();");
    buffer.appendln("    elm = document.getElementById('content-area').appendChild(document.createElement('div'));");
    buffer.appendln("    elm.id=id;");
	buffer.appendln("    elm.className='main';");
    buffer.appendln("   }");
    buffer.appendln("   if (elm){");
    buffer.appendln("    elm.innerHTML = items[i].firstChild?items[i].firstChild.data:'';");
    buffer.appendln("   }");
    buffer.appendln("  }");
    buffer.appendln("  var dialogs = xmlDocument.getElementsByTagName(\"dialog\");");
    buffer.appendln("  if(dialogs.length > 0){");
    buffer.appendln("   var id = dialogs[0].getAttribute(\"id\");");
    buffer.appendln("   var type = dialogs[0].getAttribute(\"type\");");
    buffer.appendln("   var header = dialogs[0].getAttribute(\"header\");");
    buffer.appendln("   var message = dialogs[0].getAttribute(\"message\");");
    buffer.appendln("   if(unlock){");
    buffer.appendln("    stopWait();");
    buffer.appendln("    unlock = false;");
    buffer.appendln("   }");
    buffer.appendln("   showDialog(id,type,header,message);");
    buffer.appendln("  }");
    buffer.appendln("  var instructions = xmlDocument.getElementsByTagName(\"instruction\");");
    buffer.appendln("  for(var i = 0 ; i < instructions.length; i++){");
    buffer.appendln("   var instruction = instructions[i].firstChild?instructions[i].firstChild.data:'';");
    buffer.appendln("   if(instruction)setTimeout(instruction,0);");
    buffer.appendln("  }");
    buffer.appendln("  if (items.length>0){");
    buffer.appendln("   setTimeout(\"pageUpdated();\",10);");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" if(unlock)");
    buffer.appendln("  stopWait();");
    buffer.appendln("}");
    buffer.appendln("function getNewXMLHttpRequest(){");
    buffer.appendln(" var newReq = null;");
    buffer.appendln(" if(window.XMLHttpRequest) {");
    buffer.appendln("  try {");
    buffer.appendln("   newReq = new XMLHttpRequest();");
    buffer.appendln("  } catch(e) {");
    buffer.appendln("   newReq = null;");
    buffer.appendln("  }");
    buffer.appendln(" }else if(window.ActiveXObject) {");
    buffer.appendln("  try {");
    buffer.appendln("   newReq = new ActiveXObject(\"Msxml2.XMLHTTP\");");
    buffer.appendln("  } catch(e) {");
    buffer.appendln("   try {");
    buffer.appendln("    newReq = new ActiveXObject(\"Microsoft.XMLHTTP\");");
    buffer.appendln("   } catch(e) {");
    buffer.appendln("    newReq = null;");
    buffer.appendln("   }");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" return newReq;");
    buffer.appendln("}");

    buffer.appendln(getMainJavaScript());

    buffer.appendln();	

    buffer.appendln("-->");
    buffer.appendln("</SCRIPT>");

    String javaScriptFile = getJavaScriptFile();	
    if (javaScriptFile != null && javaScriptFile.trim().length() > 0){
      StringTokenizer tk = new StringTokenizer(javaScriptFile,";");
      while(tk.hasMoreTokens()){
        buffer.append(" <script src=\"");
        buffer.append(tk.nextToken());
        buffer.append("\"></script>\n");  
      }
    }
    buffer.append(" <script src=\"ui/charts/fusioncharts/FusionCharts.js\"></script>\n");
    buffer.append(" <script src=\"ui/editors/tiny_mce/tiny_mce.js\"></script>\n");
    buffer.append(" <script src=\"ui/jquery/jquery-1.3.2.min.js\"></script>\n");
    buffer.append(" <script src=\"ui/jquery/jquery.easing.1.3.js\"></script>\n");
  }

  private String getBrowser(){
    return (String)ESPSessionContext.getSessionAttribute("User-Agent");
  }
  /**
   * Renders a link to extern StyleSheet
   *
   * @param buffer Buffer to render into
   */
  protected void appendStyle(Buffer buffer)
  {
    buffer.append("  <link href=\"ui/html/CSS/style.css\" rel=\"STYLESHEET\"/>\n");    
    buffer.append("  <!--[if lte IE 5]><link href=\"ui/html/CSS/ie5.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");
    buffer.append("  <!--[if lte IE 6]><link href=\"ui/html/CSS/ie6.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");

    String css = getStyleSheet();
    String stylesheet = "";
    String browser = (String) ESPSessionContext.getSessionAttribute("User-Agent");
    if (css != null && css.trim().length() > 0){
      StringTokenizer tk = new StringTokenizer(css,";");
      while(tk.hasMoreTokens()){
        buffer.append("  <link href=\"");
        buffer.append(stylesheet = tk.nextToken());
        buffer.append("\" rel=\"STYLESHEET\"/>\n");
        if (browser!=null && browser.trim().length() > 0){
            if (browser.indexOf("MSIE 6")>0){
                int endIndex = stylesheet.lastIndexOf("/");
                if (endIndex>-1){
                    String ie6Skin = new StringBuffer(stylesheet.substring(0,endIndex))
                                          .append("/ie6/style.css").toString();
                    buffer.append("  <link href=\"");
                    buffer.append(ie6Skin);
                    buffer.append("\" rel=\"STYLESHEET\"/>\n");
                }                
            }
        }
      }
    }    


  }

  protected void render(UIObject parent, UIObject object, Buffer buffer)
  {
    if (object != null)
    {
      buffer.append("\n<span id=\"o");
      buffer.append(object.getId());
      buffer.append("\"");
      if (object instanceof ExternalWebContentPanel ||
              object instanceof AbsoluteLayout ||
              object instanceof TabbedPanel ||
              object instanceof Tree ||
              object instanceof Portlet)
        buffer.append(" class=\"block\"");
      buffer.append(">");
      renderContent(parent, object, buffer);
      buffer.append("</span>");
    }
  }

}
