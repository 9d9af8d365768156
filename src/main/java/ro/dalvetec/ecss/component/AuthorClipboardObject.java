package ro.dalvetec.ecss.component;

/**
 * AuthorClipboardObject.
 */
public class AuthorClipboardObject {
}
