package nl.quarara.esp.adapter;

/**
 * Class to issue subsequent (unique) process ids
 */
public class ProcessIdManager {

  public static ProcessIdManager manager = null;
  private int nextProcessId = 0;

  // Private Constructor
  private ProcessIdManager() {
  }

  // On first request creates the unique id manager or returns the existing id manager
  public static ProcessIdManager getInstance() {
    if (manager == null) {
      manager = new ProcessIdManager();
    }
    return manager;
  }

  // Returns a new, unique, process id
  public int getNewProcessId() {
    // Post-increment hands out 0 first, then 1, 2; after Integer.MAX_VALUE the ids wrap to
    // negative values.
    return nextProcessId++;
  }
}
