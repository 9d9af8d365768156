package ro.dalvetec.ecss.dita.reference.ditavalref;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.mapeditor.DitaMapContextResolver;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefUtil;
import ro.dalvetec.ecss.dita.reference.keyref.context.ContextNode;
import ro.dalvetec.ecss.dita.reference.keyref.context.TopicContextNode;
import ro.dalvetec.ecss.dita.DitaElementUtil;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.Application;

/**
 * Translator utilities between {@link Stack} object containing ditavalref URLs and a {@link String} format.
 */
public final class DitavalrefStackUtil {
  private static final Logger logger = LoggerFactory.getLogger(DitavalrefStackUtil.class.getName());

  /**
   * The key inside the map properties that keep the stack
   */
  public static final String STACK_KEY = "DitavalrefStack";

  /**
   * Separator between stack elements when encoded in a String object
   */
  private static final String SEPARATOR = "|";

  /**
   * Private constructor
   */
  private DitavalrefStackUtil() {}

  /**
   * Build the ditavalref stack for an author node.
   * 
   * @param currentNode Current document node.
   * 
   * @return The stack with ditavalref URLs for this place in document or <code>null</code>.
   */
  public static Stack<String> buildStack(AuthorNode currentNode) {
    // Walks from the node up to the root, inserting each topic or map reference at index 0, so the
    // list ends up root-first. Pushing in that order puts the outermost reference at the bottom of
    // the stack and the innermost on top.
    Stack<String> ditavalrefStack = new Stack<String>();
    if(currentNode != null) {
      List<AuthorElement> orderedParents = new ArrayList<AuthorElement>();
      
      AuthorNode iterationNode = currentNode;
      while(iterationNode != null) {
        if(iterationNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          AuthorElement element = (AuthorElement) iterationNode;
          if(DitaElementUtil.isTopicRef(element) || DitaElementUtil.isMapRef(element)) {
            orderedParents.add(0, element);
          }
        }
        
        iterationNode = iterationNode.getParent();
      }
      
      for (AuthorElement authorElement : orderedParents) {
        pushHref(authorElement, ditavalrefStack);
      }
    }
    
    // An empty stack is reported as null, so this method never returns an empty stack and callers
    // only need to test for null.
    if(ditavalrefStack.isEmpty()) {
      ditavalrefStack = null;
    }
    
    return ditavalrefStack;
  }

  /**
   * Add the href value, if it is a ditavalref, to the stack.
   * 
   * @param element Element to process.
   * @param ditavalrefStack Ditavalref stack to fill in.
   */
  private static void pushHref(AuthorElement element, Stack<String> ditavalrefStack) {
    // Only the first ditavalref child counts. Extra siblings are logged and ignored.
    List<AuthorElement> ditavalrefs = DitaElementUtil.getMatchingChildren(element, " ditavalref-d/ditavalref ");
    if(ditavalrefs != null && !ditavalrefs.isEmpty()) {
      if(ditavalrefs.size() > 1) {
        // Present only the first branch
        logger.debug("Branch with {} sibling ditavalrefs, only the first branch is presented.", ditavalrefs.size());
      }
      AttrValue href = ditavalrefs.get(0).getAttribute("href");
      if(href != null && href.getValue() != null && !href.getValue().isEmpty()) {
        try {
          // The href is resolved against the element's XML base URL, so stored entries are
          // absolute. An href that cannot be resolved is logged and skipped, so the stack can hold
          // fewer entries than there are references.
          ditavalrefStack.push(new URL((element).getXMLBaseURL(), href.getValue()).toString());
        } catch (MalformedURLException e) {
          logger.warn("Unable to resolve ditavalref href: " + href.getValue(), e);
        }
      }
    }
        
  }
  
  /**
   * Encode the ditavalref stack in a single string.
   * 
   * @param ditavalrefStack Stack to encode.
   * 
   * @return The single string.
   */
  public static String encodeStack(Stack<String> ditavalrefStack) {
    // Null and empty stacks both encode to null.
    if(ditavalrefStack != null && !ditavalrefStack.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // Index 0 is the bottom of the stack, so the string runs bottom to top. For example, [a, b]
      // becomes "a|b", and decodeStack pushes in the same order, which keeps the order across a
      // round trip.
      for (int i = 0; i < ditavalrefStack.size(); i++) {
        if (i > 0) {
          sb.append(SEPARATOR);
        }
        // Each URL is component-encoded so that a "|" inside a URL cannot be mistaken for the
        // separator.
        sb.append(URLUtil.encodeURIComponent(ditavalrefStack.get(i)));
      }
      
      return sb.toString();
    }
    return null;
  }
  
  /**
   * Decode a ditavalref stack from a single string that was encoded
   * using {@link #encodeStack(Stack)}.
   * 
   * @param encodedStack Concatenated string that represents the ditavalref stack
   * 
   * @return The split stack instance.
   */
  public static Stack<String> decodeStack(String encodedStack) {
    // Null and empty input both decode to null.
    if(encodedStack != null && !encodedStack.isEmpty()) {
      Stack<String> ditavalrefStack = new Stack<String>();
      
      // Split the value
      String[] hrefs = encodedStack.split("\\" + SEPARATOR);
      for (String href : hrefs) {
        // Empty segments are dropped. For example, "a||b" decodes to [a, b].
        if (href != null && !href.isEmpty()) {
          ditavalrefStack.push(URLUtil.decodeURIComponent(href));
        }
      }
      
      // A string made only of separators, such as "||", decodes to null rather than an empty
      // stack.
      if(ditavalrefStack.isEmpty()) {
        ditavalrefStack = null;
      }
      return ditavalrefStack;
    }
    
    return null;
  }

  /**
   * Read the stack, first to decode.
   * 
   * @param uiParams The map which can possibly contain that ditavalref list or info for their computing.
   * 
   * @return The decoded stack.
   */
  public static Stack<String> readStack(Map<String, String> uiParams) {
    Stack<String> stack = null;
    
    // A stack stored under STACK_KEY takes precedence. The editor is consulted only when none is
    // stored or it decodes to null.
    if(uiParams != null) {
      // Could read directly the stack
      stack = DitavalrefStackUtil.decodeStack(uiParams.get(STACK_KEY));
    }
    
    if(stack == null && uiParams != null) {
      stack = resolveStack(uiParams);
    }
    
    return stack;
  }

  /**
   * A key reference context object was provided, resolve the stack in the editor.
   * 
   * @param uiParams The map that contains the key reference context.
   * 
   * @return The ditavalref stack for that context, or <code>null</code>.
   */
  private static Stack<String> resolveStack(Map<String, String> uiParams) {
    KeyrefUtil.KeyrefContext context = KeyrefUtil.resolveContext(uiParams);
    // Resolution is attempted only for a context that has no map URL. In that case the node is
    // looked up at the context offset in the current editor.
    if(context != null && context.getMapUrl() == null) {
      // Provide the context details but not the map - search for the node in the current editor file inside the editor
      try {
        Application application = Application.getInstance();
        if(application != null) {
          DitaMapContextResolver contextResolver = application.getDITAMapContextResolver();
          if(contextResolver != null) {
            ContextNode contextNode = contextResolver.getContextNode(context.getUrl(), context.getOffset());
            // Only a topic context node yields a stack. Any other kind of node returns null.
            if(contextNode instanceof TopicContextNode) {
              return DitavalrefStackUtil.buildStack(((TopicContextNode) contextNode).getNode());
            }
          }
        }
      } catch (BadLocationException e) {
        // A bad offset is logged, and the method falls through to return null.
        logger.warn("Bad context node for resolving ditavalrefs. " + e.getMessage(), e);
      }
    }
    return null;
  }
  
  /**
   * Store the ditavalref stack in the map from an author node context.
   * 
   * @param currentNode Current author node.
   * @param uiParams Map to fill in.
   */
  public static void storeStack(AuthorNode currentNode, Map<String, String> uiParams) {
    if(uiParams == null) {
      return;
    }
    
    // If no stack can be built, the key is removed so that a stale value from an earlier call is
    // not left in the map.
    Stack<String> stack = buildStack(currentNode);
    if (stack != null && !stack.isEmpty()) {
      String encodedStack = DitavalrefStackUtil.encodeStack(stack);
      uiParams.put(STACK_KEY, encodedStack);
    } else {
      uiParams.remove(STACK_KEY);
    }
  }

  /**
   * Compare the ditavalref stacks.
   * 
   * @param stack1 Stack 1.
   * @param stack2 Stack 2.
   * 
   * @return Equal or not.
   */
  public static boolean equalStacks(Stack<String> stack1, Stack<String> stack2) {
    // Equality is delegated to Equaler.verifyEquals.
    return Equaler.verifyEquals(stack1, stack2);
  }
}
