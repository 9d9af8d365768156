/*
 * Builds a flat, duplicate-free list of ElementInfo for every element name that can be reached
 * from a pattern, at any depth. caseElement records names through the NameClassVisitor callbacks
 * while inElement is TRUE. It then queues the element's content in pendingPatterns instead of
 * descending into it. collect walks the start pattern and then the queue, which keeps growing as
 * it is read, so each distinct content pattern is walked once and recursive schemas still end.
 * Nothing is cleared between calls, so calling collect again on the same instance adds to the same
 * list and returns it.
 */
package ro.dalvetec.contentcompletion.xml.relaxng;

import com.thaiopensource.relaxng.pattern.AfterPattern;
import com.thaiopensource.relaxng.pattern.AttributePattern;
import com.thaiopensource.relaxng.pattern.ChoicePattern;
import com.thaiopensource.relaxng.pattern.DataExceptPattern;
import com.thaiopensource.relaxng.pattern.DataPattern;
import com.thaiopensource.relaxng.pattern.ElementPattern;
import com.thaiopensource.relaxng.pattern.EmptyPattern;
import com.thaiopensource.relaxng.pattern.ErrorPattern;
import com.thaiopensource.relaxng.pattern.GroupPattern;
import com.thaiopensource.relaxng.pattern.InterleavePattern;
import com.thaiopensource.relaxng.pattern.ListPattern;
import com.thaiopensource.relaxng.pattern.NameClass;
import com.thaiopensource.relaxng.pattern.NameClassVisitor;
import com.thaiopensource.relaxng.pattern.NotAllowedPattern;
import com.thaiopensource.relaxng.pattern.OneOrMorePattern;
import com.thaiopensource.relaxng.pattern.Pattern;
import com.thaiopensource.relaxng.pattern.PatternFunction;
import com.thaiopensource.relaxng.pattern.RefPattern;
import com.thaiopensource.relaxng.pattern.TextPattern;
import com.thaiopensource.relaxng.pattern.ValuePattern;
import com.thaiopensource.util.VoidValue;
import com.thaiopensource.xml.util.Name;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Walks a pattern and collects one ElementInfo per element name it reaches. Element content is not
 * walked from caseElement, only queued by registerPattern; collect then visits the queued entries
 * that are not AfterPatterns.
 */
public class ElementNameCollector implements PatternFunction<VoidValue>, NameClassVisitor{
	/**
	 * Result list. Duplicates are kept out by contains, which depends on ElementInfo equality.
	 */
	private ArrayList collectedElements = new ArrayList();
	/**
	 * Queue of element content patterns. It is appended to while collect iterates over it.
	 */
	private Vector pendingPatterns = new Vector();
	/**
	 * Keyed by pattern, this map tells registerPattern whether a pattern is already queued. It
	 * maps each one to an id such as "p0".
	 */
	private final Hashtable patternIds = new Hashtable();
	/**
	 * TRUE only while an element's name class is visited, and visitName records names only then.
	 * caseElement resets it to null afterwards, and caseAttribute sets FALSE.
	 */
	private Boolean inElement;
	/**
	 * Set by each collect call. When it is null, every namespaced element is marked to declare its
	 * namespace.
	 */
	private ProxyNamespaceMapping namespaceMapping = null;
	/**
	 * Provider of the attributes.
	 */
	private final AttributeProvider attributeProvider;

	/**
	 * Constructor.
	 * 
	 * @param attributeProvider Provider of the attributes.
	 */
	public ElementNameCollector(final AttributeProvider attributeProvider) {
		this.attributeProvider = attributeProvider;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseAfter(com.thaiopensource.relaxng.pattern.AfterPattern)
	 */
	public VoidValue caseAfter(final AfterPattern p) {
		// After patterns add no names, and collect also skips any that were queued.
		return VoidValue.VOID;
	}
	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseAttribute(com.thaiopensource.relaxng.pattern.AttributePattern)
	 */
	public VoidValue caseAttribute(final AttributePattern p) {
		// Attribute names are not recorded. Neither the name class nor the content of the
		// attribute is visited.
		inElement = Boolean.FALSE;
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseData(com.thaiopensource.relaxng.pattern.DataPattern)
	 */
	public VoidValue caseData(final DataPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseDataExcept(com.thaiopensource.relaxng.pattern.DataExceptPattern)
	 */
	public VoidValue caseDataExcept(final DataExceptPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseElement(com.thaiopensource.relaxng.pattern.ElementPattern)
	 */
	public VoidValue caseElement(final ElementPattern p) {
		// The flag is set around the name class visit only, so names reached from the content
		// later are handled under whatever state the walk reaches then.
		inElement = Boolean.TRUE;
		p.getNameClass().accept(this);
		inElement = null;
		// The content is queued, not walked, so nested elements are found when collect reaches
		// this entry. Recursive content is therefore visited only once.
		registerPattern(p.getContent());
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseEmpty(com.thaiopensource.relaxng.pattern.EmptyPattern)
	 */
	public VoidValue caseEmpty(final EmptyPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseError(com.thaiopensource.relaxng.pattern.ErrorPattern)
	 */
	public VoidValue caseError(final ErrorPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseList(com.thaiopensource.relaxng.pattern.ListPattern)
	 */
	public VoidValue caseList(final ListPattern p) {
		p.getOperand().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseNotAllowed(com.thaiopensource.relaxng.pattern.NotAllowedPattern)
	 */
	public VoidValue caseNotAllowed(final NotAllowedPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseText(com.thaiopensource.relaxng.pattern.TextPattern)
	 */
	public VoidValue caseText(final TextPattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseValue(com.thaiopensource.relaxng.pattern.ValuePattern)
	 */
	public VoidValue caseValue(final ValuePattern p) {
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitName(com.thaiopensource.xml.util.Name)
	 */
	public void visitName(final Name name) {
		// Comparing by identity works because inElement is only ever set to the Boolean.TRUE or
		// Boolean.FALSE constants, or to null.
		if (inElement == Boolean.TRUE) {
			ElementInfo elementInfo = new ElementInfo();
			elementInfo.setName(name.getLocalName());
			elementInfo.setNamespace( name.getNamespaceUri());
			// Names with no namespace or an empty one get neither a prefix nor the declare flag.
			if(name.getNamespaceUri() != null && !name.getNamespaceUri().equals("")) {
				if(namespaceMapping != null) {
					String prefix = namespaceMapping.getPrefixForNamespace(elementInfo.getNamespace());
					if(prefix == null) {
						elementInfo.setDeclareXmlns(true);
					} else {
						elementInfo.setPrefix( prefix);
					}
				} else {
					// With no mapping available, the namespace cannot be resolved to a prefix, so
					// the element declares it.
					elementInfo.setDeclareXmlns(true);
				}
			}
			// The check runs before collectAttributes, so attributes are gathered once for each
			// distinct element that is kept.
			if(!collectedElements.contains(elementInfo)) {
			  elementInfo.collectAttributes(attributeProvider);
			  collectedElements.add(elementInfo);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitNull()
	 */
	public void visitNull() {
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseGroup(com.thaiopensource.relaxng.pattern.GroupPattern)
	 */
	public VoidValue caseGroup(final GroupPattern p) {
		p.getOperand1().apply(this);
		p.getOperand2().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseInterleave(com.thaiopensource.relaxng.pattern.InterleavePattern)
	 */
	public VoidValue caseInterleave(final InterleavePattern p) {
		p.getOperand1().apply(this);
		p.getOperand2().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseChoice(com.thaiopensource.relaxng.pattern.ChoicePattern)
	 */
	public VoidValue caseChoice(final ChoicePattern p) {
		// Unlike CIElementCollector, both branches of a choice are walked, since every possible
		// name is wanted.
		p.getOperand1().apply(this);
		p.getOperand2().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseOneOrMore(com.thaiopensource.relaxng.pattern.OneOrMorePattern)
	 */
	public VoidValue caseOneOrMore(final OneOrMorePattern p) {
		p.getOperand().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.PatternFunction#caseRef(com.thaiopensource.relaxng.pattern.RefPattern)
	 */
	public VoidValue caseRef(final RefPattern p) {
		// References are followed directly. Recursion through elements stops because element
		// content goes to the queue rather than being walked.
		p.getPattern().apply(this);
		return VoidValue.VOID;
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitChoice(com.thaiopensource.relaxng.pattern.NameClass, com.thaiopensource.relaxng.pattern.NameClass)
	 */
	public void visitChoice(final NameClass nameClass1, final NameClass nameClass2) {
		// A name choice records each side, so a choice of names a and b adds both a and b.
		nameClass1.accept(this);
		nameClass2.accept(this);
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitNsName(java.lang.String)
	 */
	public void visitNsName(final String ns) {
		
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitNsNameExcept(java.lang.String, com.thaiopensource.relaxng.pattern.NameClass)
	 */
	public void visitNsNameExcept(final String ns, final NameClass nc) {
		// The namespace part itself yields no name. Only the except clause is visited.
		nc.accept(this);
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitAnyName()
	 */
	public void visitAnyName() {
		
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitAnyNameExcept(com.thaiopensource.relaxng.pattern.NameClass)
	 */
	public void visitAnyNameExcept(final NameClass nc) {
		// An any-name yields no name of its own. Only the except clause is visited.
		nc.accept(this);
	}

	/* (non-Javadoc)
	 * @see com.thaiopensource.relaxng.pattern.NameClassVisitor#visitError()
	 */
	public void visitError() {
		
	}

	/**
	 * Queues a pattern only the first time it is seen. Its id is "p" plus the queue size before it
	 * is added, so the third distinct pattern gets "p2".
	 */
	private void registerPattern(final Pattern pattern) {
		String id = (String) patternIds.get(pattern);
		if (id == null) {
			id = "p" + pendingPatterns.size();
			pendingPatterns.add(pattern);
			patternIds.put(pattern, id);
		}
	}  
	
	/**
	 * Collects the element names.
	 * 
	 * @param pattern Pattern to visit.
	 * @param namespaceMapping Namespace mapping used for the prefixes. Can be null.
	 */
	public List collect(final Pattern pattern, ProxyNamespaceMapping namespaceMapping) {
        // Stored for visitName to use during this walk.
        this.namespaceMapping = namespaceMapping;
		pattern.apply(this);
		// The size is read again on every pass, so content queued while earlier entries are walked
		// is handled too. The loop ends once no new distinct pattern gets queued.
		for (int i = 0; i < pendingPatterns.size(); i++) {
			final Pattern p = (Pattern)pendingPatterns.get(i);
			if (!(p instanceof AfterPattern)) {
				// The pattern is already queued, so this call has no effect.
				registerPattern(p);
				p.apply(this);
			}
		}
		// The internal list is returned itself, not a copy.
		return collectedElements;
	}
}
