package ro.dalvetec.diff.dom;

/** TODO */
public class DomNodes {
}
