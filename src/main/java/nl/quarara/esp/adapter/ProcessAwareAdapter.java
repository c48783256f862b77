package nl.quarara.esp.adapter;

import nl.quarara.esp.dataobject.DataObject;

public abstract class ProcessAwareAdapter extends Adapter {
  private ESPProcess theProcess = null;

  public ProcessAwareAdapter(DataObject dataObject) {
    super(dataObject);
  }

  public ProcessAwareAdapter(ESPProcess aProcess, DataObject dataObject) {
    super(dataObject);
    setProcess(aProcess);
  }

  protected void setProcess(ESPProcess aProcess) {
    theProcess = aProcess;
  }

  public ESPProcess getProcess() {
    return theProcess;
  }

  /**
   * Maps an adapter page name to the corresponding page name within this adapter's process.
   * 
   * @param adapterPage the adapter page name
   * @return the process adapter page name
   */

  public String getProcessAdapterPageName(String adapterPage) {
    return theProcess.getProcessAdapterName(adapterPage);
  }

  public int getFrameId() {
    return theProcess.getProcessId();
  }

  protected String getHelpPageName() {
    return getUnqualifiedName(theProcess.getProcessPageName()) + "_"
        + getUnqualifiedName(getClass().getName());
  }

  public String getDescription() {
    return super.getDescription();
  }

  public String getProcessIconUrl() {
    return "";
  }

  public void killProcesses(DataObject dataObject) throws Exception {
    ActiveProcesses activeProcesses = dataObject.getActiveProcesses();
    activeProcesses.killActiveProcesses(this, dataObject);
  }

}
