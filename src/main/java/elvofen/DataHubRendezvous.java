package elvofen;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 *
 * implements a DataHubRendezvous. This class manages the associations 
 * between DataHubBaseApplets (in charge of the panels) and their
 * DataHubListener children.
 * 
 * 
 */
public class DataHubRendezvous {

    /**
     * construct a DataHubRendezvous and call the garbage-collector
     */
    DataHubRendezvous() {
        // clean up before we get started
        System.gc();
        System.runFinalization();
    }

    /**
     * remove a child component
     * 
     * 
     * @param child the child component to remove.
     */
    void RemoveChild(DataHubListener child) {
        // Does not detach the child from its parent; callers that need that call setParent
        // themselves.
        synchronized (mutex) {
            if (children.contains(child)) {
                children.remove(child);
            }
        }
    }

    /**
     * remove a parent and detach its children
     * 
     * 
     * @param parent the particular parent component to remove.
     */
    void RemoveParent(DataHubBaseApplet parent) {
        synchronized (mutex) {
            // Lock order is mutex first, then the parent's m_children. Other code taking both
            // locks must use the same order to avoid deadlock.
            if (parents.contains(parent)) {
                parents.remove(parent);

                // disassociate all the children
                synchronized (parent.m_children) {
                    ListIterator it = parent.m_children.listIterator();
                    while (it.hasNext()) {
                        try {
                            DataHubListener child = (DataHubListener) it.next();
                            child.setParent(null);

                            // see if the parent name matches the child's
                            if (parent.m_name.compareTo(child.m_parentname) == 0) {
                                RemoveChild(child);
                                AddChild(child);
                            }
                        } catch (Exception e) {
                            System.out.println("RemoveParent " + e.toString());
                        }
                    }
                }
            }
        }

    }

    /**
     * Add a child to the children list and attach it to its parent, if present
     * 
     * 
     * @param child the child component to add to the child list.
     */
    void AddChild(DataHubListener child) {
        synchronized (mutex) {
            // Children may register before their parent. They stay listed and are attached later
            // by AddParent.
            if (!children.contains(child)) {
                if (children.add(child) == false) {
                    System.out.println("Failed to add child to: " + child.m_parentname + ": " + child.m_name + "(" + child.getClass().toString() + ")");
                }

                // find the parent 
                ListIterator it = parents.listIterator();
                while (it.hasNext()) {
                    DataHubBaseApplet parent = (DataHubBaseApplet) it.next();

                    // see if the parent name matches the child's
                    try {
                        // setParent is called for every listed parent with the same name, in list
                        // order. A null m_parentname throws here and is logged.
                        if (parent.m_name.compareTo(child.m_parentname) == 0) {
                            child.setParent(parent);
                        }
                    } catch (Exception e) {
                        System.out.println("AddChild " + e.toString());
                        e.printStackTrace();
                        System.out.println("   Parent name: " + parent.m_name);
                        System.out.println("   Child name: " + child.m_name);
                        System.out.println("   Child parent: " + child.m_parentname);
                    }
                }

                // make sure the child was properly added
                if (children.contains(child) == false) {
                    System.out.println("Child was added, but not there!");
                }
            } else {
                System.out.println("Child added twice to: " + child.m_parentname
                        + ", child " + child.m_name + "(" + child.getClass().toString() + ")");
            }
        }
    }

    /**
     * Add a parent and associate all it's listener children.
     * 
     * @param parent the specific parent to add as a parent
     */
    void AddParent(DataHubBaseApplet parent) {
        synchronized (mutex) {
            if (!parents.contains(parent)) {
                parents.add(parent);

                // associate the parent to all the children
                ListIterator it = children.listIterator();
                while (it.hasNext()) {
                    try {
                        DataHubListener child = (DataHubListener) it.next();

                        // see if the parent name matches the child's
                        if (parent.m_name.compareTo(child.m_parentname) == 0) {
                            child.setParent(parent);
                        }
                    } catch (Exception e) {
                        System.out.println("AddParent " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    
    /**
     * Static, so every instance shares one registry, and constructing another DataHubRendezvous
     * does not reset it.
     */
    static LinkedList children = new LinkedList();
    static LinkedList parents = new LinkedList();
    /**
     * Used only as the lock guarding both lists.
     */
    static LinkedList mutex = new LinkedList();
}
