/*
 * Parses one XPath location step and applies it to a list of kXML nodes. parseStep splits the text
 * into an axis, an optional namespace prefix, a node test and a bracketed predicate. selectFrom
 * reads those fields to build the result list and runs an ElementFilter over it when there is a
 * predicate. parseStep must run first, because it is what sets axis. The handled axes are child,
 * descendant, parent, attribute and the empty axis used for "/" and ".".
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public final class XPathStep 
{
    public String axis;

    public String nodeTest;

    public String prefix;
    
    public String predicate;

    public final void parseStep(String nodePath) 
    {
        int markerPos;

        predicate = null;
        prefix = null;
        if((markerPos = nodePath.indexOf("[")) != -1)
        {
            // The predicate is the text between the first '[' and the last ']', so
            // "item[@id='a'][2]" keeps "@id='a'][2".
            predicate = nodePath.substring(markerPos + 1, nodePath.lastIndexOf(']'));
            nodePath = nodePath.substring(0, markerPos);
        }
        
        axis = "";
        // A leading '//' gives the descendant axis. '/', '.' and '..' get special node tests, and
        // '..' also gets the parent axis.
        if(nodePath.startsWith("//"))
        {
            nodeTest = nodePath.substring(2);
            axis = "descendant";
        }
        else if(nodePath.equals("/"))
            nodeTest = "/";       
        else 
        {
            if(nodePath.startsWith(".."))
            {
                axis = "parent";
                nodeTest = "..";
            } 
            else if(nodePath.startsWith("."))
                nodeTest = ".";
             else 
             {
                if(nodePath.indexOf("::") == -1)
                {
                    if(!nodePath.startsWith("@"))
                        axis = "child";
                    else 
                    { 
                        axis = "attribute";
                        nodePath = nodePath.substring(1);
                    }
                } 
                else 
                {
                      int colonPos;
                      // For "descendant::a:b" the axis is descendant, and the rest goes on to the
                      // prefix split below, which gives prefix a and node test b.
                      if((colonPos = nodePath.indexOf("::")) != -1) 
                      {
                          axis = nodePath.substring(0, colonPos);
                          nodePath = nodePath.substring(colonPos + 2);
                      }
                }
            }
                nodeTest = nodePath;
                
                //split off a namespace prefix
                if((markerPos = nodeTest.indexOf(":")) != -1) 
                {
                   prefix = nodeTest.substring(0, markerPos);
                   nodeTest = nodeTest.substring(markerPos + 1);
                }
        } 
    }

    public final Vector selectFrom(Vector nodes) 
    {
        Vector targets = new Vector();
         
        
        int c = nodes.size();
        
        
        if(axis.equals("child") || axis.equals("descendant"))
        {
            for(int i = 0; i < c; i++) 
            {
                Node el = (Node)nodes.elementAt(i);
                int n = el.getChildCount();
                for(int j = 0; j < n; j++) 
                {
                    if(el.getType(j) == Node.ELEMENT) 
                    {
                        Element child;
                        String s = (child = (Element)el.getChild(j)).getName();
                        // When there is a prefix, names are compared without their own prefix, and
                        // the prefix is checked separately below.
                        if(prefix != null)
                          s = s.substring(s.indexOf(':') + 1);
                        
                        if(nodeTest.equals("*") || nodeTest.equals(s) || 
                            nodeTest.equals("node()"))
                        {
                          if(prefix != null && 
                             !child.getName().startsWith(prefix + ":")) 
                          {            
                            ;
                          } 
                          else 
                          {
                            targets.addElement(child);
                          }
                        }
                        else if(nodeTest.equals("text()") && axis.equals("descendant"))
                          targets.addElement(child.getText(0));
                        
                          
                        // Descendant steps recurse into every element child, whether or not that
                        // child matched.
                        if(axis.equals("descendant"))
                          collectDescendants(child, targets);
                    }
                    else if(el.getType(j) == Node.TEXT && nodeTest.equals("text()"))
                      targets.addElement(el.getText(j));
                }
            }
        }
        
        // Parent and attribute steps cast each node to Element, so the list must hold only
        // elements for these steps.
        if(axis.equals("parent"))
        {
            for(int i = 0; i < c; i++)
              targets.addElement(((Element)nodes.elementAt(i)).getParent());
        }

        if(axis.equals("attribute"))
        {
            for(int i = 0; i < c; i++) 
            {
               String val;
               
               // Attributes are looked up in the empty namespace, and a node without the attribute
               // adds nothing.
               if((val = ((Element)nodes.elementAt(i)).
                         getAttributeValue("", nodeTest)) != null)
                 targets.addElement(val);
            }
        }

        if(axis.equals("")) 
        {
            if(nodeTest.equals("/")) 
            {
                Object firstNode = null;
                int total = nodes.size();
                // Finds the first Element in the list. If there is none, the input vector is
                // returned as it is, without being cleared.
                for(int i = 0; i < total && !((firstNode = nodes.elementAt(i)) instanceof Element); i++)
                  ;  //find the first element node

                if(!(firstNode instanceof Element)) 
                {
                  return nodes;
                } 
                else 
                {
                    Object f;
                    
                    // Walks parent links up to the topmost node, which becomes the only result.
                    while((f = ((Element)firstNode).getParent()) != null)
                      firstNode = f;//walk up to the root
                    
                    targets.addElement(firstNode);
                }
            }
            else if(nodeTest.equals(".")) 
            {
                for(Enumeration t = nodes.elements(); t.hasMoreElements(); targets.addElement(t.nextElement()))
                  ;
            }
        }
        
        if(predicate != null) 
        {
            ElementFilter ef = new ElementFilter(targets, predicate);
            targets = ef.matches;
        }
        // The caller's input vector is emptied before returning, so its contents are gone after
        // this call.
        nodes.removeAllElements();
        return targets;
    }

    /**
     * Adds every matching element at any depth below element, in document order with each parent
     * before its descendants. It applies the same name and prefix tests as selectFrom.
     */
    private void collectDescendants(Node element, Vector children)
    {
        int elementSize = element.getChildCount();
        for(int i = 0; i < elementSize; i++)
        {
            if(element.getType(i) == Node.ELEMENT)
            {
                Element el;

                String s = (el = (Element)element.getChild(i)).getName();
                if(prefix != null)
                  s = s.substring(s.indexOf(':') + 1);

                if((nodeTest.equals("*") || nodeTest.equals(s) || nodeTest.equals("node()")) &&
                   (prefix == null || el.getName().startsWith(prefix + ":"))) 
                {
                  children.addElement(el);
                }
                collectDescendants(el, children);
            }
        }
    }
}
