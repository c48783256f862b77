/*
 * Turns throwables into UI Message objects for the screen. getUIMessage either returns a message
 * already carried by the throwable or derives its text, falling back to the first stack-trace
 * line, and marks it as confirm or error. The two stacktrace variants build an error message from
 * fixed keys and attach a ShowStackTraceAction. When run, that action builds a window with the
 * full trace once, then adds that same window to the data object on every call.
 */
package nl.quarara.esp.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.ThrowableUserConfirmationMessage;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.UIMessageException;

public class UIMessageHelper
{
        /**
         * Returns the message contained in the throwable or if there is no message one by the throwable itself.
         * 
         * @param e Throwable
         * @return Message
         */
        public static Message getUIMessage(Throwable e)
        {
                // A UIMessageException already holds a finished message, so it is returned as is
                // and its type is left untouched.
                if (e instanceof UIMessageException) return ((UIMessageException) e).getContainedUIMessage();

                String message;
                // Exceptions give their localized message, which may be null; other throwables get
                // "ShortName: message" from getMessage, which is never null because string
                // concatenation turns a null message into the text "null".
                if (e instanceof Exception)
                        message = e.getLocalizedMessage();
                else
                        message = getMessage(e);

                if (message == null)
                {
                        try
                        {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                String str = sw.toString();

                                // The first printed line is the throwable's own text, such as
                                // "a.b.FooException" when there is no message. If no newline
                                // exists, substring throws and the catch leaves message null.
                                message = str.substring(0, str.indexOf('\n'));
                        }
                        catch (Exception ex)
                        {
                                // Ignore as will be handled below.
                        }
                        if (message != null)
                        {
                                // Cuts everything through "Exception:" (10 characters), so
                                // "a.b.FooException: disk full" becomes " disk full" with its
                                // leading space; a match at position 0 is not cut.
                                int t = message.indexOf("Exception:"); //$NON-NLS-1$
                                if (t > 0)
                                {
                                        message = message.substring(t + 10);
                                }
                        }
                }

                Message uiMessage = new Message(message);
                // Order matters: a confirmation throwable gets "confirm", a UserMessageException
                // keeps the Message default type, and every other throwable gets "error".
                if (e instanceof ThrowableUserConfirmationMessage)
                        uiMessage.setType("confirm");
                else if (!(e instanceof UserMessageException))
                        uiMessage.setType("error");

                return uiMessage;
        }

        /**
         * Returns the class name without package.
         * 
         * @param obj Object
         * @return String
         */
        public static String getShortClassName(Object obj)
        {
                String path = obj.getClass().getName();
                int index;
                // A name without a dot has no package and is returned whole; otherwise
                // "java.lang.String" becomes "String", and a nested class keeps its "Outer$Inner"
                // form.
                if ((index = path.lastIndexOf('.')) == -1)
                        return path;
                return path.substring(index + 1);
        }

        /**
         * Returns the short class name and the message of the Throwable.
         * 
         * @param e Throwable
         * @return String
         */
        public static String getMessage(Throwable e)
        {
                return getShortClassName(e) + ": " + e.getMessage(); //$NON-NLS-1$
        }

        public static Message getUIMessageContainingStacktrace(Throwable t, String adapter, String method)
        {
                // Prefers the localized text and falls back to the plain message when that is
                // null.
                String tm = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getMessage();
                
                // Use just the first line of the errormessage
                if (tm != null && tm.indexOf('\n') > 0) tm = tm.substring(0, tm.indexOf('\n'));
                // Null text selects the key without an argument; otherwise the text is passed as
                // an argument to the second key.
                Message m = tm == null ? new Message("tmp-unexpected-problem1") : new Message("tmp-unexpected-problem2", tm, true);
                // The attached action lets the user open the full stack trace behind this short
                // message.
                m.setAction(new ShowStackTraceAction(t, adapter, method));
                m.setType("error");

                return m;
        }

        /**
         * Same as getUIMessageContainingStacktrace, but the text is not cut at the first newline,
         * so every line reaches the message.
         */
        public static Message getUIMessageContainingStacktraceWithNewLines(Throwable t, String adapter, String method)
        {
                String tm = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getMessage();
                
                Message m = tm == null ? new Message("tmp-unexpected-problem1") : new Message("tmp-unexpected-problem2", tm, true);
                m.setAction(new ShowStackTraceAction(t, adapter, method));
                m.setType("error");

                return m;
        }
        
        /**
         * 
         * Action which shows a screen with the stacktrace of a given throwable.
         *
         */
        static class ShowStackTraceAction extends Action
        {
                private static final long serialVersionUID = 132536377847144969L;
                
                // Throwable.
                Throwable throwable;
                String page;
                String action;
                /**
                 * Built on the first execute and reused afterwards, so the trace text is captured
                 * only once.
                 */
                Window window;
                
                public ShowStackTraceAction(Throwable t, String adapter, String method)
                {
                        throwable = t;
                        page = adapter;
                        action = method;
                        // Running this action does not remove the messages already on screen.
                        setRemoveScreenMessagesOnExecution(false);
                }
                
                public boolean execute(DataObject object) throws Exception
                {
                        // Only the first call builds the window; later calls add the cached one
                        // again.
                        if (window == null)
                        {
                                window = new Window();
                                window.setLabel("message-details");
                                window.setLeft("2%");
                                window.setRight(null);
                                window.setTop("2%");
                                window.setBottom(null);
                        
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                throwable.printStackTrace(pw);
                                String str = sw.toString();
                        
                                TextArea ta = new TextArea();
                                ta.setValueAsString(str);
                                ta.setReadonly(true);
                                ta.setHeight(25);
                                ta.setLength(110);
                                
                                FieldGroup fieldGroup = new FieldGroup(null);
                                fieldGroup.forceBorder(false);
                                fieldGroup.add(ta);
                                window.add(fieldGroup);
                        }
                        
                        object.addUIObject(window);
                        return true;
                }
        }
        
}
