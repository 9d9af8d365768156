/*
 * Walks a RELAX NG pattern and returns one ElementInfo for each element it can reach, each filled
 * with children found by walking its content with this same collector and with attributes from an
 * AttributeCollector plus the optional AttributeProvider. Group and interleave join the results of
 * both operands. References, one-or-more and after patterns pass to a single operand. A choice is
 * walked only through its first operand, and only when the matching flag allows it. While an
 * element's content is walked, its name sits on visitedNames, and any default-namespace mapping
 * added for it stays in namespaceMapping; both are undone before the element is returned, so they
 * must stay paired.
 */
package ro.dalvetec.contentcompletion.xml.relaxng;

import com.thaiopensource.relaxng.pattern.AbstractPatternFunction;
import com.thaiopensource.relaxng.pattern.AfterPattern;
import com.thaiopensource.relaxng.pattern.BinaryPattern;
import com.thaiopensource.relaxng.pattern.ChoicePattern;
import com.thaiopensource.relaxng.pattern.ElementPattern;
import com.thaiopensource.relaxng.pattern.GroupPattern;
import com.thaiopensource.relaxng.pattern.InterleavePattern;
import com.thaiopensource.relaxng.pattern.NameClass;
import com.thaiopensource.relaxng.pattern.OneOrMorePattern;
import com.thaiopensource.relaxng.pattern.Pattern;
import com.thaiopensource.relaxng.pattern.RefPattern;
import com.thaiopensource.relaxng.pattern.SimpleNameClass;
import com.thaiopensource.xml.util.Name;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Collects the elements referred from a pattern.
 *
 */
public class CIElementCollector extends AbstractPatternFunction<List<CIElement>> {

	/**
	 * Supplies prefixes for element namespaces. While an element that declares its own namespace
	 * is walked, it also holds an extra mapping for that namespace.
	 */
	private ProxyNamespaceMapping namespaceMapping;
	/**
	 * <code>true</code> if the collector can return non empty groups.
	 */
	private boolean allowNonEmpty;
	/**
	 * <code>true</code> if the collector can return empty groups.
	 */
	private boolean allowEmpty;
	
	/**
	 * Visited names used to avoid jumping endlessly in circular references.
	 */
	private Stack visitedNames = new Stack();
	/**
	 * Provider of attributes.
	 */
	private AttributeProvider attributeProvider;

	/**
	 * Constructor.
	 * 
	 * @param namespaceMapping Namespace mapping.
	 * @param allowNonEmpty <code>true</code> if the collector can return non empty groups.
	 * @param allowEmpty <code>true</code> if the collector can return empty groups.
	 * @param attributeProvider Provider of attributes.
	 */
	public CIElementCollector(final ProxyNamespaceMapping namespaceMapping, 
			final boolean allowNonEmpty,
			final boolean allowEmpty, 
			final AttributeProvider attributeProvider) {
		this.namespaceMapping = namespaceMapping;
		this.allowNonEmpty = allowNonEmpty;
		this.allowEmpty = allowEmpty;
		this.attributeProvider = attributeProvider;
	}

	/**
	 * Default case.
	 * @param p Pattern.
	 * @return Empty list.
	 */
	public List<CIElement> caseOther(final Pattern p) {
		// Pattern kinds with no case of their own here end up in this method and add no elements.
		return Collections.emptyList();
	}

	/**
	 * Case reference.
	 * @param p Pattern.
	 */
	public List<CIElement> caseRef(final RefPattern p) {
		// There is no cycle check at the reference itself. Endless recursion is stopped only at
		// elements, through visitedNames.
		return p.getPattern().apply(this);
	}

	/**
	 * Case element.
	 * @param p Pattern.
	 */
	public List<CIElement> caseElement(final ElementPattern p) {
		final NameClass nameClass = p.getNameClass();
		// A name class that is not one single name, such as any name or a choice of names, has no
		// single name to offer, so it yields nothing.
		if (!(nameClass instanceof SimpleNameClass)) {
			return Collections.emptyList();
		}
		final Name name = ((SimpleNameClass)nameClass).getName();
		// The stack holds the names of the elements whose content is being walked right now. If an
		// element turns up inside its own content, for example list > item > list, the inner list
		// returns an empty list instead of recursing without end.
		if (!visitedNames.contains(name)) {
			final ElementInfo elementInfo = new ElementInfo();
			elementInfo.setName(name.getLocalName());
			elementInfo.setNamespace(name.getNamespaceUri());
			// A null prefix means nothing maps this namespace yet, so the element has to declare
			// it itself.
			String prefix = namespaceMapping.getPrefixForNamespace(elementInfo.getNamespace());
			if(prefix == null) {
				elementInfo.setDeclareXmlns(true);
			} else {
				elementInfo.setPrefix(prefix);
			}
			// The name is pushed before the content is walked, so nested occurrences of the same
			// element see it.
			visitedNames.push(name);
			if(elementInfo.isDeclareXmlns()) {
				// This mapping stays in place only while the content and the attributes are
				// collected, so lookups of this namespace made during that walk find it.
				namespaceMapping.addMapping("", elementInfo.getNamespace());
			}
			// The content is walked with this same collector and the same flags, so choices inside
			// children are filtered in the same way.
			elementInfo.setChildren((List)p.getContent().apply(this));
			// Attributes are gathered by a separate visitor over the same content, while the
			// temporary namespace mapping is still in place.
			List attributes = (List)p.getContent().apply(new AttributeCollector(namespaceMapping));
			if(attributeProvider != null) {
				List extraAttributes = attributeProvider.getAttributes(elementInfo.getName(), elementInfo.getNamespace());
				if(extraAttributes != null && !extraAttributes.isEmpty()) {
					// When the schema yields no attribute list, the provider's list is used on its
					// own.
					if(attributes == null) {
						attributes = extraAttributes;
					} else {
						// A new list is built, with schema attributes first and then provider
						// attributes, so neither list handed in is changed.
						List newList = new ArrayList();
						newList.addAll(attributes);
						newList.addAll(extraAttributes);
						attributes = newList;
					}
				}
			}
			elementInfo.setAttributes(attributes);
			if(elementInfo.isDeclareXmlns()) {
				// This must match the addMapping above. Otherwise the mapping would stay in effect
				// for elements visited later.
				namespaceMapping.removeLastMapping();
			}
			visitedNames.pop();
			final List<CIElement> l = new ArrayList<CIElement>(1);
			l.add(elementInfo);
			return l;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Case group, interleave.
	 * @param p Pattern.
	 */
	public List<CIElement> collectBinary(final BinaryPattern p) {
		// The order is kept: group(a, b) gives [a, b]. Nested elements already returned their own
		// lists, which are merged here.
		final List list1 = (List)p.getOperand1().apply(this);
		final List list2 = (List)p.getOperand2().apply(this);
		final List<CIElement> result = new ArrayList<CIElement>(list1.size() + list2.size());
		result.addAll(list1);
		result.addAll(list2);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.AbstractPatternFunction#caseGroup(com.thaiopensource.relaxng.pattern.GroupPattern)
	 */
	public List<CIElement> caseGroup(final GroupPattern p) {
		return collectBinary(p);
	}
	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.AbstractPatternFunction#caseInterleave(com.thaiopensource.relaxng.pattern.InterleavePattern)
	 */
	public List<CIElement> caseInterleave(final InterleavePattern p) {
		// Interleave is handled exactly like group, so the operand order in the schema sets the
		// order of the results.
		return (List)collectBinary(p);
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.AbstractPatternFunction#caseOneOrMore(com.thaiopensource.relaxng.pattern.OneOrMorePattern)
	 */
	public List<CIElement> caseOneOrMore(final OneOrMorePattern p) {
		// The repeated operand is walked once, which is enough to list its elements.
		return p.getOperand().apply(this);
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.AbstractPatternFunction#caseChoice(com.thaiopensource.relaxng.pattern.ChoicePattern)
	 */
	public List<CIElement> caseChoice(final ChoicePattern p) {
		// 0 is the empty content type
		if (p.getOperand2().getContentType() == 0) {
			// An empty second operand makes the choice an optional first operand. For example,
			// choice(a, empty) gives [a] only when allowEmpty is true.
			if (allowEmpty) {
				return p.getOperand1().apply(this);
			}
		} else {
			// Both branches have content, but only the first operand is walked, and only when
			// allowNonEmpty is true. The second branch is never read.
			if (allowNonEmpty) {
				return p.getOperand1().apply(this);
			}
		}
		// Reached when the flag for this kind of choice is false.
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.AbstractPatternFunction#caseAfter(com.thaiopensource.relaxng.pattern.AfterPattern)
	 */
	public List<CIElement> caseAfter(final AfterPattern p) {
		// Only the first operand is walked. The second operand of an after pattern adds nothing.
		return p.getOperand1().apply(this);
	}
}
