/*
 * Serializable holder that bundles a UI object data container with a process id, a frame id and a
 * vector of closed processes. The four-argument constructor is the only place these are set and
 * the getters only read them; the no-argument constructor leaves every field null.
 */
package nl.quarara.esp.helpers;

import java.io.Serializable;
import java.util.Vector;

import nl.quarara.esp.uiobjects.UIObjectDatacontainer;

public class UIObjectRepresentitive implements Serializable
{

        static final long serialVersionUID = -11966453695785133L;

        public static String PROCESS_ID_SEPERATOR = "#"; //$NON-NLS-1$

        /**
         * Raw Vector with no element type; it stays null unless passed to the constructor.
         */
        private Vector closedProcesses = null;
        private String processId;
        private String frameId;
        private UIObjectDatacontainer dataContainer;

        public UIObjectRepresentitive()
        {
        }

        public UIObjectRepresentitive(UIObjectDatacontainer uiObjectDatacontainer, String processId, String frameId,
                        Vector closedProcesses)
        {
                this.processId = processId;
                this.frameId = frameId;
                // Stores the caller's vector itself, so later changes made through either
                // reference are seen by both.
                this.closedProcesses = closedProcesses;
                this.dataContainer = uiObjectDatacontainer;
        }

        /**
         * @return the processId
         */
        public String getProcessId()
        {
                return processId;
        }

        /**
         * @return the closedProcesses
         */
        public Vector getClosedProcesses()
        {
                return closedProcesses;
        }

        /**
         * @return the frameId
         */
        public String getFrameId()
        {
                return frameId;
        }

        /**
         * @return the dataContainer
         */
        public UIObjectDatacontainer getUIObjectDatacontainer()
        {
                return dataContainer;
        }

}
