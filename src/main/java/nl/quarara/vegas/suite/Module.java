/*
 * Describes a module by name, label, main adapter class and menu bar class.
 */
package nl.quarara.vegas.suite;

public interface Module {

    public String getModuleName();
    public String getModuleLabel();
    public Class getMainAdapter();
    public Class getMenuBar();


}
