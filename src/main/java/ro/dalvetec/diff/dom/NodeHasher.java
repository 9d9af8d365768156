/*
 * Turns a DOM node into a canonical string shaped by the DiffInfo options, and optionally into a
 * lowercase hex SHA-256 digest of that string. serialize makes a short-lived instance holding the
 * options, and appendRoot walks the tree through appendNode and appendContainer. Each emitted
 * field is a DOM node-type number or a value, each followed by a separator. Parts the options
 * ignore (text, CDATA, comments, processing instructions, doctype, prefixes, namespaces,
 * surrounding whitespace) are left out, so nodes that differ only in those parts give the same
 * string.
 */
package ro.dalvetec.diff.dom;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

import ro.dalvetec.diff.factory.DiffInfo;

public final class NodeHasher {

    /**
     * SHA-256 yields 32 bytes, so hash returns 64 hex characters.
     */
    private static final String HASH_ALGORITHM = "SHA-256";

    /**
     * The ASCII unit separator follows every field so adjacent fields cannot run together. XML 1.0
     * does not allow this character in documents, so parsed text cannot contain it.
     */
    private static final char SEPARATOR = (char) 0x1f;

    private final DiffInfo options;

    /**
     * Instances are created only inside serialize, one per call.
     */
    private NodeHasher(final DiffInfo options) {
        this.options = options;
    }

    public static String serialize(final Node node, final DiffInfo options) {
        final StringBuilder builder = new StringBuilder();
        new NodeHasher(options).appendRoot(builder, node);
        return builder.toString();
    }

    /**
     * A new MessageDigest is obtained on each call, so no digest state is shared between calls.
     * The serialized text is encoded as UTF-8 before hashing.
     */
    public static String hash(final Node node, final DiffInfo options) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
        return toHex(digest.digest(serialize(node, options).getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(final byte[] hash) {
        final StringBuilder hexString = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            // The mask after the shift removes sign extension. For the byte 0xA5 (value -91),
            // shifting gives -6, and masking with 0xF gives 10, which forDigit turns into 'a'; the
            // low nibble gives '5', so the output is "a5".
            hexString.append(Character.forDigit((b >> 4) & 0xF, 16));
            hexString.append(Character.forDigit(b & 0xF, 16));
        }
        return hexString.toString();
    }

    /**
     * Documents and fragments contribute only their children and no header of their own. Any other
     * node, including an element, is written with its own header.
     */
    private void appendRoot(final StringBuilder builder, final Node node) {
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE:
                appendContainer(builder, node);
                break;
            case Node.DOCUMENT_FRAGMENT_NODE:
                appendContainer(builder, node);
                break;
            default:
                appendNode(builder, node);
                break;
        }
    }

    /**
     * Attributes are written only for elements, in the order DomNodes.getAttributeList returns
     * them; a null list counts as zero. The count follows the attributes and is written only when
     * it is not zero.
     */
    private void appendContainer(final StringBuilder builder, final Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            final List attributes = DomNodes.getAttributeList(node, options);
            final int attributeCount = attributes != null ? attributes.size() : 0;
            for (int index = 0; index < attributeCount; index++) {
                appendAttribute(builder, (Attr) attributes.get(index));
            }
            if (attributeCount != 0) {
                builder.append(attributeCount).append(SEPARATOR);
            }
        }

        // A child is counted only if it appended something. For example, an element holding a
        // comment and a text node, with ignoreComments set, gets a count of 1.
        int nonEmptyChildCount = 0;
        Node child = node.getFirstChild();
        while (child != null) {
            final int lengthBefore = builder.length();
            appendNode(builder, child);
            if (builder.length() != lengthBefore) {
                nonEmptyChildCount++;
            }
            child = child.getNextSibling();
        }

        if (nonEmptyChildCount != 0) {
            builder.append(nonEmptyChildCount).append(SEPARATOR);
        }
    }

    private void appendNode(final StringBuilder builder, final Node node) {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                final Element element = (Element) node;
                appendElementHeader(builder, element);
                appendContainer(builder, element);
                break;
            case Node.TEXT_NODE:
                if (!options.ignoreText) {
                    appendText(builder, Node.TEXT_NODE, node.getNodeValue());
                }
                break;
            case Node.CDATA_SECTION_NODE:
                if (!options.ignoreCDATA) {
                    // node.getNodeType() is CDATA_SECTION_NODE here, so CDATA keeps a tag distinct
                    // from plain text.
                    appendText(builder, node.getNodeType(), node.getNodeValue());
                }
                break;
            case Node.COMMENT_NODE:
                if (!options.ignoreComments) {
                    appendText(builder, Node.COMMENT_NODE, node.getNodeValue());
                }
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                if (!options.ignorePI) {
                    final ProcessingInstruction processingInstruction = (ProcessingInstruction) node;
                    appendPI(builder, processingInstruction.getTarget(), processingInstruction.getData());
                }
                break;
            case Node.DOCUMENT_TYPE_NODE:
                if (!options.ignoreDOCTYPE) {
                    final DocumentType documentType = (DocumentType) node;
                    appendDoctype(
                            builder,
                            documentType.getName(),
                            documentType.getPublicId(),
                            documentType.getSystemId(),
                            documentType.getInternalSubset());
                }
                break;
            // Entity references are written with their name whatever the options are, and their
            // children follow through appendContainer; no attributes are written because the node
            // is not an element.
            case Node.ENTITY_REFERENCE_NODE:
                builder.append(Node.ENTITY_REFERENCE_NODE).append(SEPARATOR)
                    .append(node.getNodeName()).append(SEPARATOR);
                appendContainer(builder, node);
                break;
            // Nested documents and fragments, entities, notations and unknown types add nothing,
            // so they also do not raise the parent's child count.
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.DOCUMENT_NODE:
            case Node.ENTITY_NODE:
            case Node.NOTATION_NODE:
            default:
                break;
        }
    }

    /**
     * The prefix is written only when neither prefixes nor namespaces are ignored. A null
     * namespace or local name is appended by StringBuilder as the text "null".
     */
    private void appendElementHeader(final StringBuilder builder, final Element element) {
        final String localName = element.getLocalName();
        final String prefix = element.getPrefix();
        final String namespace = element.getNamespaceURI();
        final int emptyState = DomNodes.getEmptyState(element);

        builder.append(Node.ELEMENT_NODE).append(SEPARATOR);
        if (prefix != null && !options.ignorePrefixes && !options.ignoreNamespaces) {
            builder.append(prefix).append(SEPARATOR);
        }
        if (!options.ignoreNamespaces) {
            builder.append(namespace).append(SEPARATOR);
        }
        builder.append(localName);
        if (!options.ignoreStateOfEmptyElements) {
            builder.append(SEPARATOR).append(emptyState);
        }
        builder.append(SEPARATOR);
    }

    private void appendAttribute(final StringBuilder builder, final Attr attribute) {
        builder.append(Node.ATTRIBUTE_NODE).append(SEPARATOR);
        // For a prefixed declaration such as xmlns:a, the prefix and local name are swapped, so it
        // is written as "a", "xmlns" and then the value. The value of a declaration is never
        // trimmed, and no namespace URI is written for it.
        if (DomNodes.isNamespaceDeclaration(attribute.getPrefix(), attribute.getLocalName())) {
            String prefix = attribute.getPrefix();
            String localName = attribute.getLocalName();
            if ("xmlns".equals(prefix)) {
                prefix = localName;
                localName = "xmlns";
            }
            if (prefix != null && !options.ignorePrefixes && !options.ignoreNamespaces) {
                builder.append(prefix).append(SEPARATOR);
            }
            builder.append(localName).append(SEPARATOR).append(attribute.getValue());
        } else {
            if (attribute.getPrefix() != null && !options.ignorePrefixes && !options.ignoreNamespaces) {
                builder.append(attribute.getPrefix()).append(SEPARATOR);
            }
            if (!options.ignoreNamespaces) {
                builder.append(attribute.getNamespaceURI()).append(SEPARATOR);
            }
            String attributeValue = attribute.getValue();
            // Only leading and trailing whitespace is removed here; inner whitespace stays, unlike
            // in text nodes.
            if (options.ignoreWhitespaces) {
                attributeValue = attributeValue.trim();
            }
            builder.append(attribute.getLocalName()).append(SEPARATOR).append(attributeValue);
        }
        builder.append(SEPARATOR);
    }

    private void appendText(final StringBuilder builder, final int nodeType, final String value) {
        String text = value;
        // Whitespace runs collapse to one space and the ends are trimmed, so "  a \n b " becomes
        // "a b". Whitespace-only text becomes empty and is dropped, which also keeps it out of the
        // parent's child count.
        if (options.ignoreWhitespaces) {
            text = text.replaceAll("\\s+", " ").trim();
        }
        if (!text.isEmpty()) {
            builder.append(nodeType).append(SEPARATOR).append(text).append(SEPARATOR);
        }
    }

    /**
     * The target and data are written as they are, with no whitespace normalization, even when
     * ignoreWhitespaces is set.
     */
    private void appendPI(final StringBuilder builder, final String target, final String data) {
        builder.append(Node.PROCESSING_INSTRUCTION_NODE).append(SEPARATOR)
            .append(target).append(SEPARATOR)
            .append(data).append(SEPARATOR);
    }

    private void appendDoctype(
            final StringBuilder builder,
            final String name,
            final String publicId,
            final String systemId,
            final String internalSubset) {
        // Null identifiers or a null internal subset are written as the text "null".
        builder.append(Node.DOCUMENT_TYPE_NODE).append(SEPARATOR)
            .append(name).append(SEPARATOR)
            .append(publicId).append(SEPARATOR)
            .append(systemId).append(SEPARATOR)
            .append(internalSubset).append(SEPARATOR);
    }

}
